/*
 * Shows the entry screen for the camera feature and decides when ArNavigator takes over. onCreate
 * records device support, binds the layout and picks the starting tab. onResume either checks the
 * camera permission after a finished transition or calls resumeScreen, which shows the intro or
 * goes straight to the loading animation and blacklist check. The blacklist result leads either to
 * loadArCampaign, which refreshes the stored campaigns and media before starting ArNavigator, or
 * directly to ArNavigator. startWithTransition fades the logo in and out, then launches the given
 * Intent and sets transitionDone, which changes what later resumes do.
 */
package jp.co.galrevik.vmapp.ui.ar

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.zaltador.cokeon.R

import java.io.File
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import jp.co.galrevik.vmapp.api.model.ar.ARBlackList
import jp.co.galrevik.vmapp.api.model.ar.ARCampaign
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.WebViewActivity
import jp.co.galrevik.vmapp.ui.common.CenterTextAndImageView
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout

import unnamed.ActivityArBinding
import unnamed.AnalyticsScreen
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import unnamed.ApiResponse
import unnamed.AppLogger
import unnamed.ArApi
import unnamed.ArCampaignStore
import unnamed.ArMedia
import unnamed.ArMediaDownloader
import unnamed.ArNavigator
import unnamed.ArTab
import unnamed.ApiCallback
import unnamed.DateUtils
import unnamed.FrameAnimator
import unnamed.GlobalNavigationFragment
import unnamed.ImageLoadCallback
import unnamed.ImageLoadTask2
import unnamed.StringDownloadListener
import unnamed.StringDownloadTask
import unnamed.ViewTouchUtils
import com.google.gson.Gson
import kotlinx.coroutines.Job

/**
 * Flow: on the first visit an intro is shown; after the user agrees, a loading animation runs and
 * the blacklist is checked; then the campaign is loaded and ArNavigator starts.
 */
class ArActivity: BaseActivity() {
    /**
     * Milliseconds that scheduleTimer waits before the timeout task runs.
     */
    private val timerDelay = 5000
    /**
     * Only blacklist entries whose osType equals this value are compared with the device model in
     * isSupported.
     */
    private val blackListOsType = 2
    private lateinit var binding: ActivityArBinding
    /**
     * Kept so that cancelBlackListTask and onDestroy can reach a download that is still running.
     */
    var blackListTask: StringDownloadTask? = null
    /**
     * At most one timer is pending, because scheduleTimer creates one only while this is null and
     * cancelTimer sets it back to null.
     */
    var timer: Timer? = null
    /**
     * Key of the stored flag that records whether the user got past the intro. Once it is true,
     * resumeScreen skips the intro.
     */
    private val openedStatusKey = "openedUseCokeONCameraPage"
    /**
     * Applied to both the fade-in and the fade-out, so a full transition takes about 900 ms.
     */
    private val transitionDuration = 450L
    /**
     * The 32 frames that showLoading plays in order on loadingImage.
     */
    private val loadingFrames = intArrayOf(
        R.mipmap.start_loading_1, R.mipmap.start_loading_2, R.mipmap.start_loading_3,
        R.mipmap.start_loading_4, R.mipmap.start_loading_5, R.mipmap.start_loading_6,
        R.mipmap.start_loading_7, R.mipmap.start_loading_8, R.mipmap.start_loading_9,
        R.mipmap.start_loading_10, R.mipmap.start_loading_11, R.mipmap.start_loading_12,
        R.mipmap.start_loading_13, R.mipmap.start_loading_14, R.mipmap.start_loading_15,
        R.mipmap.start_loading_16, R.mipmap.start_loading_17, R.mipmap.start_loading_18,
        R.mipmap.start_loading_19, R.mipmap.start_loading_20, R.mipmap.start_loading_21,
        R.mipmap.start_loading_22, R.mipmap.start_loading_23, R.mipmap.start_loading_24,
        R.mipmap.start_loading_25, R.mipmap.start_loading_26, R.mipmap.start_loading_27,
        R.mipmap.start_loading_28, R.mipmap.start_loading_29, R.mipmap.start_loading_30,
        R.mipmap.start_loading_31, R.mipmap.start_loading_32)
    /**
     * Filled from the launching Intent. A non-empty value forces the AR_MODE tab and is passed on
     * by startWithTransition.
     */
    var eventId = ""
    /**
     * Set only when the fade-out ends and the next activity is launched. Nothing here sets it back
     * to false, so every later onResume goes to the permission check instead of the intro path.
     */
    private var transitionDone = false

    companion object {
        /**
         * Lives in the companion object, so it is shared across instances. onCreate overwrites it
         * from the tabIndex extra or from eventId, and otherwise it keeps its last value, which
         * starts as AR_MODE.
         */
        var currentTab: ArTab = ArTab.AR_MODE
    }

