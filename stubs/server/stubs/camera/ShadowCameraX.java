// Part of the camera stand-in (CameraStandIn), not part of the app: CameraX's camera, whose camera-camera2 part can't run
// here (Robolectric's ImageReader images carry no planes, so no JPEG reaches ImageCapture). Only what the app calls:
// ProcessCameraProvider.getInstance answers at once; bindToLifecycle hands a bound Preview's surface provider a surface
// request (PreviewView's TextureView then shows the picture CameraStandIn holds) and returns a camera whose control
// takes enableTorch; ImageCapture.takePicture hands back the picture as a JPEG image. Robolectric puts these shadows in
// place for the start command (stubs/start/robolectric.properties).
package stubs.camera;

import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

/**
 * Imitates the CameraX entry points the app uses, feeding them from the picture CameraStandIn
 * holds instead of a camera device. Lifecycle keeps each bound Preview's SurfaceRequest until
 * unbind or unbindAll releases it, and the Camera and its control and info objects it hands out
 * are proxies built by fake.
 */
public final class ShadowCameraX {
    private ShadowCameraX() {
    }

    @Implements(className = "androidx.camera.lifecycle.ProcessCameraProvider$Companion", isInAndroidSdk = false)
    public static class Provider {
        @Implementation
        protected ListenableFuture<ProcessCameraProvider> getInstance(android.content.Context context) {
            // Unlike CameraX, which initializes its camera stack before completing the future,
            // this completes at once with whatever the provider class's static instance field
            // holds.
            return Futures.immediateFuture(ReflectionHelpers.getStaticField(ProcessCameraProvider.class, "sAppInstance"));
        }
    }

    @Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
    public static class Lifecycle {
        /** The bound previews' surface requests, held (as a camera holds them) until unbound. */
        private final Map<UseCase, SurfaceRequest> surfaces = new HashMap<>();

        /**
         * No camera is opened, and the owner and selector are ignored. Only Previews with a
         * surface provider get a request, sized to their target resolution or 640x480, where
         * CameraX would pick a size the camera supports.
         */
        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            for (UseCase useCase : useCases) {
                if (useCase instanceof Preview && ((Preview) useCase).getSurfaceProvider() != null) {
                    Size size = ((ImageOutputConfig) useCase.getCurrentConfig()).getTargetResolution(new Size(640, 480));
                    SurfaceRequest request = new SurfaceRequest(size, fake(CameraInternal.class), () -> { });
                    surfaces.put(useCase, request);
                    ((Preview) useCase).getSurfaceProvider().onSurfaceRequested(request);
                }
            }
            return fake(Camera.class);
        }

        @Implementation
        protected void unbind(UseCase... useCases) {
            for (UseCase useCase : useCases) {
                release(surfaces.remove(useCase));
            }
        }

        @Implementation
        protected void unbindAll() {
            for (SurfaceRequest request : surfaces.values()) {
                release(request);
            }
            surfaces.clear();
        }

        /** The camera is done with the preview's surface: the preview gets it back. */
        private static void release(SurfaceRequest request) {
            if (request != null) {
                request.willNotProvideSurface();
                request.getDeferrableSurface().close();
            }
        }
    }

    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class Capture {
        /**
         * Instead of capturing from a camera, this JPEG-encodes the held picture. With none it
         * reports ERROR_CAPTURE_FAILED, and an encoding failure throws rather than reaching
         * onError.
         */
        @Implementation
        protected void takePicture(Executor executor, ImageCapture.OnImageCapturedCallback callback) {
            int[] seen = CameraStandIn.picture;
            if (seen == null) {
                executor.execute(() -> callback.onError(
                        new ImageCaptureException(ImageCapture.ERROR_CAPTURE_FAILED, "the camera sees nothing", null)));
                return;
            }
            int w = CameraStandIn.pictureWidth;
            int h = CameraStandIn.pictureHeight;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, seen, 0, w);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpeg", jpeg);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            executor.execute(() -> callback.onCaptureSuccess(new JpegImage(jpeg.toByteArray(), w, h)));
        }
    }

    /** A taken picture as ImageCapture gives it in memory: one plane holding the JPEG. */
    static final class JpegImage implements ImageProxy {
        private final byte[] jpeg;
        private final int width;
        private final int height;
        private Rect crop;

        JpegImage(byte[] jpeg, int width, int height) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
            this.crop = new Rect(0, 0, width, height);
        }

        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            return crop;
        }

        @Override
        public void setCropRect(Rect rect) {
            crop = rect;
        }

        @Override
        public int getFormat() {
            return android.graphics.ImageFormat.JPEG;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[] {new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(jpeg);
                }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public TagBundle getTagBundle() {
                    return TagBundle.emptyBundle();
                }

                @Override
                public long getTimestamp() {
                    return System.nanoTime();
                }

                @Override
                public int getRotationDegrees() {
                    return 0;
                }

                @Override
                public void populateExifData(ExifData.Builder exifBuilder) {
                }
            };
        }

        /**
         * No android.media.Image backs this proxy, so this gives null.
         */
        @Override
        public android.media.Image getImage() {
            return null;
        }
    }

    /** The camera's interfaces, answering only what the app and PreviewView ask; everything else is zero or null. */
    @SuppressWarnings("unchecked")
    static <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> answer(self, method, args));
    }

    private static Object answer(Object self, Method method, Object[] args) {
        switch (method.getName()) {
            case "getCameraControl":
                return fake(CameraControl.class);
            case "getCameraInfo":
            case "getCameraInfoInternal":
                return fake(CameraInfoInternal.class);
            case "getCameraState":
                return new LiveDataObservable<>();
            case "getImplementationType": // a camera whose preview PreviewView shows in a TextureView
                return CameraInfo.IMPLEMENTATION_TYPE_CAMERA2_LEGACY;
            case "getLensFacing":
                return CameraSelector.LENS_FACING_BACK;
            case "getSensorRect":
                return new Rect(0, 0, Math.max(1, CameraStandIn.pictureWidth), Math.max(1, CameraStandIn.pictureHeight));
            // Completes at once and lights nothing, whatever argument is given.
            case "enableTorch": // a camera without a torch to light
                return Futures.immediateFuture(null);
            case "hashCode":
                return System.identityHashCode(self);
            case "equals":
                return self == args[0];
            case "toString":
                return "camera stand-in";
            default:
                break;
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
