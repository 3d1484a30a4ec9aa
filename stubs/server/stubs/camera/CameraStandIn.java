// Stand-in for the phone's back camera, not part of the app: a picture (a code or a receipt, given as an image
// file) is what the camera sees. Robolectric's camera service gets a camera "0"; a shown TextureView with a
// listener gets its surface as a phone's window gives it, and then a preview frame now and then; the frame's
// pixels (TextureView.getBitmap, see ShadowPreviewTextureView) are the picture, scaled to the view.
package stubs.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

public final class CameraStandIn {
    private static final long FRAME_MS = 500;
    /** What the camera sees: ARGB pixels, width, height; null while it sees nothing. */
    static volatile int[] picture;
    static volatile int pictureWidth;
    static volatile int pictureHeight;

    private CameraStandIn() {
    }

    /** Puts the camera into the phone; the shown activity's previews get their surface and frames. */
    public static void install(Context context, Supplier<Activity> shown) {
        shadowOf(context.getSystemService(CameraManager.class))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = shown.get();
                if (activity != null && activity.getWindow() != null) {
                    frames(activity.getWindow().getDecorView());
                }
                main.postDelayed(this, FRAME_MS);
            }
        });
    }

    /** Holds the picture in the file in front of the camera. */
    public static void show(File file) throws IOException {
        BufferedImage image = ImageIO.read(file);
        if (image == null) {
            throw new IOException("not an image: " + file);
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        pictureWidth = image.getWidth();
        pictureHeight = image.getHeight();
        picture = pixels;
    }

    private static void frames(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextureView && view.getWidth() > 0 && view.getHeight() > 0) {
            TextureView preview = (TextureView) view;
            TextureView.SurfaceTextureListener listener = preview.getSurfaceTextureListener();
            if (listener != null) {
                if (!preview.isAvailable()) {
                    SurfaceTexture surface = new SurfaceTexture(0);
                    setSurface(preview, surface);
                    listener.onSurfaceTextureAvailable(surface, preview.getWidth(), preview.getHeight());
                } else if (picture != null) {
                    listener.onSurfaceTextureUpdated(preview.getSurfaceTexture());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                frames(group.getChildAt(i));
            }
        }
    }

    /** The window's hardware layer made the texture: the view now has it (what TextureView.isAvailable reads). */
    private static void setSurface(TextureView view, SurfaceTexture surface) {
        try {
            Field field = TextureView.class.getDeclaredField("mSurface");
            field.setAccessible(true);
            field.set(view, surface);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
