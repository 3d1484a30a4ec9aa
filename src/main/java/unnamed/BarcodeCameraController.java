/*
 * Runs a back-camera preview with barcode analysis for one activity, using CameraX. The
 * constructor creates a single-thread analysis executor, a barcode scanner client and a LabelCache
 * analyzer that receives the callback and detection listener. It also registers a lifecycle
 * observer that releases the executor and scanner when the activity is destroyed. startCamera
 * fetches the camera provider asynchronously, and bindCamera then runs on the main executor to
 * attach preview and analysis use cases to the activity's lifecycle. isBound and camera report the
 * outcome of the latest bind attempt.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BarcodeCameraController {

    public final ComponentActivity activity;
    public final PreviewView previewView;
    public final ExecutorService analysisExecutor;
    public final BarcodeScanner barcodeScanner;
    public final LabelCache analyzer;

    /**
     * False from the start of each startCamera call until a bind succeeds; stays false when
     * binding throws.
     */
    public boolean isBound;
    /**
     * Null until the first successful bind; read it through getCamera, which throws instead of
     * returning null.
     */
    public Camera camera;

    public final Camera getCamera() {
        Camera camera = this.camera;
        if (camera != null) {
            return camera;
        }
        Intrinsics.throwUninitializedPropertyAccessException("camera");
        return null;
    }

    public final boolean isBound() {
        return this.isBound;
    }

    public final void setCamera(Camera camera) {
        Intrinsics.checkNotNullParameter(camera, "<set-?>");
        this.camera = camera;
    }

    public BarcodeCameraController(ComponentActivity activity, PreviewView previewView,
        Function1<? super List<? extends BarcodeResult>, Unit> callback,
        OcrDetector.DetectionListener detectionListener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(previewView, "previewView");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(detectionListener, "onDetectedListener");
        this.activity = activity;
        this.previewView = previewView;

        // One worker thread, so the analyzer receives frames one at a time and off the main
        // thread.
        ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
        Intrinsics.checkNotNullExpressionValue(analysisExecutor, "newSingleThreadExecutor(...)");
        this.analysisExecutor = analysisExecutor;

        BarcodeScanner barcodeScanner = BarcodeScanning.getClient();
        Intrinsics.checkNotNullExpressionValue(barcodeScanner, "getClient(...)");
        this.barcodeScanner = barcodeScanner;

        this.analyzer =
            new LabelCache(this.activity, previewView, barcodeScanner, callback, detectionListener);

        // Tied to the activity's lifecycle, so the executor and scanner are released on destroy
        // even if shutdown is never called.
        this.activity.getLifecycle()
            .addObserver((LifecycleEventObserver) (lifecycleOwner, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    this.analysisExecutor.shutdown();
                    this.barcodeScanner.close();
                }
            });
    }

    public final void startCamera() {
        // Cleared before the asynchronous bind, so a caller never sees true left over from an
        // earlier binding while the provider is still loading.
        this.isBound = false;
        ListenableFuture instance = ProcessCameraProvider.Companion.getInstance(this.activity);
        Executor mainExecutor = ContextCompat.getMainExecutor(this.activity);
        // The listener runs on the main thread; a failure from get() is rethrown unchecked there
        // rather than swallowed.
        instance.addListener(() -> {
            try {
                ProcessCameraProvider provider = (ProcessCameraProvider) instance.get();
                Intrinsics.checkNotNullExpressionValue(provider, "get(...)");
                bindCamera(provider);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }, mainExecutor);
    }

    public final void bindCamera(ProcessCameraProvider provider) {
        Preview preview = new Preview.Builder()
            .setTargetAspectRatio(1)
            .build();
        Intrinsics.checkNotNullExpressionValue(preview, "build(...)");
        preview.setSurfaceProvider(this.previewView.getSurfaceProvider());

        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
            .setTargetAspectRatio(1)
            .setBackpressureStrategy(0)
            .build();
        Intrinsics.checkNotNullExpressionValue(imageAnalysis, "build(...)");
        imageAnalysis.setAnalyzer(this.analysisExecutor, this.analyzer);
        try {
            // Drops earlier use cases first, so calling startCamera again replaces the previous
            // binding instead of adding to it.
            provider.unbindAll();
            ComponentActivity componentActivity = this.activity;
            CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            Intrinsics.checkNotNullExpressionValue(cameraSelector, "DEFAULT_BACK_CAMERA");
            setCamera(provider.bindToLifecycle(componentActivity, cameraSelector, preview, imageAnalysis));
            this.isBound = true;
        } catch (Exception e) {
            // Bind failures are only logged; camera keeps its previous value and isBound stays
            // false.
            Logger2.logError("コードスキャンセットアップエラー", e);
        }
    }

    public final void shutdown() {
        this.analysisExecutor.shutdown();
        this.barcodeScanner.close();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked because of erasure, so a checked throwable escapes without a
        // throws clause; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