    /**
     * A failed download starts ArNavigator as an empty response does. Otherwise the 5000 ms timer
     * cancels the task. A result that arrives in time cancels the timer first.
     */
    private fun startBlackListCheck() {
        // Clearing any earlier timer and task first means a repeated call, for example from a
        // second onResume, leaves only one download and one timeout running.
        cancelTimer()
        cancelBlackListTask()
        blackListTask = StringDownloadTask().apply {
            setDownloadListener(object: StringDownloadListener {
                override fun onDownloadFailed() {
                    cancelTimer()
                    ArNavigator.start(this@ArActivity)
                }

                override fun onDownloaded(result: String) {
                    // Both callbacks cancel the timer first, so the timeout task cannot cancel a
                    // task whose result is already being handled.
                    cancelTimer()
                    // An empty body or a blacklist naming this model skips the campaign refresh.
                    // isSupported also returns false on unreadable JSON, so parse errors skip it
                    // too.
                    if (result.isNotEmpty() && isSupported(result)) {
                        loadArCampaign()
                    } else {
                        ArNavigator.start(this@ArActivity)
                    }
                }
            })
            execute("https://cdn.example/vuforia/blacklist/arBlackList.json")
        }
        // Scheduled right after execute, so the 5000 ms count starts with the download. When it
        // fires, it turns off the task's listener and cancels the task if the task has not
        // finished.
        scheduleTimer(object: TimerTask() {
            override fun run() {
                cancelBlackListTask()
                cancelTimer()
            }
        })
    }

    private fun loadArCampaign() {
        val callback = object : ApiCallback(this, this) {
            override fun onResponse(result: Int, response: ApiResponse) {
                val result = Gson().fromJson(response.body, ARCampaign::class.java)
                // The single Date is used for both the campaign list and lastUpdated, so the two
                // stored times are equal.
                val nowDate = Date()
                ArCampaignStore.saveCampaignList(result.arCampaignList, nowDate)
                ArCampaignStore.saveLastUpdated(nowDate)
                ArCampaignStore.saveMarkerUrl(result.markerUrl)
                // マーカー画像・動画キャッシュを削除する
                for (media in ArCampaignStore.getObsoleteMedia()) {
                    deleteMediaFile(media)
                }
                // Cleared only after the loop, so every obsolete entry is read and its file
                // deleted before the list is emptied.
                ArCampaignStore.clearObsoleteMedia()
                // The downloader is cleared before startDownload, and ArNavigator starts in the
                // same callback.
                ArMediaDownloader.clear()
                ArMediaDownloader.startDownload()
                ArNavigator.start(this@ArActivity)
            }
        }
        val api = ArApi()
        api.getArCampaign(callback)
    }

