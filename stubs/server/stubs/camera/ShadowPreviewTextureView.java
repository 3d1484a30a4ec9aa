// Part of the camera stand-in (CameraStandIn), not part of the app: a TextureView's frame (getBitmap) holds what the
// camera sees, the picture scaled to fit the view on white; without a picture the view does as Robolectric's does.
// Robolectric puts it in place of its own TextureView shadow for the start command (stubs/start/robolectric.properties).
package stubs.camera;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowPreviewTextureView extends ShadowTextureView {

    @Implementation
    protected Bitmap getBitmap(Bitmap bitmap) {
        TextureView view = (TextureView) realView;
        int[] seen = CameraStandIn.picture;
        if (bitmap == null || seen == null || !view.isAvailable()) {
            return reflector(TextureViewReflector.class, view).getBitmap(bitmap);
        }
        int sw = CameraStandIn.pictureWidth;
        int sh = CameraStandIn.pictureHeight;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        double scale = Math.min((double) w / sw, (double) h / sh);
        int left = (int) ((w - sw * scale) / 2);
        int top = (int) ((h - sh * scale) / 2);
        int[] frame = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int px = (int) ((x - left) / scale);
                int py = (int) ((y - top) / scale);
                frame[y * w + x] = x >= left && y >= top && px < sw && py < sh ? seen[py * sw + px] : 0xFFFFFFFF;
            }
        }
        bitmap.setPixels(frame, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        Bitmap getBitmap(Bitmap bitmap);
    }
}
