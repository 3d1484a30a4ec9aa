/*
 * Drives the cash-purchase screen, inflating one of two layouts depending on whether the
 * controller reports a VM or another machine type. For a VM, onCreate registers connectionListener
 * with the shared VendingMachineController; each result is stored in the VendingConnectedActivity
 * companion and triggers updateChargeView, which in its non-charge branch calls
 * updateChargeMessage to rebuild errorText from charge settings, error codes and the current
 * vending state, logging any failure reason to analytics. Both layouts request a banner JSON whose
 * parsed image list feeds a random URL to ImageLoader with ImageLoadListener. onDestroy removes
 * the callback only while it is still the registered one.
 */
package jp.co.galrevik.vmapp.ui.cash

import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.zaltador.cokeon.R

import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseVendingActivity
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView
import jp.co.galrevik.vmapp.ui.home.model.VendingCashBannerVO
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity

import kotlin.random.Random

import unnamed.VendingState
import unnamed.ChargeResult
import unnamed.ChargeStatusBinding
import unnamed.DpUtil
import unnamed.ErrorKey
import unnamed.ImageLoader
import unnamed.JsonLoader
import unnamed.JsonLoaderHub
import unnamed.Logger
import unnamed.PaymentReporter
import unnamed.ProgressBinding
import unnamed.ReasonCode
import unnamed.VendingMachineController
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.bumptech.glide.request.RequestOptions

/**
 * Activity Cash Vending
 *
 */
class VendingCashActivity : BaseVendingActivity() {

    lateinit var sdkManager: VendingMachineController
    // Message explaining why change charge is not available
    private var errorText: String = ""
    /**
     * Kept as a field so onDestroy can compare it by identity with the controller's current
     * callback and clear only its own registration.
     */
    private val connectionListener: VendingMachineController.ResultCallback =
        object : VendingMachineController.ResultCallback {
            override fun onResult(result: Boolean) {
                onSdkStateChanged(result)
            }
        }

    /**
     * The flag is written to the companion first because updateChargeView reads
     * isOtsuriChargeNeeded back from there; redrawing before storing would show the previous
     * result.
     */
    private fun onSdkStateChanged(result: Boolean) {
        VendingConnectedActivity.companion.setOtsuriChargeNeeded(result)
        updateChargeView()
    }

    /**
     * Returns false when the app holds no charge settings; otherwise the answer comes from
     * VmChargeSettings.isCanOtsuriCharge for the settings' charge type, and updateChargeMessage
     * uses it to decide which error paths apply.
     */
    fun isOtsuriChargeAvailable(): Boolean {
        val chargeSettings: VmChargeSettings? = VmApp.getInstance().chargeSettings
        return chargeSettings?.let { settings ->
            VmChargeSettings.isCanOtsuriCharge(settings.getVMChargeType())
        } ?: false
    }

    /**
     * Request Banner
     */
    fun requestBanner() {
        // Caching is off, so every call fetches again; any successful body, even null or empty,
        // goes to applyBannerJson, and a failed fetch goes to hideBanner.
        val loader = JsonLoaderHub.instance.getLoader()
        val loadConfig = JsonLoader.JsonLoadConfig.Builder()
            .setJsonUrl("https://contents.app.example/data/purchase/banner.json")
            .setCacheJson(false)
            .setOnSuccessCallback { response: String? ->
                applyBannerJson(
                    response
                )
            }
            .setOnFailCallback { hideBanner() }
            .build()
        loader.loadJson(loadConfig)
    }