    /**
     * Runs once the intro image request returns. With a loaded image, the start button only
     * reveals the picture and the agree button commits. Without an image, the start button commits
     * directly. Committing stores the opened flag, shows loading and starts the blacklist check,
     * so later visits skip the intro.
     */
    private fun setupButtons() {
        binding.setImageLoading(false)
        if (binding.getImageLoaded()) {
            binding.startButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    binding.setPictureShown(true)
                }
            })
            binding.agreeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    VmApp.getInstance().setOpenedPage(openedStatusKey, true)
                    binding.setOpened(true)
                    showLoading()
                    startBlackListCheck()
                }
            })
            binding.termsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    intent = Intent(VmApp.getAppContext(), WebViewActivity::class.java)
                    intent.putExtra("url", "https://app.example/spn/app/term/")
                    // The title extra is a string resource id, not text.
                    intent.putExtra("title", R.string.titleTermsOfService)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            })
        } else {
            binding.startButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    VmApp.getInstance().setOpenedPage(openedStatusKey, true)
                    binding.setOpened(true)
                    showLoading()
                    startBlackListCheck()
                }
            })
        }
    }

    /**
     * Starts the intro image download and marks it as loading. The start and agree buttons are
     * wired only from onImageReady, while the intro terms link works at once. onCancel does
     * nothing, so a cancelled load leaves setupButtons uncalled.
     */
    private fun showIntro() {
        val imageLoader = ImageLoadTask2(binding.introImage)
        imageLoader.setListener(object : ImageLoadCallback {
            override fun onCancel() {
            }

            // A null bitmap leaves imageLoaded false, which sends setupButtons down the single
            // start-button path.
            override fun onImageReady(result: Bitmap?) {
                // Bitmap読み込みが成功しPicture Windowsを表示
                result?.let {
                    binding.setImageLoaded(true)
                }
                // 次の処理
                setupButtons()
            }
        })
        imageLoader.execute("https://cdn.example/images/camera/main_02.jpg")

        // setupButtons sets this flag back to false when the image result arrives.
        binding.setImageLoading(true)

        binding.introTermsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                intent = Intent(VmApp.getAppContext(), WebViewActivity::class.java)
                intent.putExtra("url", "https://app.example/spn/app/term/")
                intent.putExtra("title", R.string.titleTermsOfService)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })
    }

    /**
     * Reads the stored flag on each resume, so the choice between intro and loading follows the
     * latest agreement.
     */
    private fun resumeScreen() {
        val isOpened = VmApp.getInstance().getOpenedPage(openedStatusKey)

        if(isOpened) {
            // すでに開いている時は直接ブラックリストを読みにいく
            showLoading()
            startBlackListCheck()
        } else {
            showIntro()
        }
    }

    /**
     * Checks in a fixed order and returns false at the first missing item: gyroscope,
     * accelerometer, microphone, then the OpenGL ES version reported by the activity manager. Only
     * when all of them pass is the answer left to isArSupported.
     */
    private fun isDeviceSupported(): Boolean {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            // Device doesn't support gyroscope
            return false
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
            // Device doesn't support accelerometer
            return false
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            // Device doesn't support microphone
            return false
        }
        val glVersion =
            (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.reqGlEsVersion
        if (glVersion < 0x30000) {
            // Device doesn't support GLES30
            return false
        }
        return isArSupported()
    }

    /**
     * Popupがタップ以外で消えるようにするためのMethod
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Runs before any child view sees the touch. A press that starts outside a visible
        // closing_popup hides the popup, and the event is still passed on, so the touched view
        // reacts too.
        if (findViewById<CenterTextAndImageView>(R.id.closing_popup) != null
            && findViewById<CenterTextAndImageView>(R.id.closing_popup)!!.isShown) {
            if (event!!.action == MotionEvent.ACTION_DOWN &&
                !ViewTouchUtils.isTouchInside(event, findViewById<CenterTextAndImageView>(R.id.closing_popup))) {
                findViewById<CenterTextAndImageView>(R.id.closing_popup)!!.visibility = View.GONE
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("eventId")) {
            eventId = intent.getStringExtra("eventId").orEmpty()
        }

        // Evaluated once per creation and stored on VmApp before the layout is set.
        VmApp.getInstance().setArSupported(isDeviceSupported())

        val view = DataBindingUtil.setContentView<ActivityArBinding>(this, R.layout.activity_ar)

        // Lets the layout's bindings follow this activity's lifecycle.
        view.lifecycleOwner = this
        binding = view

        this.setupHeaderMenu(
            VmHeaderLayout.LeftButton.MENU,
            resources.getString(R.string.titleCokeOnCamera),
            VmHeaderLayout.RightButton.VM)

        setupNavigation()
        view.setImageUrl("https://cdn.example/images/camera/main.jpg")
        // This is the same flag that resumeScreen reads, so the layout starts in the opened or
        // intro state before onResume runs.
        val isOpened = VmApp.getInstance().getOpenedPage(openedStatusKey)

        view.setOpened(isOpened)

        // If tabIndex is not numeric, or fromIndex throws, the exception is logged and currentTab
        // stays unchanged. For example, "1" becomes ArTab.fromIndex(1).
        try {
            intent.getStringExtra("tabIndex")?.let {
                currentTab = ArTab.fromIndex(it.toInt())
            }
        } catch (e: Exception) {
            AppLogger.logException("tabIndexが数値ではありません", e)
        }
        // Checked after the tab extra, so a non-empty eventId overrides tabIndex.
        if (!TextUtils.isEmpty(eventId)) {
            currentTab = ArTab.AR_MODE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer and any unfinished download after unbinding, so the download listener is
        // turned off for this destroyed activity.
        binding.unbind()
        cancelTimer()
        cancelBlackListTask()
    }

    override fun onResume() {
        super.onResume()
        VmApp.getInstance().attachDataStore(this, "Coke ON カメラ - 利用確認")
        AnalyticsTracker.sendScreenView(this, AnalyticsScreen.SCREEN_VIEW_CAMERA)
        if (transitionDone) {
            // After a finished transition, each resume goes to ArNavigator: a missing camera
            // permission goes to its permission request, and a granted one starts it directly.
            if (ContextCompat.checkSelfPermission(
                baseContext,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
            ) {
                ArNavigator.requestCameraPermission(this)
            } else {
                ArNavigator.start(this)
            }
        } else {
            // Otherwise the shared download job is cancelled and replaced with a fresh Job before
            // the intro or blacklist path starts again, which stops coroutines tied to the old
            // job.
            ArMediaDownloader.job.cancel()
            ArMediaDownloader.job = Job()
            resumeScreen()
        }
    }

    private fun cancelBlackListTask() {
        // Only an unfinished task is touched. Its listener is turned off and the task is cancelled
        // with interruption allowed. The field itself is not cleared.
        if (blackListTask != null && blackListTask!!.status != AsyncTask.Status.FINISHED) {
            blackListTask!!.setListenerEnabled(false)
            blackListTask!!.cancel(true)
        }
    }

    private fun cancelTimer() {
        // Exceptions from cancel are swallowed and the field is set to null in every case, so
        // scheduleTimer can create a new timer afterwards.
        try {
            timer?.cancel()
        } catch (e: Exception) { }
        timer = null
    }

    private fun scheduleTimer(timerTask: TimerTask) {
        // Does nothing while a timer exists, so the task from a second call made without
        // cancelTimer is dropped.
        if (timer == null) {
            timer = Timer()
            timer?.schedule(timerTask, timerDelay.toLong())
        }
    }

    private fun showLoading() {
        // Builds and starts a new animator over loadingFrames on every call, then records the
        // loading page with VmApp.
        val animationFactory = FrameAnimator.getInstance()
        val drawableCrossFader = animationFactory.create(binding.loadingImage, loadingFrames)
        drawableCrossFader.setRepeatCount(-1)
        drawableCrossFader.setInterval(10)
        drawableCrossFader.start()

        VmApp.getInstance().attachDataStore(this, "Coke ON カメラ - マーカー読み込み")
    }

    /**
     * Deletes the file or folder under filesDir/mediaFiles/ named after the last part of the media
     * URL. A .zip name loses its extension, so a URL ending in pack.zip removes mediaFiles/pack,
     * while clip.mp4 removes mediaFiles/clip.mp4.
     */
    private fun deleteMediaFile(media: ArMedia) {
        val context = VmApp.getAppContext()
        val filePath = context.filesDir.path + "/mediaFiles/"
        val file :String = filePath + if (DateUtils.getExtension(DateUtils.getFileName(media.url)) == ".zip") {
            DateUtils.removeExtension(DateUtils.getFileName(media.url))
        } else {
            DateUtils.getFileName(media.url)
        }
        File(file).deleteRecursively()
    }

    /**
     * The return inside the inline forEach lambdas leaves isSupported itself, so the first entry
     * with the matching osType whose model name equals Build.MODEL gives false. When nothing
     * matches, for example with an empty arBlackList, the result is true. Unreadable JSON or null
     * lists throw, are logged, and also give false.
     */
    private fun isSupported(blackListJson: String): Boolean {
        try {
            val status =
                Gson().fromJson(blackListJson, ARBlackList::class.java)
            status.arBlackList.forEach {
                if (it.osType == blackListOsType) {
                    it.modelList.forEach {
                        if (it.name == Build.MODEL) {
                            return false
                        }
                    }
                }
            }
            return true
        } catch (e: Exception) {
            AppLogger.logError("JSONException : " + e)
            return false
        }
    }

    /**
     * eventId is always written to the Intent, as an empty string when there is none. The fade-out
     * starts from the end of the fade-in, and transitionDone is set and the activity launched only
     * when the fade-out ends.
     */
    fun startWithTransition (intent: Intent) {
        if (!TextUtils.isEmpty(eventId)) {
            intent.putExtra("eventId", eventId)
        } else {
            intent.putExtra("eventId", "")
        }

        val fadeout = AnimationUtils.loadAnimation(this, R.anim.animation_fadeout).apply {
            setDuration(transitionDuration)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    transitionDone = true
                    startActivity(intent)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }

        val fadein = AnimationUtils.loadAnimation(this, R.anim.animation_fadein).apply {
            setDuration(transitionDuration)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    binding.root.findViewById<ImageView>(R.id.viroLogoImage)!!.startAnimation(fadeout)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }

        // Posted to the UI thread because the binding and view animations must run there, which
        // lets this method be called from other threads.
        runOnUiThread {
            binding.setTransitioning(true)
            binding.root.findViewById<ImageView>(R.id.viroLogoImage)!!.startAnimation(fadein)
        }
    }

    /**
     * 画面下部のグローバルナビゲーションを表示する.
     */
    private fun setupNavigation() {
        // replace swaps out any fragment already in the container, so a recreated activity ends up
        // with one navigation fragment rather than two.
        supportFragmentManager.beginTransaction()
            .replace(R.id.global_navigation_fragment_container, GlobalNavigationFragment())
            .commit()
    }

    fun isArSupported(): Boolean {
        return false
    }
}
