/*
 * Base activity for the screens shown while the phone is connected to a vending machine. Each
 * resume checks the connection through the VendingMachineController singleton, then builds either
 * the machine header (status warning icon, ticket badge and expiry icon, change-payment button) or
 * the cash screen's pay and ticket buttons. Button taps record analytics and go through the
 * companion's navigate helpers, which start the next screen and finish this one. Back, close and
 * arrow taps all open the same exit dialog, and its first button resets the purchase.
 * connectedBinding and tabBinding must be assigned, and setupTabHeaderViews or setupTabHeaderSafe
 * called, before the header, tab overlay and progress timer code has any visible effect.
 */
package jp.co.galrevik.vmapp.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zaltador.cokeon.R

import java.text.ParseException
import java.text.SimpleDateFormat

import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.cash.CertificationNumberInputActivity
import jp.co.galrevik.vmapp.ui.cash.CheckCertificationNumberActivity
import jp.co.galrevik.vmapp.ui.cash.VendingCashActivity
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedHeaderView
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabHeaderView
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView.TabMode
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ProgressTimerView
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity
import jp.co.galrevik.vmapp.ui.vm.ConfirmChargeAmountActivity
import jp.co.galrevik.vmapp.ui.vm.VendingChargeActivity

import unnamed.ActivityCashBinding
import unnamed.ActivityCvmCashBinding
import unnamed.AccessibilityHelper
import unnamed.BaseDialogFragment3
import unnamed.ChargeStatusBinding
import unnamed.DialogFactory
import unnamed.AnalyticsEvent
import unnamed.ImageLoader
import unnamed.Logger2
import unnamed.PassExchangeManager
import unnamed.OptionalUpdateDialog
import unnamed.PayAuthorizeManager
import unnamed.PayMethodDialogFragment
import unnamed.ProgressBinding
import unnamed.StatusBarHelper
import unnamed.TabModeUtil
import unnamed.TicketDialogFragment
import unnamed.TicketInfo
import unnamed.TicketNavigator
import unnamed.TicketStore
import unnamed.VendingMachineController
import unnamed.VibrateUtil
import unnamed.WaitDialogFragment
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Subclasses share purchase state through VendingMachineController and VmApp rather than through
 * fields of this class, so every screen reads the same connection, ticket and authorization data.
 */
abstract class BaseVendingActivity : BaseActivity() {

    /**
     * Both bindings are inflated in onCreate but not set as content here; setupCashButtons and
     * loadProductImage only use activityCvmCashBinding.
     */
    lateinit var activityCvmCashBinding: ActivityCvmCashBinding
    lateinit var activityCashBinding: ActivityCashBinding

    /**
     * Nullable header binding; every use goes through safe calls, so while it is null the header,
     * badge and status updates silently do nothing.
     */
    var connectedBinding: ProgressBinding? = null

    /**
     * Overlay binding used by showTabSelection; the method does nothing while this is null.
     */
    var tabBinding: ChargeStatusBinding? = null

    /**
     * Icon handed to the payment sheet each time showPaymentSheet opens it.
     */
    var icon: Drawable? = null

    /**
     * Created fresh in setupVmHeader on each resume; until then showPaymentSheet does nothing.
     */
    var paymentSheet: PayMethodDialogFragment? = null

    /**
     * Found by setupTabHeaderViews or setupTabHeaderSafe; stays null on layouts without the timer
     * view, which turns the timer calls into no-ops.
     */
    var progressTimer: ProgressTimerView? = null
    var progressTimerBackground: FrameLayout? = null

    /**
     * Accessing this before setupTabHeaderViews or setupTabHeaderSafe has found the view throws
     * UninitializedPropertyAccessException.
     */
    lateinit var connectedTabHeaderView: ConnectedTabHeaderView

    /**
     * Read from the incoming intent and passed on unchanged by startChargeActivity.
     */
    var autoOpen = false

    /**
     * Inflates the bindings, turns off the open transition and reads the autoOpen extra, which
     * defaults to false when absent.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.info("onCreate__${localClassName}")

        activityCashBinding = ActivityCashBinding.inflate(layoutInflater)
        activityCvmCashBinding = ActivityCvmCashBinding.inflate(layoutInflater)

        // Zero enter and exit animations make the switch between vending screens instant.
        overridePendingTransition(0, 0)

        autoOpen = intent.getBooleanExtra("autoOpen", false)
    }

    /**
     * Back never pops the screen directly; it always asks through the exit dialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * The when branches are checked in order, so a VendingCashActivity connected to a machine of
     * type VM gets the VM header, not the cash buttons. Any other screen type on another machine
     * type gets no setup here.
     */
    override fun onResume() {
        super.onResume()
        val machineController = VendingMachineController.getInstance()
        // A lost connection ends the screen through finishAndBack before any view setup is done.
        if (!machineController.isConnected2) {
            finishAndBack()
        } else {
            when {
                machineController.vmType == VendingMachineController.MachineType.VM -> setupVmHeader()
                this is VendingCashActivity -> setupCashButtons()
            }
        }
    }

    /**
     * Every screen except the product list and the cash screen stops its timer and finishes as
     * soon as it is no longer visible, so returning to it means starting it again.
     */
    override fun onStop() {
        super.onStop()
        if (this !is ProductListActivity && this !is VendingCashActivity) {
            progressTimer?.stop()
            finish()
        }
    }

