/*
 * Callback that receives a loaded Bitmap, or is told the load was cancelled.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onImageReady(Bitmap result);

    void onCancel();
}
