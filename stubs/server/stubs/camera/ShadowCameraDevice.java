// Part of the camera stand-in (CameraStandIn), not part of the app: Robolectric's camera device, whose capture session
// is configured on the caller's own looper when no handler is given, as Android's camera service does (Robolectric's
// posts to the handler given and fails without one). Put in place by stubs/start/robolectric.properties.
package stubs.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.util.List;

@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl", isInAndroidSdk = false)
public class ShadowCameraDevice extends ShadowCameraDeviceImpl {

    @Override
    @Implementation
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }
}
