/*
 * Runs a receipt-scanning camera screen. On each resume it first checks the receipt server behind
 * a loading dialog, then hands off to the permission check. That check either plays a one-time
 * Lottie tutorial or goes straight to binding a CameraX preview and still capture to the back
 * camera. A shutter tap freezes the preview, takes a picture, rotates and downsizes it, and runs
 * an on-device precheck over its pixels. It then either forwards the text and JPEG bytes to the
 * send screen or asks the user to confirm or retake. The binding, camera, torchOn, tutorialRunning
 * and loadingDialog fields are shared state that these steps read and update from main-thread
 * callbacks, and the help, history, torch and shutter buttons are routed through onClick.
 */
package jp.co.galrevik.vmapp.ar.internal.ui;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.util.concurrent.ListenableFuture;
import com.zaltador.cokeon.R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.support.receiptApply.ReceiptHistoryActivity;
import jp.co.torvora.receipt.data.PreCheckResult;
import jp.co.torvora.receipt.prechecker.PreCheckManager;

import unnamed.AccessibilityHelper;
import unnamed.ApiCallback;
import unnamed.ErrorDialogFactory;
import unnamed.LoadingDialog;
import unnamed.ReceiptCameraBinding;
import unnamed.ReceiptCheckRequest;
import unnamed.ReceiptConfirmDialog;
import unnamed.ReceiptRetryDialog;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.ApiEndpoints;
import unnamed.ApiResponse;
import kotlin.Pair;
import unnamed.BaseDialogFragment3;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StatusBarHelper;
import unnamed.HttpAsyncTask;
import unnamed.ApiCallback;

public final class ReceiptApplicationCameraActivity extends BaseCameraActivity {
    /**
     * View binding inflated in onCreate; every UI method below reads it, so none of them may run
     * before onCreate has stored it.
     */
    public ReceiptCameraBinding binding;
    public ProcessCameraProvider cameraProvider;
    public Preview preview;
    public ImageCapture imageCapture;
    public Camera camera;
    /**
     * Whether the torch is on; onPause resets it to false, and updateTorchButton styles the light
     * button from it.
     */
    public boolean torchOn;
    /**
     * Set only by checkReceiptServer and not cleared anywhere in this class, so once it exists
     * every later resume skips the server request and goes straight to resumeCameraCheck.
     */
    public LoadingDialog loadingDialog;
    /**
     * True while the tutorial animation plays; startTutorial returns early while it is set, and
     * showScanner clears it.
     */
    public boolean tutorialRunning;
    /**
     * Created lazily on the first capture and released in onDestroy.
     */
    private MediaActionSound shutterSound;

    /**
     * The light button starts with the "off" label because torchOn starts false; updateTorchButton
     * keeps the label in step afterwards.
     */
    public final void setContentDescriptions() {
        ReceiptCameraBinding receiptCameraBinding = this.binding;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        receiptCameraBinding.helpButton.setContentDescription(getString(R.string.receiptHelpDescription));
        receiptCameraBinding.lightButton.setContentDescription(getString(R.string.lightOffDescription));
        receiptCameraBinding.shutterButton.setContentDescription(getString(R.string.takePictureDescription));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be stored in the field before setContentDescriptions runs, because that
        // method reads this.binding rather than a local.
        ReceiptCameraBinding inflate = ReceiptCameraBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        StatusBarHelper.setStatusBarColor(this, "#000000");
        setContentDescriptions();
    }