    /**
     * VendingConnectedActivity builds its own header, so it is skipped. All other screens get a
     * new payment sheet, the disconnect button wiring, the tab status and the ticket status, in
     * that order.
     */
    fun setupVmHeader() {
        if (this is VendingConnectedActivity) {
            return
        } else {
            paymentSheet = PayMethodDialogFragment()
            connectedBinding?.disconnectButton?.contentDescription =
                    getString(R.string.buttonDisconnectText)
            connectedBinding?.disconnectButton?.setOnClickListener {
                onCloseButtonClick(this)
            }
            setupTabHeader()
            updateTicketStatus()
        }
    }

    /**
     * 現金画面の場合のボタン表示
     */
    fun setupCashButtons() {
        // Both branches first reset their buttons to inactive with no click listener. That way a
        // button enabled on an earlier resume is switched off when its conditions no longer hold.
        val vmController = VendingMachineController.getInstance()
        activityCvmCashBinding.footerCloseButton.let {
            it.setTitle(getString(R.string.strVendingConnectedCloseBtn))
            it.setLeftIcon(R.mipmap.btn_cut)
            it.contentDescription = getString(R.string.strVendingConnectedCloseBtn)
            it.setOnclick { onCloseHeaderClick(this) }
        }

        activityCvmCashBinding.purchaseImage.run {
            contentDescription = getString(R.string.descriptionAvailablePurchase) + getString(R.string.descriptionImage)
        }
        // With money brands supported, the pay and ticket buttons are both shown. Otherwise only
        // the single use-ticket button is shown.
        if (PayAuthorizeManager.isMoneyBrandSupported) {
            activityCvmCashBinding.run {
                payLayout.visibility = View.VISIBLE
                ticketLayout.visibility = View.INVISIBLE
                payButton.visibility = View.VISIBLE
                payButton.isActivated = false
                payTouchLayout.setOnClickListener(null)
                ticketButton.visibility = View.VISIBLE
                ticketButton.isActivated = false
                ticketTouchLayout.setOnClickListener(null)
            }

            // Pay becomes active only when all four conditions hold: authorization is
            // AUTHORIZE_OK, a ticket is found, the machine supports digital tickets and no
            // purchase is in progress. If any one fails, the balloon behind the payment image
            // switches to the error image.
            if ((PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_OK == VmApp.getInstance().authorizeStatus) &&
                    (vmController.findTicket() != null) && vmController.capability.isDigitalTicket &&
                    !vmController.isInPurchaseFlow) {
                activityCvmCashBinding.payButton.isActivated = true
                activityCvmCashBinding.payTouchLayout.setOnClickListener { onPayClick(vmController) }
            } else {
                // The !! throws a NullPointerException if the current layout has no
                // paymentImageBack view.
                val payImageBack = findViewById<ImageView>(R.id.paymentImageBack)!!
                payImageBack.setImageResource(R.mipmap.hukidashi_error)
            }

            if (vmController.hasProducts && vmController.capability.isDigitalTicket && !vmController.isInPurchaseFlow) {
                activityCvmCashBinding.ticketButton.isActivated = true
                activityCvmCashBinding.ticketTouchLayout.setOnClickListener { onTicketClick(vmController) }
            }

            // Accessibility text is built from the activated state set above. Inactive buttons get
            // the invalid suffix appended, for example tab, method and button text followed by the
            // invalid text.
            activityCvmCashBinding.ticketButton.contentDescription = if (activityCvmCashBinding.ticketButton.isActivated) {
                getString(R.string.tabTicket) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton)
            } else {
                getString(R.string.tabTicket) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton) + getString(R.string.descriptioninvalid)
            }

