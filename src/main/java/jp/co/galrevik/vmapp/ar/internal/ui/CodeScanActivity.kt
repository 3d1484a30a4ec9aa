/*
 * Runs a camera screen that reads bar or QR codes from a live preview and turns each accepted code
 * into a campaign lookup. onCreate wires the preview view, the barcode client and a handler
 * thread. When the surface is ready, openCamera either asks for permission or opens the camera,
 * and the camera's state callback builds a preview session. While scanEnabled is true, each
 * preview frame is scanned, and a matching code clears the flag, vibrates and sends
 * CodeToCampaignUrlRequest. The reply shows a toast, shows a browser dialog, or hands off to
 * CampaignRedirectCallback. Toast or dialog dismissal, or a new session, sets scanEnabled back to
 * true.
 */
package jp.co.galrevik.vmapp.ar.internal.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.zaltador.cokeon.R

import java.util.Date

import jp.co.galrevik.vmapp.api.model.MaintenanceType
import unnamed.AnalyticsScreen
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout

import unnamed.ApiEndpoints
import unnamed.AppUtils
import unnamed.BaseDialogFragment3
import unnamed.BusyErrorDialogFragment
import unnamed.ClickListener
import unnamed.CommunicationErrorDialog
import unnamed.ErrorDialogFactory
import unnamed.GlobalNavigationFragment
import unnamed.Logger2
import unnamed.ScanCodePermissionDialog
import unnamed.ViewTouchUtils
import unnamed.ApiCallback
import unnamed.ApiResponse
import unnamed.BarcodeReader
import unnamed.BarcodeReaderOptions
import unnamed.BarcodeReaders
import unnamed.CampaignKeyApi
import unnamed.CodeToCampaignUrlRequest
import unnamed.Logger
import unnamed.ScanImage
import unnamed.StatusBarHelper
import unnamed.VmCodeReaderBrowserDialogFragment
import unnamed.HttpAsyncTask

class CodeScanActivity : BaseActivity() {
    companion object {
        /**
         * onRequestPermissionsResult acts only on this request code.
         */
        const val PERMISSION_REQUEST_ID = 1000
        /**
         * The tabIndex extra must equal this exact string to open in QR mode; any other value, or
         * none, starts in bar-code mode.
         */
        const val TAB_QR_CODE = "1"
    }

    private lateinit var cameraManager: CameraManager

    private lateinit var previewView: TextureView
    private lateinit var previewRequestBuilder: CaptureRequest.Builder
    private lateinit var previewRequest: CaptureRequest
    private lateinit var captureSession: CameraCaptureSession
    /**
     * This thread's looper drives the repeating preview request; it is null before onCreate starts
     * it and after onDestroy.
     */
    private var backgroundThread: HandlerThread? = null

