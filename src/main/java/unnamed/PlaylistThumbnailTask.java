/*
 * Binds a ThumbnailTask to one ImageView, passing 0 for both of its int arguments.
 */
package unnamed;

import android.widget.ImageView;

/**
 * プレイリストの画像をダウンロードして表示します（引数は画像URLとファイル名）。
 */
public class PlaylistThumbnailTask extends ThumbnailTask {

    public PlaylistThumbnailTask(ImageView imageView) {
        super(imageView, 0, 0);
    }
}