    @Override
    public void onResume() {
        // The first resume runs the server check, which itself calls resumeCameraCheck after a
        // successful response; later resumes resume the camera flow directly.
        super.onResume();
        if (this.loadingDialog != null) {
            resumeCameraCheck();
        } else {
            checkReceiptServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning the torch off and clearing torchOn on pause keeps the flag, the hardware and the
        // button in step, so the next resume starts dark with the "off" styling.
        Camera camera = this.camera;
        if (camera != null) {
            CameraControl cameraControl = camera.getCameraControl();
            if (cameraControl != null) {
                cameraControl.enableTorch(false);
            }
        }
        this.torchOn = false;
        updateTorchButton();
    }

    @Override
    public void onDestroy() {
        // Releasing frees the sound's native resources; nulling the field lets capturePhoto create
        // a fresh one if it is called again.
        if (this.shutterSound != null) {
            this.shutterSound.release();
            this.shutterSound = null;
        }
        super.onDestroy();
    }

    @Override // jp.co.galrevik.vmapp.ar.internal.ui.BaseCameraActivity
    public boolean checkCameraPermission() {
        // Whenever the base check reports the permission is held, the tutorial-or-camera flow
        // starts; the retake buttons in the capture dialogs call this method to restart scanning.
        boolean hasPermission = super.checkCameraPermission();
        if (hasPermission) {
            startTutorial();
        }
        return hasPermission;
    }

    public final void checkReceiptServer() {
        if (this.loadingDialog != null) {
            resumeCameraCheck();
            return;
        }
        // The dialog is stored in the field before the request goes out, so a resume that arrives
        // while the request is pending takes the resumeCameraCheck branch instead of sending a
        // second request.
        LoadingDialog loadingDialog = new LoadingDialog(this);
        this.loadingDialog = loadingDialog;
        Intrinsics.checkNotNull(loadingDialog);
        loadingDialog.setMode(4);
        Dialog dialog = this.loadingDialog;
        Intrinsics.checkNotNull(dialog);
        dialog.show();
        new ReceiptCheckRequest().send(new ApiCallback(this, this) {
            @Override // unnamed.ApiCallback
            public void onResponse(int statusCode, ApiResponse response) {
                Dialog dialog2 = ReceiptApplicationCameraActivity.this.loadingDialog;
                Intrinsics.checkNotNull(dialog2);
                dialog2.dismiss();
                ReceiptApplicationCameraActivity.this.resumeCameraCheck();
                VmApp.getInstance().attachDataStore(ReceiptApplicationCameraActivity.this,
                        "\u30ec\u30b7\u30fc\u30c8\u5fdc\u52df - \u64ae\u5f71");
            }

            @Override // unnamed.ApiCallback
            public void onError(int statusCode, HttpAsyncTask errorResponse) {
                Dialog dialog2 = ReceiptApplicationCameraActivity.this.loadingDialog;
                Intrinsics.checkNotNull(dialog2);
                dialog2.dismiss();
                super.onError(statusCode, errorResponse);
            }

            @Override // unnamed.ApiCallback
            public void onMaintenance(MaintenanceType type) {
                Dialog dialog2 = ReceiptApplicationCameraActivity.this.loadingDialog;
                Intrinsics.checkNotNull(dialog2);
                dialog2.dismiss();
                if (MaintenanceType.RECEIPT == type) {
                    ReceiptApplicationCameraActivity.this.transitionActivity(ReceiptMaintenanceActivity.class);
                } else {
                    super.onMaintenance(type);
                }
            }
        });
    }

    public final void startTutorial() {
        if (this.tutorialRunning) {
            return;
        }
        // Once VmApp reports the tutorial as shown, the camera starts directly and none of the
        // tutorial setup below runs.
        if (VmApp.getInstance().isReceiptTutorialShown()) {
            startCamera();
            return;
        }
        ReceiptCameraBinding receiptCameraBinding = this.binding;
        ReceiptCameraBinding receiptCameraBinding2 = null;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        // The tutorial replaces the whole camera UI, and the scanner stays hidden until the
        // animation ends.
        receiptCameraBinding.tutorialLayout.setVisibility(View.VISIBLE);
        ReceiptCameraBinding receiptCameraBinding3 = this.binding;
        if (receiptCameraBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding3 = null;
        }
        receiptCameraBinding3.cameraLayout.setVisibility(View.GONE);
        ReceiptCameraBinding receiptCameraBinding4 = this.binding;
        if (receiptCameraBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding4 = null;
        }
        receiptCameraBinding4.scanner.setVisibility(View.GONE);
        // The code comes from the app's string resources, so it follows the locale the app
        // resolved; for example "fr" falls to the default branch and plays the English file.
        String languageCode = VmApp.getAppContext().getString(R.string.language_code);
        Intrinsics.checkNotNullExpressionValue(languageCode, "getString(...)");
        ReceiptCameraBinding receiptCameraBinding5 = this.binding;
        if (receiptCameraBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding5 = null;
        }
        // The tutorial animation is localized; English is the fallback.
        switch (languageCode) {
            case "ja":
                receiptCameraBinding5.tutorialAnimation.setAnimation("receipt_tutorial_animation.json");
                break;
            case "ko":
                receiptCameraBinding5.tutorialAnimation.setAnimation("receipt_tutorial_animation_kr.json");
                break;
            case "zh-CN":
                receiptCameraBinding5.tutorialAnimation.setAnimation("receipt_tutorial_animation_ch.json");
                break;
            default:
                receiptCameraBinding5.tutorialAnimation.setAnimation("receipt_tutorial_animation_en.json");
                break;
        }
        ReceiptCameraBinding receiptCameraBinding6 = this.binding;
        if (receiptCameraBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            receiptCameraBinding2 = receiptCameraBinding6;
        }
        LottieAnimationView animationView = receiptCameraBinding2.tutorialAnimation;
        // Only the start and end callbacks act. On end the scanner reappears and the camera is
        // bound, so the camera is not started while the tutorial plays.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                ReceiptApplicationCameraActivity.this.showScanner();
                ReceiptApplicationCameraActivity.this.startCamera();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Intrinsics.checkNotNullParameter(animation, "animation");
                ReceiptCameraBinding receiptCameraBinding7 = ReceiptApplicationCameraActivity.this.binding;
                if (receiptCameraBinding7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    receiptCameraBinding7 = null;
                }
                // Moves accessibility focus onto the animation after a 500 delay so screen readers
                // land on the tutorial.
                AccessibilityHelper.requestFocusAfter(receiptCameraBinding7.tutorialAnimation, 500);
            }
        });
        // Set before playAnimation, so a second call during playback returns at the guard instead
        // of adding another listener.
        this.tutorialRunning = true;
        animationView.playAnimation();
        // The tutorial is marked shown as soon as playback starts, so leaving mid-animation still
        // skips it next time.
        VmApp.getInstance().markReceiptTutorialShown();
        // Screen tracking is posted to the main looper 200 ms later rather than sent immediately.
        new Handler(Looper.getMainLooper()).postDelayed(() -> trackTutorialScreen(this), 200L);
    }

    /**
     * Reports the tutorial screen name for the given activity; it is static so the delayed lambda
     * can call it with the activity passed in.
     */
    public static final void trackTutorialScreen(ReceiptApplicationCameraActivity activity) {
        VmApp.getInstance().attachDataStore(activity,
                "\u30ec\u30b7\u30fc\u30c8\u5fdc\u52df - \u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb");
    }

    public final void startCamera() {
        // showScanner runs first so the PreviewView is visible and can be laid out before
        // bindCamera measures it; the provider future's listener runs on the main executor.
        showScanner();
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.Companion.getInstance(this);
        cameraProviderFuture.addListener(() -> bindCamera(this, cameraProviderFuture),
                ContextCompat.getMainExecutor(this));
    }

    /**
     * Builds the preview and capture use cases sized to the scanner view and binds them to the
     * back camera. Binding happens at once when the view already has a settled layout, and
     * otherwise once on its next layout change; both branches do the same steps.
     */
    public static final void bindCamera(final ReceiptApplicationCameraActivity activity,
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        ReceiptCameraBinding receiptCameraBinding = activity.binding;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        View scanner = receiptCameraBinding.scanner;
        Intrinsics.checkNotNullExpressionValue(scanner, "scanner");
        // A view that is laid out with no layout pending has final getWidth and getHeight values,
        // so they can be used as the target size.
        if (scanner.isLaidOut() && !scanner.isLayoutRequested()) {
            try {
                // The listener only runs after the future completes, so get returns at once; a
                // failed provider future throws here and lands in the catch.
                activity.cameraProvider = cameraProviderFuture.get();
                // For example, a 1080×1920 scanner gives a 1080×1920 target to both the preview
                // and the capture use case.
                Size size = new Size(scanner.getWidth(), scanner.getHeight());
                Preview preview = new Preview.Builder().setTargetResolution(size).build();
                ReceiptCameraBinding receiptCameraBinding2 = activity.binding;
                if (receiptCameraBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    receiptCameraBinding2 = null;
                }
                preview.setSurfaceProvider(receiptCameraBinding2.scanner.getSurfaceProvider());
                activity.preview = preview;
                // Capture uses the same target size as the preview.
                activity.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetResolution(size).build();
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                Intrinsics.checkNotNullExpressionValue(cameraSelector, "DEFAULT_BACK_CAMERA");
                ProcessCameraProvider processCameraProvider = activity.cameraProvider;
                if (processCameraProvider != null) {
                    // Clearing earlier bindings first lets this run again after a retake or a
                    // capture error without binding the use cases twice.
                    processCameraProvider.unbindAll();
                }
                Camera camera = null;
                ProcessCameraProvider processCameraProvider2 = activity.cameraProvider;
                if (processCameraProvider2 != null) {
                    ImageCapture imageCapture = activity.imageCapture;
                    if (imageCapture == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("imageCapture");
                        imageCapture = null;
                    }
                    // Binding to the activity's lifecycle lets CameraX open and close the camera
                    // with the activity; camera stays null only when no provider was obtained.
                    camera = processCameraProvider2.bindToLifecycle(activity, cameraSelector, activity.preview, imageCapture);
                }
                activity.camera = camera;
            } catch (Exception e) {
                BaseDialogFragment3 errorDialog = ErrorDialogFactory.create();
                errorDialog.show(activity.getFragmentManager(), errorDialog.getClass().getSimpleName());
            }
        } else {
            // Wait for the preview to be laid out so its size can be used as the target resolution.
            scanner.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the binding runs only on the first layout pass after the
                    // listener was added.
                    view.removeOnLayoutChangeListener(this);
                    try {
                        activity.cameraProvider = cameraProviderFuture.get();
                        // The view passed in is the scanner itself, so its freshly laid-out size
                        // becomes the target resolution.
                        Size size = new Size(view.getWidth(), view.getHeight());
                        Preview preview = new Preview.Builder().setTargetResolution(size).build();
                        ReceiptCameraBinding receiptCameraBinding2 = activity.binding;
                        if (receiptCameraBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            receiptCameraBinding2 = null;
                        }
                        preview.setSurfaceProvider(receiptCameraBinding2.scanner.getSurfaceProvider());
                        activity.preview = preview;
                        activity.imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).setTargetResolution(size).build();
                        CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                        Intrinsics.checkNotNullExpressionValue(cameraSelector, "DEFAULT_BACK_CAMERA");
                        ProcessCameraProvider processCameraProvider = activity.cameraProvider;
                        if (processCameraProvider != null) {
                            processCameraProvider.unbindAll();
                        }
                        Camera camera = null;
                        ProcessCameraProvider processCameraProvider2 = activity.cameraProvider;
                        if (processCameraProvider2 != null) {
                            ImageCapture imageCapture = activity.imageCapture;
                            if (imageCapture == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("imageCapture");
                                imageCapture = null;
                            }
                            camera = processCameraProvider2.bindToLifecycle(activity, cameraSelector, activity.preview, imageCapture);
                        }
                        activity.camera = camera;
                    } catch (Exception e) {
                        BaseDialogFragment3 errorDialog = ErrorDialogFactory.create();
                        errorDialog.show(activity.getFragmentManager(), errorDialog.getClass().getSimpleName());
                    }
                }
            });
        }
    }

    public final void showScanner() {
        // Returns the screen to live-scan state: the tutorial flag is cleared, the tutorial and
        // any frozen captured still are hidden, and the camera layout and preview are shown.
        this.tutorialRunning = false;
        ReceiptCameraBinding receiptCameraBinding = this.binding;
        ReceiptCameraBinding receiptCameraBinding2 = null;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        receiptCameraBinding.tutorialLayout.setVisibility(View.GONE);
        ReceiptCameraBinding receiptCameraBinding3 = this.binding;
        if (receiptCameraBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding3 = null;
        }
        receiptCameraBinding3.capturedImage.setVisibility(View.GONE);
        ReceiptCameraBinding receiptCameraBinding4 = this.binding;
        if (receiptCameraBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding4 = null;
        }
        receiptCameraBinding4.cameraLayout.setVisibility(View.VISIBLE);
        ReceiptCameraBinding receiptCameraBinding5 = this.binding;
        if (receiptCameraBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            receiptCameraBinding2 = receiptCameraBinding5;
        }
        receiptCameraBinding2.scanner.setVisibility(View.VISIBLE);
    }

    public final void toggleTorch() {
        Camera camera = this.camera;
        // The flag flips only when a camera is bound, so a tap before binding leaves torchOn false
        // but still refreshes the button.
        if (camera != null) {
            this.torchOn = !this.torchOn;
            camera.getCameraControl().enableTorch(this.torchOn);
        }
        updateTorchButton();
    }

    public final void updateTorchButton() {
        // Sets the light button's text colour and weight, icon, background and accessibility label
        // from torchOn in one pass.
        ReceiptCameraBinding receiptCameraBinding = this.binding;
        ReceiptCameraBinding receiptCameraBinding2 = null;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        TextView textView = receiptCameraBinding.lightText;
        textView.setTextColor(getColor(this.torchOn ? R.color.neutral_black : R.color.neutral_white));
        textView.setTypeface(this.torchOn ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        ReceiptCameraBinding receiptCameraBinding3 = this.binding;
        if (receiptCameraBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding3 = null;
        }
        receiptCameraBinding3.lightIcon.setImageResource(this.torchOn ? R.mipmap.light_solid_bk : R.mipmap.light_line_w);
        ReceiptCameraBinding receiptCameraBinding4 = this.binding;
        if (receiptCameraBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding4 = null;
        }
        receiptCameraBinding4.lightButton.setBackgroundResource(this.torchOn ? R.drawable.button_light_on : R.drawable.button_light_off);
        ReceiptCameraBinding receiptCameraBinding5 = this.binding;
        if (receiptCameraBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            receiptCameraBinding2 = receiptCameraBinding5;
        }
        receiptCameraBinding2.lightButton.setContentDescription(getString(this.torchOn ? R.string.lightOnDescription : R.string.lightOffDescription));
    }

    public final void capturePhoto() {
        // Sends the scan-receipt tracking event before anything else, even if the capture later
        // fails.
        VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventScanReceipt());
        if (this.shutterSound == null) {
            this.shutterSound = new MediaActionSound();
        }
        this.shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        // Unbinding only the preview freezes the viewfinder while imageCapture stays bound and can
        // still take the picture; startCamera or a retake binds the preview again.
        ProcessCameraProvider processCameraProvider = this.cameraProvider;
        if (processCameraProvider != null) {
            processCameraProvider.unbind(this.preview);
        }
        // A local dialog, separate from the field used by the server check; both capture callbacks
        // dismiss it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMode(4);
        loadingDialog.show();
        ImageCapture imageCapture = this.imageCapture;
        if (imageCapture == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imageCapture");
            imageCapture = null;
        }
        // The callbacks run on the main executor, so the UI work in them needs no thread switch.
        imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
            // A result of 0 with getTel, getDate and getTotal all true sends at once. A result of
            // 0 with any of them false asks the user to retake (left button) or send anyway (right
            // button), and any non-zero result offers only a retake.
            public final void showPreCheckResult(LoadingDialog loadingDialog, int result, final PreCheckResult preCheckResult, final ReceiptApplicationCameraActivity activity, final byte[] convertedBytes, Bitmap resizeBitmap) {
                loadingDialog.dismiss();
                if (result == 0) {
                    if (preCheckResult.getTel() && preCheckResult.getDate() && preCheckResult.getTotal()) {
                        String data = preCheckResult.getData();
                        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
                        activity.sendReceiptData(data, convertedBytes);
                    } else {
                        final ReceiptConfirmDialog confirm = ReceiptConfirmDialog.Companion.newInstance(preCheckResult);
                        confirm.setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intrinsics.checkNotNullParameter(view, "view");
                                confirm.dismiss();
                                int id = view.getId();
                                if (id == R.id.left_button) {
                                    activity.checkCameraPermission();
                                } else if (id == R.id.right_button) {
                                    String data = preCheckResult.getData();
                                    Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
                                    activity.sendReceiptData(data, convertedBytes);
                                }
                            }
                        });
                        confirm.show(activity.getFragmentManager(), ReceiptConfirmDialog.class.getSimpleName());
                    }
                } else {
                    final ReceiptRetryDialog retry = new ReceiptRetryDialog();
                    retry.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intrinsics.checkNotNullParameter(view, "view");
                            retry.dismiss();
                            activity.checkCameraPermission();
                        }
                    });
                    retry.show(activity.getFragmentManager(), ReceiptRetryDialog.class.getSimpleName());
                }
                // In every branch the frozen preview is hidden and the downsized still is shown,
                // so it stays visible behind the dialog or until the send screen opens.
                ReceiptCameraBinding receiptCameraBinding = activity.binding;
                ReceiptCameraBinding receiptCameraBinding2 = null;
                if (receiptCameraBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    receiptCameraBinding = null;
                }
                receiptCameraBinding.scanner.setVisibility(View.GONE);
                ReceiptCameraBinding receiptCameraBinding3 = activity.binding;
                if (receiptCameraBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    receiptCameraBinding3 = null;
                }
                receiptCameraBinding3.capturedImage.setVisibility(View.VISIBLE);
                ReceiptCameraBinding receiptCameraBinding4 = activity.binding;
                if (receiptCameraBinding4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                } else {
                    receiptCameraBinding2 = receiptCameraBinding4;
                }
                receiptCameraBinding2.capturedImage.setImageBitmap(resizeBitmap);
            }

            @Override // androidx.camera.core.ImageCapture.OnImageCapturedCallback
            public void onCaptureSuccess(ImageProxy image) {
                Intrinsics.checkNotNullParameter(image, "image");
                // Decoded and turned upright before downsizing, so the precheck and the upload see
                // the image in its display orientation.
                Bitmap bitmap = ReceiptApplicationCameraActivity.this.convertToBitmap(image);
                // Caps the image at 13.0 megapixels, starting at JPEG quality 100. The returned
                // bitmap is decoded from the returned bytes, so the precheck analyses the same
                // image whose bytes would be sent.
                Pair<Bitmap, byte[]> cache = ReceiptApplicationCameraActivity.this.compressBitmap(bitmap, 13.0d, 100);
                final Bitmap resizeBitmap = cache.getFirst();
                final byte[] convertedBytes = cache.getSecond();
                int pixelWidth = resizeBitmap.getWidth();
                int pixelHeight = resizeBitmap.getHeight();
                // One packed ARGB int per pixel, row by row, with a stride equal to the width.
                int[] pixels = new int[pixelWidth * pixelHeight];
                resizeBitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
                final PreCheckResult preCheckResult = new PreCheckResult();
                // pixels.length / pixelWidth is just the height again; for example, 3605×3605
                // gives 12,996,025 / 3605 = 3605.
                final int result = new PreCheckManager().analyzeReceipt(ReceiptApplicationCameraActivity.this, pixels, pixelWidth, pixels.length / pixelWidth, preCheckResult);
                // Called on the main thread, runOnUiThread runs the block right away, so the
                // dialogs are shown before the image is closed below.
                ReceiptApplicationCameraActivity.this.runOnUiThread(() -> showPreCheckResult(loadingDialog, result, preCheckResult, ReceiptApplicationCameraActivity.this, convertedBytes, resizeBitmap));
                // Closing the ImageProxy gives its buffer back to CameraX; later captures depend
                // on earlier images being closed.
                image.close();
            }

            @Override // androidx.camera.core.ImageCapture.OnImageCapturedCallback
            public void onError(ImageCaptureException exception) {
                Intrinsics.checkNotNullParameter(exception, "exception");
                // On a failed capture the dialog closes, and startCamera binds the preview again,
                // since capturePhoto unbound it.
                loadingDialog.dismiss();
                ReceiptApplicationCameraActivity.this.startCamera();
            }
        });
    }

    public final Pair<Bitmap, byte[]> compressBitmap(Bitmap bitmap, double maxMP, int quality) {
        Bitmap inputBitmap = bitmap;
        // Worked example: 4000×4000 = 16,000,000 px exceeds 13,000,000 for maxMP 13.0, so ratio =
        // sqrt(13/16) ≈ 0.901 and the bitmap scales to 3605×3605 (12,996,025 px). Taking the
        // square root of the area ratio scales both sides equally and keeps the aspect ratio.
        int originalPixels = inputBitmap.getWidth() * inputBitmap.getHeight();
        int maxPixels = (int) (1000000 * maxMP);
        if (originalPixels > maxPixels) {
            double ratio = Math.sqrt((double) maxPixels / originalPixels);
            inputBitmap = Bitmap.createScaledBitmap(inputBitmap, (int) (inputBitmap.getWidth() * ratio), (int) (inputBitmap.getHeight() * ratio), true);
        }
        byte[] byteArray;
        int currentQuality = quality;
        // Lower the JPEG quality step by step until the data fits the size limit.
        do {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            inputBitmap.compress(Bitmap.CompressFormat.JPEG, currentQuality, bos);
            byteArray = bos.toByteArray();
            currentQuality -= 10;
        } while (byteArray.length > 15728640 && currentQuality >= 10);
        // Decoding the final bytes gives a bitmap that matches the JPEG that would be sent,
        // compression artefacts included.
        Bitmap outputBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return new Pair<>(outputBitmap, byteArray);
    }

    public final Bitmap convertToBitmap(ImageProxy image) {
        // Copies every remaining byte of the first plane, which holds compressed image data that
        // BitmapFactory decodes; checkNotNull throws if decoding returns null.
        ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
        Intrinsics.checkNotNullExpressionValue(byteBuffer, "getBuffer(...)");
        ByteBuffer buffer = byteBuffer;
        int bytes = buffer.remaining();
        byte[] data = new byte[bytes];
        buffer.get(data);
        Bitmap bitmapImage = BitmapFactory.decodeByteArray(data, 0, bytes);
        Intrinsics.checkNotNull(bitmapImage);
        // Applies the rotation CameraX reports for the capture, so the bitmap comes back upright.
        return rotateBitmap(bitmapImage, image.getImageInfo().getRotationDegrees());
    }

    public final Bitmap rotateBitmap(Bitmap source, int rotationDegrees) {
        // A rotation of 0 returns the same instance. Otherwise a filtered copy is made; for
        // example, 90 turns a 4000×3000 bitmap into 3000×4000.
        if (rotationDegrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            Intrinsics.checkNotNull(source);
        }
        return source;
    }

    public final void sendReceiptData(String data, byte[] convertedBytes) {
        // The precheck text and JPEG bytes are held in VmApp rather than put in Intent extras, so
        // the Intent itself carries no data, and this screen is not finished.
        VmApp.getInstance().setPendingText(data);
        VmApp.getInstance().setPendingBytes(convertedBytes);
        Intent intent = new Intent(this, ReceiptApplicationSendActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openHelp() {
        // Reports the help screen name, then opens the web view with the receipt help URL and a
        // title string resource id as extras.
        VmApp.getInstance().attachDataStore(this, "\u30ec\u30b7\u30fc\u30c8\u5fdc\u52df - \u30d8\u30eb\u30d7");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiEndpoints.getReceiptHelpUrl());
        intent.putExtra("title", R.string.receiptApplyHelp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void openHistory() {
        // The history-open event is tagged as coming from the icon before the history screen
        // starts.
        Map params = new EnumMap<>(AnalyticsParam.class);
        params.put(AnalyticsParam.FROM, "icon");
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.RECEIPT_OPEN_HISTORY, params);
        Intent intent = new Intent(this, ReceiptHistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void onClick(View v) {
        // Matches the clicked view by identity against the help, shutter, light and history
        // buttons in that order; any other view does nothing.
        ReceiptCameraBinding receiptCameraBinding = this.binding;
        ReceiptCameraBinding receiptCameraBinding2 = null;
        if (receiptCameraBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding = null;
        }
        if (Intrinsics.areEqual(v, receiptCameraBinding.helpButton)) {
            openHelp();
            return;
        }
        ReceiptCameraBinding receiptCameraBinding3 = this.binding;
        if (receiptCameraBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding3 = null;
        }
        if (Intrinsics.areEqual(v, receiptCameraBinding3.shutterButton)) {
            capturePhoto();
            return;
        }
        ReceiptCameraBinding receiptCameraBinding4 = this.binding;
        if (receiptCameraBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            receiptCameraBinding4 = null;
        }
        if (Intrinsics.areEqual(v, receiptCameraBinding4.lightButton)) {
            toggleTorch();
            return;
        }
        ReceiptCameraBinding receiptCameraBinding5 = this.binding;
        if (receiptCameraBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            receiptCameraBinding2 = receiptCameraBinding5;
        }
        if (Intrinsics.areEqual(v, receiptCameraBinding2.historyButton)) {
            openHistory();
        }
    }
}