    /**
     * This holds the open camera, or null while it is closed; onPause closes it and sets it to
     * null.
     */
    private var cameraDevice: CameraDevice? = null
    private lateinit var scanner: BarcodeReader
    private lateinit var imageReader: ImageReader
    private lateinit var vibrator: Vibrator
    /**
     * It is set when the permission request comes back refused, so the next onResume shows the
     * permission dialog once instead of reopening the camera.
     */
    private var permissionDenied = false
    private lateinit var toast: Toast
    private lateinit var textView: TextView
    /**
     * This allows one retry at 640 by 480 after a failed session setup, and each onResume clears
     * it.
     */
    private var configureRetried = false
    /**
     * This chooses which format values scanBitmap accepts.
     */
    private var isBarCodeMode = true
    private val vibrationDurationMs: Long = 300
    /**
     * This gates frame scanning: accepting a code sets it false so one read makes one request, and
     * each path that ends that read sets it true again.
     */
    private var scanEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_code_scan)
        StatusBarHelper.setStatusBarColor(this, "#000000")

        // set menu button
        setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, null, null)
        setupHeaderImageVisible()

        val vmHeaderLayout: VmHeaderLayout = findViewById<VmHeaderLayout>(R.id.vmHeader)!!
        vmHeaderLayout.setBackgroundResource(R.color.grayTransparentBackground)

        cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        previewView = findViewById<TextureView>(R.id.scanner)!!
        previewView.surfaceTextureListener = surfaceTextureListener
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // The scanner and the handler thread are created here, before the surface can become
        // available, because frame scanning needs the scanner and the repeating request needs the
        // thread's looper.
        setupScanner()
        startBackgroundThread()
        setupFooterMenu()
        //トーストを設定
        toast = Toast(baseContext)
        val inflater = LayoutInflater.from(baseContext)
        val layout = inflater.inflate(R.layout.layout_toast_code_scan, null)
        textView = layout.findViewById<TextView>(R.id.tvMessage)!!

        toast.view = layout
        toast.duration = Toast.LENGTH_SHORT

        findViewById<View>(R.id.toastView)!!.post {// toastViewの下にtoastを表示する
            // Because post runs after layout, bottom holds the measured position of toastView
            // rather than 0.
            toast.setGravity(Gravity.TOP, 0, findViewById<View>(R.id.toastView)!!.bottom)
        }

        layout.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View) {
                //nop
            }

            // When the toast leaves the window after its short duration, scanning resumes; this is
            // how the not-available and non-ASCII toasts re-enable it.
            override fun onViewDetachedFromWindow(v: View) {
                scanEnabled = true
            }
        })

        // ヘルプ画面への遷移
        findViewById<TouchScaleLayout>(R.id.help)!!.setOnClickListener(object : ClickListener() {
            override fun onSingleClick(v: View) {
                Logger2.log("onClickHelp")
                val intent = Intent(this@CodeScanActivity, WebViewActivity::class.java)
                intent.putExtra("url", ApiEndpoints.getJanCodeHelpUrl())
                intent.putExtra("title", R.string.strQRCodeHelpTitle)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        val tabIndex = intent.getStringExtra("tabIndex")
        if (tabIndex == TAB_QR_CODE) {
            showQrCodeMode()
        } else {
            showBarCodeMode()
        }

        findViewById<RelativeLayout>(R.id.btn_bar_code)!!.setOnClickListener {
            showBarCodeMode()
        }

        findViewById<RelativeLayout>(R.id.btn_qr_code)!!.setOnClickListener {
            showQrCodeMode()
        }
    }

    private val surfaceTextureListener: TextureView.SurfaceTextureListener =
        object : TextureView.SurfaceTextureListener {
            // The camera waits for this callback, because createPreviewSession needs the view's
            // SurfaceTexture.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                openCamera()
            }

            // Returning true means the TextureView releases the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                // Do nothing
            }

            // This is called for every new preview frame. The first frame hides the placeholder
            // view, and each frame arriving while scanEnabled is true is copied to a bitmap and
            // scanned.
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                findViewById<View>(R.id.backgroundView)!!.visibility = View.GONE

                if (scanEnabled) {
                    // TextureView.getBitmap returns null when the surface is not available, and
                    // such frames are skipped.
                    val previewBitmap = previewView.bitmap
                    if (previewBitmap != null) {
                        scanBitmap(previewBitmap)
                    }
                }
            }
        }

    /**
     * quitSafely lets work already queued on the thread finish; the reader is closed only if a
     * session ever created it, since reading an unset lateinit would throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        VmApp.getInstance().setCurrentActivity(null)
        backgroundThread?.quitSafely()
        backgroundThread = null
        if (::imageReader.isInitialized) imageReader.close()
    }

    override fun onPause() {
        super.onPause()
        // onResume reopens the camera when the preview surface still exists.
        cameraDevice?.close()
        cameraDevice = null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission is checked again rather than read from grantResults. On refusal only the
        // flag is set, and the next onResume shows the dialog.
        if (requestCode == PERMISSION_REQUEST_ID) {
            if (ContextCompat.checkSelfPermission(
                    this@CodeScanActivity, Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionDenied = true
                return
            }

            // The camera is opened directly here, because calling openCamera would only check the
            // permission again.
            cameraManager.openCamera(getCameraId(), cameraStateCallback, null)
        }
    }

    override fun onResume() {
        super.onResume()
        updateHeaderLeftMenu()

        VmApp.getInstance().attachDataStore(
            this, "Vend Appコードリーダー　- コードスキャン"
        )
        AnalyticsTracker.trackScreen(this, AnalyticsScreen.SCREEN_VIEW_SCAN)

        // Each resume allows one fresh retry at the smaller size.
        configureRetried = false

        // After a refusal the dialog is shown and the camera stays closed. Otherwise the camera
        // reopens here only if the surface already exists; a new surface opens it through
        // onSurfaceTextureAvailable instead.
        when {
            permissionDenied -> {
                permissionDenied = false
                ScanCodePermissionDialog().let { it.show(fragmentManager, it.javaClass.simpleName) }
            }

            previewView.isAvailable -> {
                openCamera()
            }
        }
        // This stays registered until onDestroy clears it.
        VmApp.getInstance().setCurrentActivity(this)
    }

    private val cameraStateCallback: CameraDevice.StateCallback =
        object : CameraDevice.StateCallback() {
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                // The comparison keeps a device opened later from being cleared by a stale
                // callback.
                if (cameraDevice == camera) cameraDevice = null
            }

            // Any error closes the camera and ends the screen; the error code i is not read.
            override fun onError(camera: CameraDevice, i: Int) {
                onDisconnected(camera)
                finish()
            }

            override fun onOpened(camera: CameraDevice) {
                cameraDevice = camera
                // The session is built only after the device is open, sized to the current preview
                // view.
                createPreviewSession(previewView.height, previewView.width)
            }
        }

    /**
     * Every busy and error dialog from the lookup shares this listener, so closing any of them
     * resumes scanning.
     */
    private val dialogDismissListener = BaseDialogFragment3.OnDismissListener {
        Logger.debug("CodeScanTest -> dismissListeneer")
        scanEnabled = true
    }

    private fun getCameraId(): String {
        // This uses the first id in the list, whatever way that camera faces.
        return cameraManager.cameraIdList.first()
    }

    /**
     * Without permission, the system prompt appears and its result arrives in
     * onRequestPermissionsResult. With permission, the camera opens and cameraStateCallback takes
     * over. Because the handler is null, callbacks run on the calling thread's looper.
     */
    private fun openCamera() {
        try {
            if (applicationContext == null) {
                return
            }

            if (ContextCompat.checkSelfPermission(
                    applicationContext, Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_ID
                )
            } else {
                cameraManager.openCamera(getCameraId(), cameraStateCallback, null)
            }
        } catch (e: Exception) {
            // Any exception is only printed, and the screen stays without a preview.
            e.printStackTrace()
        }
    }

    /**
     * Processing is asynchronous. The success listener checks scanEnabled before each result, so
     * once one code is accepted, the rest of that frame's results and of frames already in flight
     * are dropped.
     */
    private fun scanBitmap(bitmap: Bitmap) {
        val inputImage = ScanImage.fromBitmap(bitmap, 0)
        // This matches one whitespace character at a time, and replace removes every match.
        val pattern = Regex("([\\s])")
        scanner.process(inputImage).addOnSuccessListener { barcodes ->
            for (read in barcodes) {
                if (!scanEnabled) {
                    return@addOnSuccessListener
                }
                Logger.info("BarCode format: " + read.format + " ,value: " + read.rawValue)
                if (isBarCodeMode) {
                    val format = read.format
                    // Bar-code mode accepts only these four format values. Any other, including
                    // 256, is ignored and scanning stays on.
                    if (format == 32 || format == 64 || format == 128 || format == 1024) {
                        scanEnabled = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(
                                VibrationEffect.createOneShot(
                                    vibrationDurationMs, VibrationEffect.DEFAULT_AMPLITUDE
                                )
                            )
                        } else {
                            vibrator.vibrate(vibrationDurationMs)
                        }

                        val value = read.rawValue
                        if (!TextUtils.isEmpty(value)) {
                            requestCampaignUrl(value.orEmpty())
                        }
                    }
                } else {
                    // QR mode accepts only format 256.
                    if (read.format == 256) {
                        scanEnabled = false
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(
                                VibrationEffect.createOneShot(
                                    vibrationDurationMs, VibrationEffect.DEFAULT_AMPLITUDE
                                )
                            )
                        } else {
                            vibrator.vibrate(vibrationDurationMs)
                        }
                        val value = read.rawValue.orEmpty()
                        // For example, "AB 12\n" becomes "AB12".
                        val espaceAllValue = pattern.replace(value, "")

                        if (!TextUtils.isEmpty(espaceAllValue)) {

                            // Since whitespace is already gone, only characters outside 0x00–0xFF
                            // can match here. Any such character shows the not-supported toast
                            // instead of sending a request, and the toast's detach re-enables
                            // scanning.
                            val patternOther = Regex("([\\s])|([^\\x00-\\xff])")
                            if (patternOther.containsMatchIn(espaceAllValue.toString())) {
                                textView.text = getString(R.string.code_reader_other)
                                toast.show()
                            } else {
                                requestCampaignUrl(espaceAllValue)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switching modes changes only the flag and the guide visuals; the camera session keeps
     * running.
     */
    private fun showBarCodeMode() {
        isBarCodeMode = true
        findViewById<TextView>(R.id.scan_message)!!.text = getString(R.string.bar_code_text)
        findViewById<ImageView>(R.id.scan_guide)!!.setImageResource(R.mipmap.scan_guide_barcode)
        findViewById<RelativeLayout>(R.id.btn_bar_code)!!.background =
            getDrawable(R.drawable.corner_round_gray_code_scan)
        findViewById<ImageView>(R.id.btn_bar_code_image)!!.setImageResource(R.mipmap.scan_switch_barcode_on)
        findViewById<RelativeLayout>(R.id.btn_qr_code)!!.background = null
        findViewById<ImageView>(R.id.btn_qr_code_image)!!.setImageResource(R.mipmap.scan_switch_qr_off)
    }

    private fun showQrCodeMode() {
        isBarCodeMode = false
        findViewById<TextView>(R.id.scan_message)!!.text = getString(R.string.qr_code_text)
        findViewById<ImageView>(R.id.scan_guide)!!.setImageResource(R.mipmap.scan_guide_qr)
        findViewById<RelativeLayout>(R.id.btn_bar_code)!!.background = null
        findViewById<ImageView>(R.id.btn_bar_code_image)!!.setImageResource(R.mipmap.scan_switch_barcode_off)
        findViewById<RelativeLayout>(R.id.btn_qr_code)!!.background =
            getDrawable(R.drawable.corner_round_gray_code_scan)
        findViewById<ImageView>(R.id.btn_qr_code_image)!!.setImageResource(R.mipmap.scan_switch_qr_on)
    }

    /**
     * The client reads all five format values, and scanBitmap filters them by mode.
     */
    private fun setupScanner() {
        val options = BarcodeReaderOptions.Builder().setFormats(
            256,
            128,
            64,
            32,
            1024
        ).build()
        scanner = BarcodeReaders.getClient(options)
    }

    /**
     * Returns quietly if the texture or the camera is gone. The preview surface is the only target
     * of the repeating request, while the ImageReader surface is only added to the session's
     * outputs.
     */
    private fun createPreviewSession(height: Int, width: Int) {
        try {
            val texture = previewView.surfaceTexture ?: return

            texture.setDefaultBufferSize(height, width)

            // A reader left from an earlier session, or from the failed attempt before a retry, is
            // closed before a new one replaces it.
            if (::imageReader.isInitialized) imageReader.close()
            imageReader = ImageReader.newInstance(
                height, width, ImageFormat.YUV_420_888, 1 /*maxImages*/
            )

            val surface = Surface(texture)

            val camera = cameraDevice ?: return

            previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            previewRequestBuilder.addTarget(surface)
            val targets = listOf(
                surface, imageReader.surface
            )

            // Because the handler argument is null, session callbacks run on the calling thread's
            // looper.
            @Suppress("DEPRECATION") camera.createCaptureSession(
                targets,
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                        Logger.debug("要求された出力のセットにサポートされていないサイズが含まれているか、一度に要求される出力が多すぎる場合などに呼ばれるエラー")
                        // There is only one retry per resume; a second failure leaves the screen
                        // without a preview.
                        if (!configureRetried) {
                            configureRetried = true
                            //小さめのサイズで試す
                            createPreviewSession(640, 480)
                        } else {
                            Logger.debug("カメラがリトライ処理してもセッションを構成できなかった")
                        }
                    }

                    override fun onConfigured(session: CameraCaptureSession) {
                        captureSession = session

                        // Continuous autofocus is set on the builder before the repeating request
                        // is built from it.
                        previewRequestBuilder.apply {
                            set(
                                CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                            )
                        }
                        previewRequest = previewRequestBuilder.build()

                        try {
                            // ここ以下で処理によっては CameraAccessException や IllegalStateException （BG遷移途中等で発生）が発生する
                            captureSession.setRepeatingRequest(
                                previewRequest,
                                null,
                                Handler(backgroundThread?.looper ?: throw IllegalStateException())
                            )
                        } catch (e: CameraAccessException) {
                            Logger.error("CameraAccessException発生", e)
                        } catch (e: IllegalStateException) {
                            Logger.error("IllegalStateException（BG遷移途中等で発生）", e)
                        }

                        // This is how scanning resumes after returning from the web view or
                        // browser, since those paths leave the flag false and onResume rebuilds
                        // the session.
                        if (!scanEnabled) {
                            Logger.debug("CodeScanTest -> Configured")
                            scanEnabled = true
                        }
                    }
                },
                null
            )
        } catch (e: CameraAccessException) {
            Logger.error("CameraAccessException発生", e)
        }
    }

    /**
     * 画面下部のグローバルナビゲーションを表示する.
     */
    private fun setupFooterMenu() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.global_navigation_fragment_container, GlobalNavigationFragment())
            .commit()
    }

    private fun startBackgroundThread() {
        // onConfigured builds its Handler from this thread's looper.
        backgroundThread = HandlerThread("CameraBackground").also {
            it.start()
        }
        backgroundThread?.looper?.let { Handler(it) }
    }

    /**
     * Shows progress, then sends the code with a new request id, and every callback below ends the
     * progress. The same id later becomes the trackingId passed to CampaignRedirectCallback.
     */
    private fun requestCampaignUrl(scannedCode: String) {
        showProgress()
        val id = createRequestId()
        CodeToCampaignUrlRequest().send(
            scannedCode,
            id,
            object : ApiCallback(this, this) {
                override fun onMaintenance(type: MaintenanceType?) {
                    Logger.warn("code2CampaignUrl.onMaintenance. maintenanceType=$type")
                    finishProgress()
                    // Only a full maintenance goes to the base handling. Any other type shows the
                    // busy dialog, and closing it re-enables scanning.
                    if (type == MaintenanceType.ALL) {
                        super.onMaintenance(type)
                    } else {
                        val dialog = BusyErrorDialogFragment()
                        dialog.show(fragmentManager, "VmConnectionBusyErrorDialogFragment")
                        dialog.dismissListener = dialogDismissListener
                    }
                }

                override fun onError(statusCode: Int, apiError: HttpAsyncTask?) {
                    Logger.warn("エラーが発生しました。 statusCode=" + statusCode + ", asyncRequestTask=" + apiError)
                    finishProgress()
                    // When the activity is not resumed, no dialog is shown, and scanning stays
                    // paused until a new session sets the flag again.
                    if (!isStateResumed) {
                        return
                    }
                    val dialog: BaseDialogFragment3
                    // Codes 408 and 500 get the busy dialog, 950 gets the communication dialog,
                    // and every other code gets the general one. All of them share
                    // dialogDismissListener.
                    when (statusCode) {
                        408 -> {
                            //接続ビジーエラー
                            dialog = BusyErrorDialogFragment()
                            dialog.show(fragmentManager, "VmConnectionBusyErrorDialogFragment")
                            dialog.dismissListener = dialogDismissListener
                        }

                        500 -> {
                            dialog = BusyErrorDialogFragment()
                            dialog.show(fragmentManager, "VmConnectionBusyErrorDialogFragment")
                            dialog.dismissListener = dialogDismissListener
                        }

                        950 -> {
                            dialog = CommunicationErrorDialog.newInstance()
                            dialog.show(fragmentManager, "VmCommunicationErrorDialogFragment")
                            dialog.dismissListener = dialogDismissListener
                        }

                        else -> {
                            dialog = ErrorDialogFactory.create()
                            dialog.show(fragmentManager, "VmGeneralErrorDialogFragment")
                            dialog.dismissListener = dialogDismissListener
                        }
                    }
                }

                override fun onResponse(statusCode: Int, parsedData: ApiResponse?) {
                    Logger.info("code2CampaignUrl.onResponse. response=$parsedData")
                    finishProgress()
                    // Any other status code changes nothing, so scanEnabled keeps its false value.
                    if (statusCode == 200) {
                        // レスポンスの値を変数に格納
                        val map: Map<String, String>? = parsedData?.map
                        // The status is parsed from its string value; for example, "2" becomes 2.
                        val status: Int? = Integer.valueOf(map?.get("status").toString())
                        val transitionUrl: String? = map?.get("transitionUrl")
                        //ステータス2　次画面遷移
                        if (status == 2) {
                            //遷移URL何か返ってきているか？
                            if (TextUtils.isEmpty(transitionUrl)) {
                                Logger.debug("CodeScanTest -> Status_type_Start")
                                scanEnabled = true
                                return
                            } else {
                                // Status 2 with a URL fetches the campaign key first, and
                                // CampaignRedirectCallback then opens the web view with that URL,
                                // the request id and the scanned code.
                                CampaignKeyApi().fetchCampaignKey(
                                    CampaignRedirectCallback(this@CodeScanActivity, transitionUrl, id, scannedCode)
                                )
                            }
                            //ステータス0
                        } else if (status == 0) {
                            // Statuses 0, 1 and 3 all show the same not-available toast, and
                            // scanning resumes when it closes.
                            run {
                                textView.text = getString(R.string.strNotAvailableCampaign)
                                toast.show()
                            }

                        } else if (status == 1) {
                            run {
                                textView.text = getString(R.string.strNotAvailableCampaign)
                                toast.show()
                            }

                        } else if (status == 3) {
                            run {
                                textView.text = getString(R.string.strNotAvailableCampaign)
                                toast.show()
                            }

                        } else if (status == 4) {
                            // Status 4 offers to open the scanned value itself as a link.
                            showUrlDialog(scannedCode)
                        } else {
                            Logger.debug("CodeScanTest -> else")
                            scanEnabled = true
                        }
                    }
                }

            })

    }

    private fun showUrlDialog(scannedCode: String) {
        val dialog = VmCodeReaderBrowserDialogFragment.newInstance(scannedCode)
        // Buttons 2, 3 and 4 all open the scanned code as a URL. Any value not listed only
        // dismisses the dialog and leaves scanning paused.
        dialog.setOnButtonClickListener { dialog, which ->
            dialog.dismiss()
            when (which) {
                2 -> {
                    run { openUrl(scannedCode) }
                }

                3 -> {
                    run { openUrl(scannedCode) }
                }

                4 -> {
                    run { openUrl(scannedCode) }
                }
                1 -> {
                    // 「キャンセル」ボタン
                    run { Logger.debug("CodeScanTest -> Click_Cancel")
                        scanEnabled = true
                    }
                }
            }
        }
        dialog.show(fragmentManager, "VmCodeReaderBrowserDialogFragment")
    }

    /**
     * Records the external open with the code as the URL, then hands the parsed URI to whichever
     * app handles ACTION_VIEW.
     */
    private fun openUrl(url: String) {
        Logger.info("urlAddress=$url")
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        VmApp.getInstance()
            .updateSecureData("code-reader-scan-external", url, null)
        startActivity(intent)
    }

    /**
     * closing_popup の外側がタッチされた時に closing_popup を非表示にする.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs before any child sees the touch, and the event is always passed on, so the tap
        // that hides the popup still reaches the view under it.
        val closingPopup = findViewById<View?>(R.id.closing_popup)
        if (closingPopup != null && closingPopup.isShown && ev.action == MotionEvent.ACTION_DOWN) {
            if (!ViewTouchUtils.isTouchInside(ev, closingPopup)) {
                closingPopup.visibility = View.GONE
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hashes the app id joined to the current epoch milliseconds. For example, id "abc" at 123456
     * ms gives the SHA-256 of "abc123456", so two requests in the same millisecond get the same
     * id.
     */
    private fun createRequestId(): String {
        val prefix = VmApp.getInstance().getAppId()
        val current = Date()
        val millisStr = java.lang.Long.toString(current.time)
        Logger.verbose("$prefix$millisStr")
        return AppUtils.sha256("$prefix$millisStr")
    }
}
