/*
 * Once the base ThumbnailTask delivers a bitmap, puts it into the trackImage view of the list row
 * at the stored adapter position, but only if that row is still on screen.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltador.cokeon.R;

/**
 * 曲の画像をダウンロードし、曲一覧の指定位置の行が表示中ならその行に表示します（引数は画像URLとファイル名）。
 */
public class TrackThumbnailTask extends ThumbnailTask {

    public final ListView listView;
    public final int position;

    public TrackThumbnailTask(ListView listView, int position) {
        super(null, 0, 0);
        this.listView = listView;
        this.position = position;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Turns the adapter position into a child index: with position 12 and first visible
        // position 10 the row is child 2. A negative or too large index means the row has scrolled
        // off, so the bitmap is dropped.
        int index = position - listView.getFirstVisiblePosition();
        if (bitmap == null || index < 0 || index >= listView.getChildCount()) {
            return;
        }
        ImageView image = listView.getChildAt(index).findViewById(R.id.trackImage);
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