    /**
     * Update Charge View
     *
     */
    fun updateChargeView() {
        // 背景色
        val connectingView = findViewById<LinearLayout>(R.id.activity_cash_layout)!!

        // ローディング
        when (sdkManager.openState) {
            // Both final open outcomes hide the spinner; any other state shows it and reloads the
            // loading drawable on each redraw, though the capability check at the end of this
            // method can still hide it.
            VendingMachineController.OpenState.OPEN_SUCCESS, VendingMachineController.OpenState.OPEN_FAILED -> activityCashBinding.progress.visibility =
                View.GONE

            else -> {
                activityCashBinding.progress.visibility = View.VISIBLE
                ImageLoader.load(activityCashBinding.progress, R.drawable.purchase_loading)
            }
        }
        // All three conditions must hold for the charge view: delivery ready, a successful open,
        // and the flag stored by onSdkStateChanged; an OPEN_FAILED state, for example, always
        // draws the connecting view.
        if (VendingConnectedActivity.companion.isDeliveryReady()
            && sdkManager.openState == VendingMachineController.OpenState.OPEN_SUCCESS
            && VendingConnectedActivity.companion.isOtsuriChargeNeeded()
        ) {
            // Show Charge View
            connectingView.setBackgroundColor(getColor(R.color.chargeable_bg))
            val chargeBinding = activityCashBinding
            chargeBinding.checkIcon.visibility = View.VISIBLE

            playChargeAnimation()
            chargeBinding.helpIcon.visibility = View.VISIBLE
            chargeBinding.subtitleText.visibility = View.VISIBLE
            chargeBinding.lottieAnimation.setContentDescription(
                getString(R.string.vmChargeAnimationCharge)
            )
        } else {
            // Show Connecting View
            connectingView.setBackgroundColor(getColor(R.color.connectingViewBg))
            activityCashBinding.checkIcon.visibility = View.GONE
            activityCashBinding.subtitleText.visibility = View.GONE
            updateChargeMessage()
            // updateChargeMessage must run just before this check because it overwrites errorText;
            // an empty message hides the whole rootConstraint block, and any text shows it as the
            // title.
            if (errorText.length == 0) {
                activityCashBinding.rootConstraint.visibility = View.GONE
            } else {
                activityCashBinding.rootConstraint.visibility = View.VISIBLE
                activityCashBinding.titleText.text = errorText
            }
            // Animation adjust
            val animationLayoutParams = activityCashBinding.lottieAnimation.layoutParams
            // The cast requires the animation view's parent to give margin-capable layout params;
            // only a 46 dp top margin is set, and the params are reassigned after the animation
            // check.
            val marginParam = animationLayoutParams as ViewGroup.MarginLayoutParams
            marginParam.setMargins(0, DpUtil.toPx(46), 0, 0)
            // The animation is replaced only when every money brand is unsupported; otherwise the
            // view keeps whatever asset it already has, including one set by playChargeAnimation
            // during an earlier charge-view redraw.
            if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                activityCashBinding.lottieAnimation.setAnimation("cash_e-money_incompatible_b_v2.json")
                activityCashBinding.lottieAnimation.setContentDescription(
                    getString(R.string.vmChargeAnimationCashOnly)
                )
            }
            activityCashBinding.lottieAnimation.setLayoutParams(marginParam)
        }
        val capability = sdkManager.getCurrentMachine()?.capability
        // Since && binds tighter than ||, the last three comparisons form one clause: vmChargeType
        // is none of 1, 2 or 3. Any single clause hides the spinner, overriding a VISIBLE set
        // above; a pending open state with chargeType 0 is shown by the when and then hidden here.
        if (capability == null
            || !sdkManager.isReady2()
            || sdkManager.currentMachine.chargeType == 2
            || sdkManager.currentMachine.chargeType == 0
            || sdkManager.vmChargeType != 1
            && sdkManager.vmChargeType != 2
            && sdkManager.vmChargeType != 3
        ) {
            activityCashBinding.progress.visibility = View.GONE
        }
    }

    /**
     * Scales the connect image to the full physical screen width while keeping the bitmap's aspect
     * ratio, height = h / w × width: a 600×300 bitmap on a 1080 px wide screen becomes 1080×540.
     */
    fun resizeConnectImage() {
        val imageSrc = BitmapFactory.decodeResource(resources, R.mipmap.connect_img)
        val w = imageSrc.width
        val h = imageSrc.height
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val x = size.x.toFloat()
        val connect_height = (h.toFloat() / w.toFloat() * x)
        val imageLP = activityCvmCashBinding.connectImage.getLayoutParams()
        imageLP.width = x.toInt()
        imageLP.height = connect_height.toInt()
        activityCvmCashBinding.connectImage.setLayoutParams(imageLP)
        activityCvmCashBinding.connectImage.requestLayout()
    }

    /**
     * Rebuilds errorText on every call, so a condition that has cleared also clears the message.
     * When the controller is ready, checks run in priority order, first match wins: balance limit,
     * unpaid or error states, maintenance, then wallet re-authentication. When not ready, only the
     * incompatible-machine case is checked.
     */
    fun updateChargeMessage() {
        var error: ChargeResult? = null
        var event = ""
        var message = ""
        val fields: MutableMap<ErrorKey, String> = LinkedHashMap()
        val sdk = VendingMachineController.getInstance()
        val chargeSettings = VmApp.getInstance().chargeSettings
        // Null when the app has no charge settings or no change threshold, which skips the
        // balance-limit check entirely.
        val limit = chargeSettings?.balanceThreshold?.change

        // 釣り銭補給対応可否
        val isOtsuriChargAvailable = isOtsuriChargeAvailable()
        // メンテ中
        val maintenance = VendingConnectedActivity.companion.getErrorCode() == 503
        val isVmInputStop = VendingConnectedActivity.companion.getErrorCode() == 999
        if (sdk.isReady2()) {
            // VM未払いチェック
            val unpaid = sdk.openState == VendingMachineController.OpenState.OPEN_FAILED
            // When the balance limit is exceeded, no further checks are made
            var limitExceeded = false
            if (isOtsuriChargAvailable) {
                if (limit != null
                    && VendingConnectedActivity.companion.getCurrentState() is VendingState.BalanceState
                ) {
                    // 上限
                    val balance =
                        (VendingConnectedActivity.companion.getCurrentState() as VendingState.BalanceState).balanceInfo.prepaidValue
                    if (balance != null
                        && balance.balanceTotal > limit
                    ) {
                        error = ChargeResult.CHANGECHARGE_NOTAVAILABLE
                        fields[ErrorKey.REASON] = ReasonCode.BALANCE_LIMIT.value()
                        // The message shows limit + 1: with a limit of 2000 and a prepaid total of
                        // 2500, the total exceeds the limit and the text is formatted with 2001.
                        message = getString(R.string.cantChargelimitOver, limit + 1)
                        limitExceeded = true
                    }
                }
            }
            if (!limitExceeded) {
                // 未払い
                if (unpaid || isOtsuriChargAvailable && VendingConnectedActivity.companion.getCurrentState() is VendingState.ErrorState ||
                    isVmInputStop
                ) {
                    // The condition groups as unpaid, or (charge available and ErrorState), or
                    // input stop; the event code below follows that order, so an unpaid machine
                    // reports ACCOUNT_ERROR even when the other conditions also hold.
                    error = ChargeResult.CHANGECHARGE_ERROR
                    if (unpaid) {
                        event = ReasonCode.ACCOUNT_ERROR.value()
                    } else if (isOtsuriChargAvailable && VendingConnectedActivity.companion.getCurrentState() is VendingState.ErrorState) {
                        event = ReasonCode.BALANCE_INQUIRY.value()
                    } else if (isVmInputStop) {
                        event = ReasonCode.CHARGE_SETTINGS.value()
                    }
                    fields[ErrorKey.ERROR_API] = event
                    message = getString(R.string.cantChargeNetworkError)
                } else {
                    // Groups as (charge available and MaintenanceState) or the maintenance error
                    // code; the code alone is enough even when change charge is unavailable.
                    if (isOtsuriChargAvailable && VendingConnectedActivity.companion.getCurrentState() is VendingState.MaintenanceState || maintenance) {
                        error = ChargeResult.CHANGECHARGE_NOTAVAILABLE
                        fields[ErrorKey.REASON] = ReasonCode.CHARGE_MAINTENANCE.value()
                        message = getString(R.string.cantChargeOnMaintenance)
                    } else if (VendingConnectedActivity.companion.getCurrentState() is VendingState.BalanceState) {
                        val code =
                            (VendingConnectedActivity.companion.getCurrentState() as VendingState.BalanceState).balanceInfo.result
                        // Only balance result 1 maps to re-authentication; any other result leaves
                        // errorText empty.
                        if (code == 1) {
                            error = ChargeResult.CHANGECHARGE_NOTAVAILABLE
                            fields[ErrorKey.REASON] = ReasonCode.WALLET_CERTIFICATION.value()
                            message = getString(R.string.cashReauthenticationRequired)
                        }
                    }
                }
            }
        } else {
            // With the controller not ready, a message is produced only for walletStatus 3
            // combined with charge availability or either error code.
            if ((VmApp.getInstance().walletStatus == 3
                        && (isOtsuriChargAvailable || maintenance || isVmInputStop))
            ) {
                error = ChargeResult.CHANGECHARGE_NOTAVAILABLE
                fields[ErrorKey.REASON] = ReasonCode.VM_INCOMPATIBLE.value()
                message = getString(R.string.notSupportVM)
            }
        }
        errorText = message
        // Analytics is logged only for a non-empty message; fields keeps insertion order and holds
        // the single reason or error-API entry of the chosen path.
        if (errorText.length > 0 && error != null) {
            AnalyticsTracker.logChargeResult(this, error, fields)
        }
    }

    fun setupPaymentPopup() {
        // Binds tabBinding only when the current layout contains payment_popup; otherwise
        // tabBinding keeps its earlier value.
        val mPaymentPopup = findViewById<View>(R.id.payment_popup)
        if (mPaymentPopup != null) {
            tabBinding = ChargeStatusBinding.bind(mPaymentPopup)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VmApp.getInstance().maintenance = false

        sdkManager = VendingMachineController.getInstance()
        // VM builds the charge screen and waits for the controller callback; every other machine
        // type gets the CVM layout.
        if (sdkManager.vmType === VendingMachineController.MachineType.VM) {
            setContentView(this.activityCashBinding.root)

            val mConnectingView = findViewById<View>(R.id.footer_buttons)
            if (mConnectingView != null) {
                connectedBinding = ProgressBinding.bind(mConnectingView)
            }
            setupPaymentPopup()
            this.setupConnectedHeaderPass(ConnectedTabItemView.TabMode.CASH)
            setupTabHeaderSafe(ConnectedTabItemView.TabMode.CASH)
            val headerImage = findViewById<ImageView>(R.id.image_header)!!
            headerImage.contentDescription = "" + getString(R.string.headerDescription)+ getString(R.string.cashHeaderDescription)
            val titleVending = findViewById<TextView>(R.id.title_vending)!!
            titleVending.contentDescription = "" + getString(R.string.headerDescription) + getString(R.string.strVendingConnectedTitle)

            // Registered after the views are bound, because the callback redraws through
            // activityCashBinding.
            VendingMachineController.getInstance().setResultCallback(connectionListener)
            // The spinner starts visible until updateChargeView decides otherwise, on resume or on
            // a callback result.
            activityCashBinding.progress.visibility = View.VISIBLE
            ImageLoader.load(activityCashBinding.progress, R.drawable.purchase_loading)
        } else {
            // CVM
            setContentView(this.activityCvmCashBinding.root)
            adjustLayoutForDisplayRatio()
            setupPaymentPopup()
            this.setupConnectedHeader()
            setupTabHeaderViews(ConnectedTabItemView.TabMode.CASH)
            resizeConnectImage()
            activityCvmCashBinding.connectImage.contentDescription= ("" + getString(R.string.descriptionAvailablePurchase)
                    + getString(R.string.descriptionImage))
        }
        // Runs for both machine types; the banner is always written into activityCvmCashBinding.
        requestBanner()
    }


    override fun onDisConnect() {
        super.onDisConnect()
        errorText = ""
    }

    override fun onDestroy() {
        // The identity check leaves alone any callback registered since by another screen; for a
        // CVM screen this callback was never registered, so nothing is cleared.
        if (sdkManager.resultCallback === connectionListener) {
            sdkManager.setResultCallback(null)
        }
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        val currentMachine = VendingMachineController.getInstance()

        if (currentMachine.isPaymentCompleted()) {
            currentMachine.showMaxTicketDialog()
        }

        if (currentMachine.vmType === VendingMachineController.MachineType.VM) {
            // The VM screen redraws on resume, then picks one of four screen titles from the
            // delivery-ready and all-brands-unsupported flags and passes it to attachDataStore.
            updateChargeView()
            val title: String = if (VendingConnectedActivity.companion.isDeliveryReady()
                && VendingMachineController.getInstance().allMoneyBrandsUnsupported()
            ) {
                "現金利用購買（おつりチャージ）"
            } else if (VendingConnectedActivity.companion.isDeliveryReady()
                && !VendingMachineController.getInstance().allMoneyBrandsUnsupported()
            ) {
                "現金・IC利用購買（おつりチャージ）"
            } else if (!VendingConnectedActivity.companion.isDeliveryReady()
                && VendingMachineController.getInstance().allMoneyBrandsUnsupported()
            ) {
                "現金利用購買"
            } else "現金・IC利用購買"
            VmApp.getInstance().attachDataStore(
                this,
                title
            )
        }
        PaymentReporter.report("ProductList", this)
        if (currentMachine.vmType === VendingMachineController.MachineType.CVM) {
            VmApp.getInstance().attachDataStore(
                this, "現金・IC利用購買案内画面(CVM)"
            )
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // autoOpen is cleared after the first focused window so later focus changes do not reopen
        // the tab selection.
        if (hasFocus && autoOpen) {
            showTabSelection(this, ConnectedTabItemView.TabMode.CASH)
            VmApp.getInstance().autoSelectedSettlement = ConnectedTabItemView.TabMode.CASH.id
            autoOpen = false
        }
    }
    fun playChargeAnimation() {
        val animationView: LottieAnimationView = this@VendingCashActivity.activityCashBinding.lottieAnimation
        // The asset depends only on whether every money brand is unsupported; each base name is
        // passed through getLanguageJSONFile, and playback restarts on every charge-view redraw.
        if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
            animationView.setAnimation(getLanguageJSONFile("change_charge_h_a_v2"))

        } else {
            animationView.setAnimation(getLanguageJSONFile("changecharge_animation"))
        }
        animationView.playAnimation()

    }

    fun adjustLayoutForDisplayRatio() {
        try {
            val displayRatio: Double = DpUtil.getDisplayRatio(this)
            Logger.log("displayRatio$displayRatio")
            // Only displays whose ratio from DpUtil exceeds 0.602 get tighter spacing: 5 dp title
            // margin, 10 dp update and QR margins, 17 dp content padding; 0.56 leaves the layout
            // as inflated.
            if (displayRatio > 0.602) {
                // 縦幅が短い端末のレイアウト変更
                val smallMarginMobile: Int = DpUtil.dpToPx(5f).toInt()
                val mediumMarginMobile: Int = DpUtil.dpToPx(10f).toInt()
                val largeMarginMobile: Int = DpUtil.dpToPx(17f).toInt()
                activityCvmCashBinding.contentLayout.setPadding(0, largeMarginMobile, 0, largeMarginMobile)
                val titleParams = activityCvmCashBinding.titleView.layoutParams as ViewGroup.MarginLayoutParams
                titleParams.bottomMargin = smallMarginMobile
                activityCvmCashBinding.titleView.layoutParams = titleParams
                val updateParams = activityCvmCashBinding.updateView.layoutParams as ViewGroup.MarginLayoutParams
                updateParams.bottomMargin = mediumMarginMobile
                activityCvmCashBinding.updateView.layoutParams = updateParams
                val qrParams = activityCvmCashBinding.qrView.layoutParams as ViewGroup.MarginLayoutParams
                qrParams.bottomMargin = mediumMarginMobile
                activityCvmCashBinding.qrView.layoutParams = qrParams
            }
        } catch (e: Exception) {
            // Any failure, including a layout-params cast, is logged, and views not yet adjusted
            // keep their inflated spacing.
            Logger.log("縦幅が短い端末の場合CVM自販機現金購買画面のレイアウト変更中に例外：$e")
        }
    }

    private fun applyBannerJson(jsonString: String?) {

        if (TextUtils.isEmpty(jsonString)) {
            activityCvmCashBinding.bannerImage.visibility = View.GONE
            return
        }

        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val x = size.x.toFloat()
        val imageLayoutParams = activityCvmCashBinding.bannerImage.layoutParams
        val gson: Gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .serializeNulls()
            .setPrettyPrinting()
            .setVersion(1.0)
            .create()
        // A parse error is logged and hides the banner; the resulting null skips the let block, so
        // the banner stays hidden.
        val bannerVO: VendingCashBannerVO? = try {
            gson.fromJson(
                jsonString,
                VendingCashBannerVO::class.java
            )
        } catch (ex: Throwable) {
            Logger.log("Json exception while parse olympic json " )
            activityCvmCashBinding.bannerImage.visibility = View.GONE
            null
        }
        // The height is set to one fifth of the screen width before the outcome is known, e.g. 216
        // px on a 1080 px wide screen.
        imageLayoutParams.height = (x / 5).toInt()
        bannerVO?.let {
            if (it.displayType == 1) {
                activityCvmCashBinding.bannerImage.visibility = View.VISIBLE
                val requestOptions = RequestOptions()
                val imgUrl = it.imageUrl
                // Only displayType 1 reaches here; Random.nextInt(0, size) excludes size, so each
                // URL is equally likely, and an empty list passes an empty string instead.
                // ImageLoadListener hides the banner if loading fails.
                ImageLoader.load(
                    activityCvmCashBinding.bannerImage,
                    requestOptions,
                    if (imgUrl.size > 0) imgUrl[Random.nextInt(
                        0,
                        imgUrl.size
                    )] else "",
                    ImageLoadListener(this),
                    this,
                    VmApp.getAppContext()
                )
            } else activityCvmCashBinding.bannerImage.visibility = View.GONE
        }
    }

    private fun hideBanner() {
        activityCvmCashBinding.bannerImage.visibility = View.GONE
    }
}