            activityCvmCashBinding.payButton.contentDescription = if (activityCvmCashBinding.payButton.isActivated) {
                getString(R.string.tabPay) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton)
            } else {
                getString(R.string.tabPay) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton) + getString(R.string.descriptioninvalid)
            }
        } else {
            activityCvmCashBinding.run {
                payLayout.visibility = View.INVISIBLE
                ticketLayout.visibility = View.VISIBLE
                useTicketButton.isActivated = false
                useTicketTouchLayout.setOnClickListener(null)
            }
            if (vmController.hasProducts && vmController.capability.isDigitalTicket && !vmController.isInPurchaseFlow) {
                activityCvmCashBinding.useTicketButton.isActivated = true
                activityCvmCashBinding.useTicketTouchLayout.setOnClickListener { onUseTicketClick(vmController) }
            }
            activityCvmCashBinding.useTicketButton.contentDescription = if(activityCvmCashBinding.useTicketButton.isActivated) {
                getString(R.string.descriptionUseDrinkTicket) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton)
            } else {
                getString(R.string.descriptionUseDrinkTicket) + getString(R.string.descriptionPaymentMethod) + getString(R.string.descriptionButton) + getString(R.string.descriptioninvalid)
            }
        }
        // The payment brand image is only loaded once the controller is ready and a product is
        // selected. Otherwise the image keeps whatever it showed before.
        if (vmController.isReady3 && vmController.isProductSelected) {
            loadProductImage()
        }
    }

    private fun onCloseButtonClick(activity: BaseVendingActivity) {
        activity.showExitDialog()
    }

    /**
     * Marks the charge as a non-ticket charge before opening the pay product list with autoOpen
     * false, then records the tap in secure data and in analytics.
     */
    private fun onPayClick(vmController: VendingMachineController) {
        vmController.setTicketCharge(false)
        TicketNavigator().openPayProductList(this, false)
        val value = "Pay"
        VmApp.getInstance().updateSecureData("vm-connection-screen-button-tap", value, null)
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_TAP_PAYBUTTON)
    }

    /**
     * Sets ticket charge before navigating. navigateToCokeCard may return without leaving when no
     * valid tickets or no products exist, but the flag, the secure-data update and the event are
     * still recorded.
     */
    private fun onTicketClick(vmController: VendingMachineController) {
        vmController.setTicketCharge(true)
        navigateToCokeCard(this)
        val value = "ticket"
        VmApp.getInstance().updateSecureData("vm-connection-screen-button-tap", value, null)
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_TAP_TICKETBUTTON)
    }

    /**
     * Same steps as onTicketClick; wired to the use-ticket button shown when money brands are not
     * supported.
     */
    private fun onUseTicketClick(vmController: VendingMachineController) {
        vmController.setTicketCharge(true)
        navigateToCokeCard(this)
        val value = "ticket"
        VmApp.getInstance().updateSecureData("vm-connection-screen-button-tap", value, null)
        AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_TAP_TICKETBUTTON)
    }

    private fun onCloseHeaderClick(activity: BaseVendingActivity) {
        activity.showExitDialog()
    }

    /**
     * Refreshes the warning icon first, then labels the change button according to the screen
     * type.
     */
    fun setupTabHeader() {
        updateTabStatus(ConnectedTabHeaderView.checkPayStatus(), ConnectedTabHeaderView.checkPassStatus())

        // Outside the charge, confirm and certification screens, the label depends on isReady2. On
        // those four screens the button shows the bottle icon and the go-to-product-list text
        // instead.
        if (this !is VendingChargeActivity && this !is ConfirmChargeAmountActivity && this !is CheckCertificationNumberActivity && this !is CertificationNumberInputActivity) {
            if (VendingMachineController.getInstance().isReady2) {
                connectedBinding?.changeText?.text = getString(R.string.btnPayTypeChange)
            } else {
                connectedBinding?.changeText?.text = getString(R.string.buttonChangeText)
            }
        } else {
            connectedBinding?.changeIcon?.setImageResource(R.drawable.button_bottle_icon)
            connectedBinding?.changeText?.text = getString(R.string.btnPayTypeChangeGoProductList)
        }

        // The certification icon is only ever made visible here and never hidden, so it relies on
        // the layout's default for other screens.
        if (this is CheckCertificationNumberActivity || this is CertificationNumberInputActivity) {
            connectedBinding?.certificationIcon?.visibility = View.VISIBLE
        }

        // The accessibility text copies whichever label was chosen just above.
        connectedBinding?.changeContainer?.contentDescription =
                connectedBinding?.changeText?.text
        connectedBinding?.changeContainer?.setOnClickListener {
            onChangePaymentClick(this)
        }
    }

    /**
     * Both when expressions have no else branch, so each value of the two enums must map to a tip
     * state. The icon shows if either side is WARNING; for example, pay OK with pass
     * NG_PASS_AUTHORIZEING makes it VISIBLE. The method returns this so calls can be chained.
     */
    fun updateTabStatus(
            payStatus: ConnectedTabHeaderView.PayStatus,
            passStatus: ConnectedTabHeaderView.PassStatus
    ): BaseVendingActivity {
        val passStatusIcon = when (passStatus) {
            ConnectedTabHeaderView.PassStatus.NG_PAY_NOT_SUPPORT,
            ConnectedTabHeaderView.PassStatus.NG_PASS_API_FAILED,
            ConnectedTabHeaderView.PassStatus.NG_PASS_NO_CONTRACT,
            ConnectedTabHeaderView.PassStatus.NG_PASS_UNAVAILABLE_DEVICE,
            ConnectedTabHeaderView.PassStatus.NG_PASS_AMOUNT_UNAVAILABLE,
            ConnectedTabHeaderView.PassStatus.NG_PASS_NO_SUBSCRIPTION_TICKET,
            ConnectedTabHeaderView.PassStatus.NG_PASS_CONTRACT_STATUS_UNDEFINED,
            ConnectedTabHeaderView.PassStatus.OK,
            ConnectedTabHeaderView.PassStatus.NG_NO_PRODUCTS -> ConnectedTabItemView.TipState.NONE
            ConnectedTabHeaderView.PassStatus.NG_PASS_API_MAINTENACNE,
            ConnectedTabHeaderView.PassStatus.NG_PASS_AUTHORIZEING -> ConnectedTabItemView.TipState.WARNING
        }
        val payStatusIcon = when (payStatus) {
            ConnectedTabHeaderView.PayStatus.NG_PAY_NOT_SUPPORT,
            ConnectedTabHeaderView.PayStatus.NG_PAY_NEED_LOGIN,
            ConnectedTabHeaderView.PayStatus.OK,
            ConnectedTabHeaderView.PayStatus.NG_NO_PRODUCTS -> ConnectedTabItemView.TipState.NONE
            ConnectedTabHeaderView.PayStatus.NG_PAY_API_FAILED,
            ConnectedTabHeaderView.PayStatus.NG_PAY_UNAVAILABLE_DEVICE,
            ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZE_FAILED,
            ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZING,
            ConnectedTabHeaderView.PayStatus.NG_PAY_INVALID_KEY,
            ConnectedTabHeaderView.PayStatus.MAINTENANCE,
            ConnectedTabHeaderView.PayStatus.NG_PAY_NO_TICKET -> ConnectedTabItemView.TipState.WARNING
        }

        // Only GONE or VISIBLE are used, so the header reflows when the icon disappears.
        connectedBinding?.payStatusIcon?.visibility = if (payStatusIcon == ConnectedTabItemView.TipState.WARNING ||
                passStatusIcon == ConnectedTabItemView.TipState.WARNING)
            View.VISIBLE
        else
            View.GONE
        return this
    }

    /**
     * チケット情報の更新
     */
    fun updateTicketStatus() {
        // Set to true once any ticket is within the expiry window. It is never reset inside the
        // loop, so one near-expiry ticket is enough.
        var testFlg = false
        val vmController = VendingMachineController.getInstance()
        val list = vmController.userTicketList
        // Tickets of category 3 are left out of the count, the badge and the expiry check.
        val items = list.filter { it.category != 3 }
        val ticketList = ArrayList(items)

        // An error or an active scan takes priority over the ticket list: badge and expiry icon
        // hide, the container stays visible, and a tap shows only the timed wait dialog.
        val error = vmController.error
        val scanEnabled = vmController.isScanEnabled
        if (error != null || scanEnabled) {
            connectedBinding?.ticketBadge?.visibility = View.GONE
            connectedBinding?.ticketExpiryIcon?.visibility = View.GONE
            connectedBinding?.ticketContainer?.visibility = View.VISIBLE
            connectedBinding?.ticketContainer?.setOnClickListener {
                onTicketInfoClick(this)
            }
            if (this is CheckCertificationNumberActivity || this is CertificationNumberInputActivity) {
                connectedBinding?.backIcon?.visibility = View.VISIBLE
            }
        } else {
            // With no countable tickets the container is made INVISIBLE rather than GONE, so it
            // keeps its space in the layout. Its click listener from an earlier call is left in
            // place.
            if (ticketList.isEmpty()) {
                connectedBinding?.run {
                    ticketContainer.visibility = View.INVISIBLE
                    ticketCount.visibility = View.INVISIBLE
                    ticketHint.visibility = View.INVISIBLE
                    ticketExpiryIcon.visibility = View.INVISIBLE
                }
            } else {
                connectedBinding?.ticketBadge?.visibility = View.VISIBLE
                updateTicketBadge(ticketList.size)
                // 1つでも期限切れが近かったら表示。日付で比較。
                for (ticket in ticketList) {
                    // A missing expiration date maps to -1 and a parse failure also yields -1, so
                    // neither counts as near expiry. The range 0..7 includes today (0) and seven
                    // days ahead. For example, 5 days left sets the flag, while 8 days or an
                    // already expired ticket (negative) does not.
                    val expirationDate = ticket.expirationDatetime?.let { daysUntilExpiration(it) } ?: -1
                    if (expirationDate in 0..7) {
                        testFlg = true
                    }
                }
                connectedBinding?.ticketExpiryIcon?.visibility = if (testFlg) View.VISIBLE else View.GONE

                // When the flag is set the expiry message replaces the count text. Otherwise the
                // count, for example 3, is formatted into the number description.
                connectedBinding?.ticketContainer?.contentDescription = if (testFlg) {
                    getString(R.string.buttonTicketExpirationDescription)
                } else {
                    String.format(getString(R.string.buttonTicketNumberDescription), ticketList.size.toString())
                }
                connectedBinding?.ticketContainer?.visibility = View.VISIBLE

                connectedBinding?.ticketContainer?.setOnClickListener {
                    onTicketListClick(this, vmController)
                }
                if (this is CheckCertificationNumberActivity || this is CertificationNumberInputActivity) {
                    connectedBinding?.backIcon?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * On the certification screens the tap is ignored. Elsewhere a wait dialog appears and is
     * dismissed 2000 ms later by a main-looper handler, whatever else happens meanwhile.
     */
    protected fun onTicketInfoClick(activity: BaseVendingActivity) {
        if (this is CheckCertificationNumberActivity || this is CertificationNumberInputActivity) {
            /* 何もしない */
        } else {
            val waitDialogFragment = WaitDialogFragment.create()
            waitDialogFragment.show(activity.fragmentManager, "javaClass")
            AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_TICKET)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                dismissDialog(waitDialogFragment)
            }, 2000)
        }
    }

    private fun dismissDialog(waitDialogFragment: WaitDialogFragment) {
        waitDialogFragment.dismiss()
    }

    /**
     * On screens other than the certification ones, a tap marks the charge as a ticket charge
     * before opening the ticket dialog.
     */
    protected fun onTicketListClick(activity: BaseVendingActivity,
                                    vmController: VendingMachineController) {
        if (this is CheckCertificationNumberActivity || this is CertificationNumberInputActivity) {
            /* 何もしない */
        } else {
            vmController.setTicketCharge(true)
            TicketDialogFragment.companion.create().show(activity.fragmentManager, "javaClass")
            AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_TICKET)
        }
    }

    /**
     * 期限切れまでの日数算出
     * @param dayStr 期限切れの日付(yyyy/MM/dd)
     */
    fun daysUntilExpiration(dayStr: String): Int {
        // Both dates are parsed from the same yyyy/MM/dd format. Formatting the current time and
        // parsing it back drops the time of day, so the difference is a whole number of days. For
        // example, an expiry three days after today gives 3 × 86,400,000 ms ÷ 86,400,000 = 3, and
        // yesterday gives -1. Integer division truncates. A ParseException returns -1, because the
        // finally block returns whatever day holds.
        var day = 0
        try {
            //期限切れの日付
            val expirationDate = dateFormat.parse(dayStr)

            //現在の日付
            val format = dateFormat.format(java.util.Date())
            val nowDate = dateFormat.parse(format)

            //いまから有効期限までの日数
            day = ((expirationDate.time - nowDate.time) / (1000 * 60 * 60 * 24)).toInt()
            Logger2.debug("expirationDate:" + dateFormat.format(expirationDate))
            Logger2.debug("nowDate:" + dateFormat.format(nowDate))
            Logger2.debug("day:$day")
        } catch (pe: ParseException) {
            day = -1
        } finally {
            return day
        }
    }

    /**
     * Zero or negative counts hide the badge. A count from 1 to 9 loads the drawable looked up by
     * name; for example, 4 becomes badge_ticket_number_4. Any count of 10 or more uses the 9plus
     * drawable.
     */
    fun updateTicketBadge(quantity: Int) {
        if (quantity <= 0) {
            connectedBinding?.ticketBadge?.visibility = View.GONE
        } else if (quantity in 1..9) {
            val resource = "badge_ticket_number_$quantity"
            val resourceId = resources.getIdentifier(resource, "drawable", packageName)
            connectedBinding?.ticketBadge?.setImageResource(resourceId)
        } else {
            connectedBinding?.ticketBadge?.setImageDrawable(resources.getDrawable(R.drawable.badge_ticket_number_9plus))
        }
    }

    /**
     * Uses the Japanese locale and the device's default time zone, both for parsing expiry strings
     * and for today's date.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", java.util.Locale.JAPAN)

    /**
     * On the charge and confirm screens the button returns to purchasing in the mode carried by
     * the tabMode extra. On the certification screens it does nothing. Everywhere else it opens
     * the payment sheet.
     */
    private fun onChangePaymentClick(activity: BaseVendingActivity) {
        if (activity is VendingChargeActivity || activity is ConfirmChargeAmountActivity) {
            AnalyticsTracker.trackEvent(activity, AnalyticsEvent.VMCONNECTION_TAP_PURCHASE)

            // TabMode.valueOf throws IllegalArgumentException for a name that is not a TabMode
            // constant. A missing extra leaves tabMode null.
            val tabMode = activity.intent.getStringExtra("tabMode")?.let { TabMode.valueOf(it) }

            val nextIntent: Intent
            if (tabMode == TabMode.CASH) {
                nextIntent = Intent(activity, VendingCashActivity::class.java)
            } else if(TabModeUtil.isFastMode(tabMode)) {
                VendingMachineController.getInstance().startPurchase(1)
                return
            } else {
                nextIntent = Intent(activity, ProductListActivity::class.java)
            }

            // All extras of the current intent, including tabMode and ticket ids, are copied to
            // the next screen before this one finishes.
            nextIntent.putExtras(activity.intent)
            activity.startActivity(nextIntent)
            activity.finish()
        } else if(activity is CheckCertificationNumberActivity || activity is CertificationNumberInputActivity) {
            //nothing todo
        } else {
            activity.showPaymentSheet()
            AnalyticsTracker.trackEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_TAP_CHANGEPAYMENTBUTTON)
        }
    }

    /**
     * Does nothing; used as a click listener so taps on the selection overlay are consumed instead
     * of reaching the views beneath it.
     */
    private fun ignoreClick(view: View) {}

    /**
     * Runs only when focus is gained and the controller's progressBarHidden flag is set; both
     * timer views are shown again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && VendingMachineController.getInstance().progressBarHidden) {
            progressTimer?.visibility = View.VISIBLE
            progressTimerBackground?.visibility = View.VISIBLE
            // The shared resetTimer flag makes the next focused screen restart the timer from now
            // (System.currentTimeMillis). It also stores that time in the controller as the
            // elapsed mark, then clears the flag so later focus changes do not restart it again.
            // Without the flag, the timer resumes from the controller's startTime.
            if (resetTimer) {
                val elapsedRealtime = System.currentTimeMillis()
                val controller = VendingMachineController.getInstance()
                controller.setElapsedMark(elapsedRealtime)

                progressTimer?.let {
                    it.reset()
                    it.start(elapsedRealtime)
                }
                resetTimer = false
            } else {
                progressTimer?.start(VendingMachineController.getInstance().startTime)
            }
        }
    }

    /**
     * Plays a 500 ms fade in, a 3000 ms hold at full opacity and a 500 ms fade out, 4000 ms in
     * total. The listener makes the view VISIBLE at the start and GONE at the end.
     */
    fun fadeInOut(view: View) {
        val alphaIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).apply {
            duration = 500
        }
        val alphaStay = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f).apply {
            duration = 3000
        }
        val alphaOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f).apply {
            duration = 500
        }
        AnimatorSet().apply {
            playSequentially(alphaIn, alphaStay, alphaOut)
            addListener(ViewFadeListener(view))
            start()
        }
    }

    /**
     * A disconnect reported while on any of these screens ends them the same way a failed
     * connection check in onResume does.
     */
    override fun onDisConnect() {
        finishAndBack()
    }

    /**
     * Only button index 0 acts: it clears the purchase state, re-enables BLE and asks the
     * controller to check readiness again. Any other index closes the dialog with no change.
     */
    private fun onDisconnectConfirmed(dialogFragment: BaseDialogFragment3?, index: Int) {
        when (index) {
            0 -> {
                VmApp.getInstance().clearPurchaseState()
                VendingMachineController.getInstance().bleEnabled = true
                VendingMachineController.getInstance().checkReadiness()
            }
        }
    }

    /**
     * These overrides are empty, so news, connected-screen, must-buy, expiry-reminder and
     * dormant-user dialogs are not shown from these screens.
     */
    override fun showVmNewsDialogFragment(newsId: String) {}
    override fun showVendingConnectedActivity() {
    }

    /**
     * The update dialog is not shown here; it is only stored in VmApp.adjustHelper.
     */
    override fun showOptionalUpdateDialogFragmentIfExists(fragment: OptionalUpdateDialog) {
        VmApp.getInstance().adjustHelper = fragment
    }

    override fun dismissMustBuyDialogAndShowNewOneIfNecessary() {}

    override fun showVmTicketExpirationReminderDialogFragment(message: String) {}
    override fun showVmDormantUserDialogFragment(message: String) {
    }

    /**
     * Each !! lookup throws a NullPointerException if the layout lacks that view. The title is set
     * both through the header API and directly on the text view. The arrow is hidden, but its
     * listener still leads to the exit dialog.
     */
    open fun setupConnectedHeader() {
        StatusBarHelper.setColor(this, "#00c0ff")
        val header = findViewById<ConnectedHeaderView>(R.id.connected_header)!!
        header.setHeaderTitle(getString(R.string.titleVendingConnected))
        val connectText = header.findViewById<TextView>(R.id.text_header)!!
        connectText.text = getString(R.string.titleVendingConnected)

        val connectHeader = header.findViewById<ConstraintLayout>(R.id.root)!!
        connectHeader.setBackgroundColor(getColor(R.color.cvm_header))

        header.setArrowVisibility(View.GONE)
        header.setConnectedHeaderListener {
            onArrowClick(this)
        }
    }

    /**
     * 画面表示用にTab View を初期化
     *
     * @param tabMode 現在選択されているタブ
     */
    fun setupTabHeaderViews(tabMode: TabMode) {
        // Unlike setupTabHeaderSafe, this requires the tab header to exist and throws otherwise.
        // Tab taps go to an empty listener, so they change nothing here.
        connectedTabHeaderView = findViewById<ConnectedTabHeaderView>(R.id.connected_tab_header)!!
        progressTimer = findViewById(R.id.progress_timer)
        progressTimerBackground = findViewById(R.id.progress_timer_background)
        // When the countdown ends, both timer views are made INVISIBLE.
        progressTimer?.setOnEndListener {
            hideProgressTimer(this)
        }
        connectedTabHeaderView.update(this, tabMode, object : ConnectedTabHeaderView.TabClickListener {
            override fun onTabClick(itemConfig: ConnectedTabItemView.ItemConfig, isChanged: Boolean) {
            }
        })
    }

    private fun onArrowClick(activity: BaseVendingActivity) {
        Logger2.debug("click arrow")
        activity.showExitDialog()
    }

    private fun hideProgressTimer(activity: BaseVendingActivity) {
        activity.progressTimerBackground?.visibility = View.INVISIBLE
        activity.progressTimer?.visibility = View.INVISIBLE
    }

    /**
     * Same !! rule as setupConnectedHeader. The status bar is white, the header image follows the
     * tab mode, and the hidden arrow still opens the exit dialog.
     */
    open fun setupConnectedHeaderPass(tabMode: TabMode) {
        val header = findViewById<ConnectedHeaderView>(R.id.connected_header)!!
        StatusBarHelper.setColor(this, "#ffffff")
        header.setHeaderImage(tabMode)
        header.setArrowVisibility(View.GONE)
        header.setConnectedHeaderListener {
            onArrowClickPass(this)
        }
    }

    private fun onArrowClickPass(activity: BaseVendingActivity) {
        Logger2.debug("click arrow")
        activity.showExitDialog()
    }

    /**
     * Tolerates a layout without the tab header. In that case connectedTabHeaderView stays
     * uninitialized unless it was set earlier, while the timer views are still looked up.
     */
    fun setupTabHeaderSafe(tabMode: TabMode) {
        val tabHeaderView = findViewById<ConnectedTabHeaderView?>(R.id.connected_tab_header)
        if (tabHeaderView != null) {
            this.connectedTabHeaderView = tabHeaderView
            this.connectedTabHeaderView.update(this,
                    tabMode, object : ConnectedTabHeaderView.TabClickListener {
                override fun onTabClick(itemConfig: ConnectedTabItemView.ItemConfig, isChanged: Boolean) {
                }
            })
        }
        progressTimer = findViewById(R.id.progress_timer)
        progressTimerBackground = findViewById(R.id.progress_timer_background)
        progressTimer?.setOnEndListener {
            hideProgressTimerTab(this)
        }
    }

    private fun hideProgressTimerTab(activity: BaseVendingActivity) {
        activity.progressTimerBackground?.visibility = View.INVISIBLE
        activity.progressTimer?.visibility = View.INVISIBLE
    }

    /**
     * Every exit path (back, close buttons, header arrows) goes through this dialog; its result is
     * handled by onDisconnectConfirmed.
     */
    fun showExitDialog() {
        val callback = DialogFactory.create(null)
        callback.setResultListener { dialogFragment: BaseDialogFragment3?, buttonIndex: Int ->
            onDisconnectConfirmed(dialogFragment, buttonIndex)
        }
        callback.show(fragmentManager, DialogFactory::class.java.simpleName)
    }

    /**
     * The image is cleared before loading, so an empty URL leaves it blank and the badge
     * untouched. After a load, whether it succeeds or fails, the badge is shown; a failure falls
     * back to the pay icon.
     */
    fun loadProductImage() {
        val image = VmApp.getInstance().authorizeCardTypeImage
        activityCvmCashBinding.paymentImage.setImageBitmap(null)
        val d = object : CustomTarget<Drawable>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                activityCvmCashBinding.paymentImage.setImageResource(R.mipmap.product_exchange_icon_pay)
                activityCvmCashBinding.imageBadge.visibility = View.VISIBLE
            }

            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                activityCvmCashBinding.paymentImage.setImageDrawable(resource)
                activityCvmCashBinding.imageBadge.visibility = View.VISIBLE
            }

            // Nothing is done when the load is cleared, so the last image stays in place.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        }
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.load(d, RequestOptions(),
                image, this, VmApp.getAppContext())
        } else {
            Logger2.info("imageUrlがない場合はそもそもPayを契約していないので何も表示しない")
        }
    }

    /**
     * タブの選択状態を表示する
     *
     * @param activity 画面
     * @param tabMode 選択されたタブ
     */
    fun showTabSelection(activity: BaseActivity, tabMode: TabMode) {
        // Only acts when tabBinding is set. The overlay gets a click listener that swallows taps,
        // the device vibrates, the content for the chosen mode is filled in, and the overlay fades
        // in and out over about 4 s before becoming GONE.
        tabBinding?.let { binding ->
            binding.root.setOnClickListener { ignoreClick(it) }
            VibrateUtil.vibrate(activity, 4, 100L, 1)

            when (tabMode) {
                TabMode.CASH -> {
                    binding.serviceLogo.visibility = View.GONE
                    binding.tabLabel.visibility = View.VISIBLE

                    // In cash mode, the label and spoken text depend on whether the controller
                    // reports every money brand unsupported. Only this branch sends an
                    // accessibility announcement.
                    if (VendingMachineController.getInstance().allMoneyBrandsUnsupported()) {
                        binding.tabLabel.text = VmApp.getAppContext().getString(R.string.tabCashOnly)
                        binding.root.contentDescription = VmApp.getAppContext().getString(R.string.strCashOnlySelectedDescription)
                    } else {
                        binding.tabLabel.text = VmApp.getAppContext().getString(R.string.tabCash)
                        binding.root.contentDescription = VmApp.getAppContext().getString(R.string.strCashSelectedDescription)
                    }

                    binding.selectedLabel.text = VmApp.getAppContext().getString(R.string.strSelected)

                    val accessibilityHelper = AccessibilityHelper()
                    accessibilityHelper.sendAnnouncement(binding.root.contentDescription.toString(), binding.root, activity)
                }
                TabMode.PAY -> {
                    binding.serviceLogo.setImageResource(R.mipmap.connect_pay_service_logo)
                    binding.serviceLogo.visibility = View.VISIBLE
                    binding.tabLabel.visibility = View.GONE
                    binding.selectedLabel.text = VmApp.getAppContext().getString(R.string.strSelected)
                    binding.root.contentDescription = VmApp.getAppContext().getString(R.string.descriptionSelectedPayTab)
                }
                TabMode.PASS -> {
                    binding.serviceLogo.setImageResource(R.mipmap.connect_pass_service_logo)
                    binding.serviceLogo.visibility = View.VISIBLE
                    binding.tabLabel.visibility = View.GONE
                    binding.selectedLabel.text = VmApp.getAppContext().getString(R.string.strSelected)
                    binding.root.contentDescription = VmApp.getAppContext().getString(R.string.descriptionSelectedPassTab)
                }
                TabMode.TICKET -> {
                    binding.serviceLogo.visibility = View.GONE
                    binding.tabLabel.visibility = View.GONE
                    binding.selectedLabel.text = VmApp.getAppContext().getString(R.string.descriptionUseDrinkTicket)+ VmApp.getAppContext().getString(R.string.strSelected)
                    binding.root.contentDescription = VmApp.getAppContext().getString(R.string.descriptionUseDrinkTicket)+ VmApp.getAppContext().getString(R.string.strSelected)
                }
            }

            binding.root.visibility = View.VISIBLE
            fadeInOut(binding.root)
        }
    }

    /**
     * A missing tabMode extra is treated as CASH. The result listener is attached after show, and
     * isOfflineMode is reset to false for every index, including ones not handled below.
     */
    fun showPaymentSheet() {
        val tabMode =
                TabMode.valueOf(intent.getStringExtra("tabMode")
                        ?: "CASH")
        paymentSheet?.let {
            it.setIconDrawable(icon)
            it.setCurrentTab(tabMode)
            it.show(fragmentManager, PayMethodDialogFragment::class.java.simpleName)
            it.setResultListener { _, index ->
                when (index) {
                    // For indices 1 to 3, purchase state is cleared and the screen switches only
                    // when a different mode is chosen; picking the current mode leaves the screen
                    // as it is. Index 4 always clears state and goes to the charge screen.
                    1 -> {
                        if (tabMode != TabMode.PASS) {
                            VmApp.getInstance().clearPurchaseState()
                            navigateToPass(this, true)
                        }
                        VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品一覧")
                    }
                    2 -> {
                        if (tabMode != TabMode.PAY) {
                            VmApp.getInstance().clearPurchaseState()
                            navigateToPay(this, true)
                        }
                        VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品一覧")
                    }
                    3 -> {
                        if (tabMode != TabMode.CASH) {
                            VmApp.getInstance().clearPurchaseState()
                            navigateToCash(this, true)
                        }
                    }
                    4 -> {
                        VmApp.getInstance().clearPurchaseState()
                        AnalyticsTracker.trackEvent(this, AnalyticsEvent.VMCONNECTION_TAP_CASHCHARGE)
                        startChargeActivity(this)
                    }
                }
                VmApp.getInstance().isOfflineMode = false
            }
        }
    }

    /**
     * Only ProductListActivity supplies a tab mode and ticket from its extras; every other screen
     * goes to the charge screen in CASH mode.
     */
    fun startChargeActivity(activity: BaseActivity) {
        var tabMode: TabMode? = null
        var ticket: TicketInfo? = null
        if (this is ProductListActivity) {
            tabMode = intent.getStringExtra("tabMode")?.let { TabMode.valueOf(it) }
            val ticketid = intent.getLongExtra("ProductListActivity.ticketsId", -1L)
            val products = VendingMachineController.getInstance().userTicketList
            // A ticket matches when its type is non-null and its ticketsId equals the extra. If
            // several match, the last one wins. A missing extra (-1) normally matches nothing,
            // leaving ticket null.
            for (i in 0 until products.size) {
                products[i].type?.let {
                    products[i].ticketsId?.let {
                        if (ticketid == it) {
                            ticket = products[i]
                        }
                    }
                }
            }
        }
        val chargeIntent = Intent(activity.applicationContext, VendingChargeActivity::class.java)

        if (tabMode != null) {
            chargeIntent.putExtra("tabMode", tabMode.name)
        } else {
            chargeIntent.putExtra("tabMode", "CASH")
        }

        // In TICKET mode the ticket id and type are passed even when no ticket matched, in which
        // case both extras are null.
        if (tabMode == TabMode.TICKET) {
            chargeIntent.putExtra("ProductListActivity.ticketsId", ticket?.ticketsId)
            chargeIntent.putExtra("ProductListActivity.type", ticket?.type)
        }

        chargeIntent.putExtra("autoOpen", autoOpen)
        activity.startActivity(chargeIntent)
        activity.finish()
        // The purchase is stopped after the charge screen has been started, and only for an
        // authorized PAY flow.
        if (tabMode == TabMode.PAY && VendingMachineController.getInstance().isAuthorized) {
            VendingMachineController.getInstance().stopPurchase()
        }
    }

    companion object {
        /**
         * Shared by every instance: set through setResetTimer and cleared by the first
         * onWindowFocusChanged that uses it.
         */
        private var resetTimer = false

        @JvmStatic
        fun navigateToCash(activity: BaseActivity, autoOpen: Boolean) {
            VmApp.getInstance().setTabItemListener(TabMode.CASH)
            val i = Intent(activity.applicationContext, VendingCashActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("autoOpen", autoOpen)
            activity.startActivity(i)
            VendingMachineController.getInstance().stopPurchase()
            activity.finish()
        }

        /**
         * Returns without navigating or finishing when there are no valid tickets or the machine
         * has no products.
         */
        fun navigateToCokeCard(activity: BaseActivity) {
            if (TicketStore.instance.countValidTickets() <= 0 || !VendingMachineController.getInstance().hasProducts) return
            val i = Intent(activity.applicationContext, CokeCardActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra("isVmConnected", true)
            activity.startActivity(i)
            activity.finish()
        }

        /**
         * Nothing happens, not even finishing the caller, when the pass cannot be exchanged.
         */
        fun navigateToPass(activity: BaseActivity, autoOpen: Boolean) {
            if (!PassExchangeManager.canExchange()) return
            TicketNavigator().openPassProductList(activity, autoOpen)
            activity.finish()
        }

        /**
         * Only navigates when payment is authorized. The caller finishes unless it is the cash
         * screen and PAY is in fast mode, in which case the cash screen stays behind the pay
         * product list.
         */
        fun navigateToPay(activity: BaseActivity, autoOpen: Boolean) {
            if (PayAuthorizeManager.isAuthorizedForPayment) {
                TicketNavigator().openPayProductList(activity, autoOpen)
                if (activity !is VendingCashActivity || !TabModeUtil.isFastMode(TabMode.PAY)) {
                    activity.finish()
                }
            }
        }

        fun setResetTimer(resetTimer: Boolean) {
            this.resetTimer = resetTimer
        }
    }
}
