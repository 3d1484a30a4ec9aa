package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.co.galrevik.vmapp.common.ImageCache;

/**
 * Downloads an image of a presented ticket (its message card or the ticket itself) into the image
 * cache, then tells the callback; the image is also shown in the view when one is given.
 */
public class TicketImageDownloadTask extends ImageLoadTask {

    public enum ImageType {
        MESSAGE,
        TICKET
    }

    public final ImageType imageType;
    private final DownloadCallback callback;

    public TicketImageDownloadTask(ImageType imageType, ImageCache.CacheCategory cache, ImageView imageView,
            DownloadCallback callback) {
        super(cache, imageView);
        this.imageType = imageType;
        this.callback = callback;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        if (imageView != null) {
            super.onPostExecute(result);
        }
        if (callback != null) {
            callback.onDownloadFinished();
        }
    }

    @Override
    public void onCancelled(Bitmap result) {
        if (callback != null) {
            callback.onDownloadCancelled();
        }
    }
}
