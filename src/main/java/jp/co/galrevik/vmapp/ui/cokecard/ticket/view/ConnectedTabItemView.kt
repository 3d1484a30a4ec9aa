/*
 * Renders one tab of a payment-method tab header and turns the tab's state into its look, its
 * spoken label and what a click does. A caller builds an ItemConfig through its Builder from a tab
 * mode, a selection flag, an enable state and a Pass or Pay status, then passes it to bind. bind
 * stores the config, installs the click handler and calls updateUi, which draws the title, icon,
 * background, tip badge and start margin. A click on an unselected enabled tab opens that payment
 * screen, logs the tap and tells the listener; a click on a disabled tab may open a TicketPopup
 * below the tab instead. updateContentDescription is called on its own to build the accessibility
 * label, and ItemConfig.selected is the only config state the click handler changes after binding.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zaltador.cokeon.R
import java.io.Serializable
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.ScreenName2
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.BaseVendingActivity
import unnamed.TicketStore
import unnamed.TicketTipsState

/**
 * Both constructors inflate the same layout into this view, so the child views looked up by id
 * exist from construction on. config is set only by bind, so every method that reads it needs bind
 * to have run first.
 */
class ConnectedTabItemView : ConstraintLayout {

    /**
     * Maps a view id to the child found for it. findCachedView fills it lazily so repeated
     * updateUi calls skip the view-tree search, and no entry is ever removed.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Created on first need by showTabHeaderPopup with that call's activity and reused afterwards.
     * It is a public lateinit, so reading it before any popup was shown throws.
     */
    lateinit var tabHeaderPopup: TicketPopup

    private lateinit var config: ItemConfig

    /**
     * Written by bind and by setOnClickListener. The click handler calls the listener captured by
     * bind, not this field.
     */
    private var tabListener: ConnectedTabHeaderView.TabClickListener? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.tab_connected_tab_header_item, this);
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.tab_connected_tab_header_item, this);
    }

    /**
     * Must run after the view is attached to a LinearLayout parent, because the closing updateUi
     * casts layoutParams to LinearLayout.LayoutParams. Calling bind again replaces the config and
     * the click handler. The handler changes the selected flag on the same ItemConfig object this
     * view draws from.
     */
    fun bind(activity: BaseActivity, config: ItemConfig, listener: ConnectedTabHeaderView.TabClickListener) {
        this.config = config;
        this.tabListener = listener
        setOnClickListener {
            // A tab that is already selected ignores clicks: there is no navigation, no logging
            // and no listener call.
            if (config.selected) {
                return@setOnClickListener
            }

            // selected follows the enable state, so an enabled tab becomes selected and a disabled
            // one stays unselected. The view is not redrawn here; updateUi must be called again
            // for the new title color to show.
            config.selected = isTabEnabled()
            if (!isTabEnabled()) {
                // For TICKET this is true only while ticket tips are not dismissed. For the other
                // modes it is the showPupup flag set from the Pass or Pay status. When it is
                // false, a click on a disabled tab does nothing except reach the listener.
                if (config.shouldShowPopup()) {
                    showTabHeaderPopup(activity, config)
                    // Records the tap with the analytics tab name and the disabled reason. For
                    // example, a PAY tab disabled with NG_PAY_NEED_LOGIN passes "Pay" and that
                    // status's message.
                    VmApp.getInstance().updateSecureData(
                        "vm-connection-screen-navi-tap",
                        tabAnalyticsName(config.tabMode),
                        config.invalidMessage,
                    )
                }
            } else {
                // Each enabled mode opens its screen, passes a screen label to attachDataStore and
                // logs the matching tab-tap event. Only TICKET calls its navigation method without
                // the false flag the other three pass.
                when (config.tabMode) {
                    TabMode.TICKET -> {
                        BaseVendingActivity.navigateToCokeCard(activity);
                        VmApp.getInstance().attachDataStore(activity, "ドリンクチケット - 選択");
                        AnalyticsTracker.logEvent(activity, ScreenName2.VM_TAP_TICKET_TAB, null);
                    }

                    TabMode.CASH -> {
                        BaseVendingActivity.navigateToCash(activity, false)
                        VmApp.getInstance().attachDataStore(activity, "現金・IC利用購買")
                        AnalyticsTracker.logEvent(activity, ScreenName2.VM_TAP_CASH_TAB, null)
                    }
                    TabMode.PASS -> {
                        BaseVendingActivity.navigateToPass(activity, false)
                        VmApp.getInstance().attachDataStore(activity, "Coke ON PASS - 製品一覧")
                        AnalyticsTracker.logEvent(activity, ScreenName2.VM_TAP_PASS_TAB, null)
                    }
                    TabMode.PAY -> {
                        BaseVendingActivity.navigateToPay(activity, false)
                        VmApp.getInstance().attachDataStore(activity, "Coke ON PAY - 製品一覧")
                        AnalyticsTracker.logEvent(activity, ScreenName2.VM_TAP_PAY_TAB, null)
                    }
                }
                // Enabled taps are recorded under the same key as disabled ones, with "-" in place
                // of an invalid message.
                VmApp.getInstance().updateSecureData(
                    "vm-connection-screen-navi-tap",
                    tabAnalyticsName(config.tabMode),
                    "-"
                )
            }
            // Runs for every click that gets past the selected check, enabled or not. It passes
            // the enabled flag so the listener can tell a switch from a refused tap.
            listener.onTabClick(config, isTabEnabled())
        }
        updateUi()
    }

    /**
     * Reads config, so calling it before bind throws for the uninitialized lateinit property.
     */
    fun isTabEnabled(): Boolean {
        return config.enableState == EnableState.ENABLE
    }

    /**
     * Builds the accessibility label by joining string resources and returns this so calls can be
     * chained. A selected tab gets the selecting-payment-method phrase with the tab name filled
     * in, then descriptionTab and the tab's position string. An unselected tab gets its name,
     * descriptionPaymentMethod and descriptionTab, then descriptioninvalid when isInvalidTicket is
     * true, then the position. The position strings descriptionTabNum1 to 4 line up with the
     * TabMode ids CASH 1, PASS 2, PAY 3 and TICKET 4. isInvalidTicket has no effect on a selected
     * tab.
     */
    fun updateContentDescription(
        activity: BaseActivity,
        selectedTab: TabMode?,
        thisTab: TabMode,
        isInvalidTicket: Boolean = false
    ): ConnectedTabItemView {

        val resources = activity.resources
        when (thisTab) {
            TabMode.TICKET -> {
                // Only TICKET adds the count of valid tickets from TicketStore through
                // descriptionQuantity. It does so when selected and when unselected and not
                // invalid; an invalid unselected ticket tab leaves the count out.
                contentDescription = if (selectedTab == thisTab) {
                    resources.getString(
                        R.string.descriptionTabSelectingPaymentMethod,
                        resources.getString(R.string.tabTicket)
                    ) + resources.getString(
                        R.string.descriptionQuantity,
                        TicketStore.instance.countValidTickets()
                    ) + resources.getString(R.string.descriptionTab) + resources.getString(R.string.descriptionTabNum4)
                } else {
                    if (isInvalidTicket) {
                        resources.getString(R.string.tabTicket) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptioninvalid) + resources.getString(
                            R.string.descriptionTabNum4
                        )
                    } else {
                        resources.getString(R.string.tabTicket) + resources.getString(
                            R.string.descriptionQuantity,
                            TicketStore.instance.countValidTickets()
                        ) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptionTabNum4)
                    }
                }
            }
            TabMode.CASH -> {
                contentDescription = if (selectedTab == thisTab) {
                    // CASH takes its spoken name from descriptionTabCash, while the builder gives
                    // the CASH tab the tabCash title.
                    resources.getString(
                        R.string.descriptionTabSelectingPaymentMethod,
                        resources.getString(R.string.descriptionTabCash)
                    ) + resources.getString(R.string.descriptionTab) + resources.getString(R.string.descriptionTabNum1)
                } else {
                    if (isInvalidTicket) {
                        resources.getString(R.string.descriptionTabCash) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptioninvalid) + resources.getString(
                            R.string.descriptionTabNum1
                        )
                    } else {
                        resources.getString(R.string.descriptionTabCash) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptionTabNum1)
                    }
                }
            }
            TabMode.PASS -> {
                contentDescription = if (selectedTab == thisTab) {
                    resources.getString(
                        R.string.descriptionTabSelectingPaymentMethod,
                        resources.getString(R.string.tabPass)
                    ) + resources.getString(R.string.descriptionTab) + resources.getString(R.string.descriptionTabNum2)
                } else {
                    if (isInvalidTicket) {
                        resources.getString(R.string.tabPass) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptioninvalid) + resources.getString(
                            R.string.descriptionTabNum2
                        )
                    } else {
                        resources.getString(R.string.tabPass) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptionTabNum2)
                    }
                }
            }
            TabMode.PAY -> {
                contentDescription = if (selectedTab == thisTab) {
                    resources.getString(
                        R.string.descriptionTabSelectingPaymentMethod,
                        resources.getString(R.string.tabPay)
                    ) + resources.getString(R.string.descriptionTab) + resources.getString(R.string.descriptionTabNum3)
                } else {
                    if (isInvalidTicket) {
                        resources.getString(R.string.tabPay) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptioninvalid) + resources.getString(
                            R.string.descriptionTabNum3
                        )
                    } else {

                        resources.getString(R.string.tabPay) + resources.getString(R.string.descriptionPaymentMethod) + resources.getString(
                            R.string.descriptionTab
                        ) + resources.getString(R.string.descriptionTabNum3)
                    }
                }
            }
        }
        return this
    }

    /**
     * The popup is placed from this view's current position on screen, so the view must already be
     * laid out. Before layout, height is 0 and the popup lands at the view's top.
     */
    fun showTabHeaderPopup(
        activity: BaseActivity,
        itemConfig: ItemConfig,
    ) {
        // Only the first call creates the popup. Later calls reuse it even when a different
        // activity is passed.
        if (!this::tabHeaderPopup.isInitialized) {
            tabHeaderPopup = TicketPopup(activity)
        }

        // The config is handed to the popup first; the background is then cleared and clipping
        // turned off before showAtLocation runs.
        tabHeaderPopup.show(itemConfig)
        tabHeaderPopup.setBackgroundDrawable(null)
        val location = IntArray(2)
        getLocationOnScreen(location)
        tabHeaderPopup.isClippingEnabled = false
        // x is 0 and y is this view's top on screen plus its height, so the popup starts at the
        // tab's bottom edge. For example, a tab whose top is at 200 px and whose height is 120 px
        // gives y = 320.
        tabHeaderPopup.showAtLocation(
            activity.window.decorView,
            Gravity.NO_GRAVITY,
            0,
            location[1] + height
        )
    }

    /**
     * The values go unchanged into updateSecureData as the tab name, with mixed case: "cash" and
     * "ticket" are lower case, "Pass" and "Pay" are capitalised. Changing a value changes what is
     * recorded for that tab.
     */
    fun tabAnalyticsName(tabMode: TabMode) = when (tabMode) {
        TabMode.CASH -> "cash"
        TabMode.PASS -> "Pass"
        TabMode.PAY -> "Pay"
        TabMode.TICKET -> "ticket"
    }

    /**
     * Redraws everything from config and reads its fields fresh each time, so calling this again
     * after the click handler changes config.selected updates the title color. Throws when no
     * config has been bound.
     */
    fun updateUi() {
        if (!this::config.isInitialized) {
            throw Exception("Config:ConnectedTabItemConfig can not be null, call setConfig() before updateUi")
        }

        // The white color is set first and then replaced by backgroundRes. backgroundRes holds the
        // active-tab mipmap only when the builder's setSelected(true) ran; otherwise it is 0.
        setBackgroundColor(context.resources.getColor(R.color.white))
        setBackgroundResource(config.backgroundRes)

        // Every child lookup uses !!, so a layout that lacks one of these ids throws a
        // NullPointerException here.
        findCachedView<TextView>(R.id.tvTabTitle)!!.text =
            context.resources.getText(config.titleResId)
        findCachedView<TextView>(R.id.tvTabTitle)!!.setTextColor(
            context.resources.getColor(
                if (config.selected) {
                    R.color.redText
                } else {
                    R.color.lightTextGray
                }
            )
        )
        findCachedView<ImageView>(R.id.ivTabIcon)!!.setImageDrawable(
            context.resources.getDrawable(
                config.iconResId
            )
        )

        // The tips container and the warning icon never show together: TIPS shows only the
        // container, WARNING only the icon and NONE neither.
        findCachedView<ConstraintLayout>(R.id.tips)!!.visibility = when (config.tipState) {
            TipState.NONE -> View.GONE
            TipState.WARNING -> View.GONE
            TipState.TIPS -> View.VISIBLE
        }
        // The count shows only for values above 0, so both 0 and the builder's default of -1 hide
        // it. Values up to 9 show as digits and larger ones collapse, so 12 becomes "9+".
        findCachedView<TextView>(R.id.tvTipsNum)!!.visibility =
            if (config.tipNum > 0) View.VISIBLE else View.GONE
        findCachedView<TextView>(R.id.tvTipsNum)!!.text =
            if (config.tipNum <= 9) config.tipNum.toString() else "9+"
        findCachedView<ImageView>(R.id.ivWarning)!!.visibility = when (config.tipState) {
            TipState.WARNING -> View.VISIBLE
            else -> View.GONE
        }

        // The cast needs a LinearLayout parent and non-null layoutParams, or it throws. CASH
        // always gets a zero start margin whatever marginStart holds. Other tabs use marginStart
        // truncated to whole pixels, so 12.7F becomes 12. The params object is changed in place
        // without calling setLayoutParams.
        when (config.tabMode) {
            TabMode.CASH -> {
                val params: LinearLayout.LayoutParams =
                    this.layoutParams as LinearLayout.LayoutParams
                params.marginStart = 0
            }
            else -> {
                val params: LinearLayout.LayoutParams =
                    this.layoutParams as LinearLayout.LayoutParams
                params.marginStart = config.marginStart.toInt()
            }
        }
    }

    /**
     * Only replaces tabListener; the click handler installed by bind keeps calling the listener
     * passed to bind. Because it takes a TabClickListener, this overload does not replace
     * View.setOnClickListener.
     */
    fun setOnClickListener(listener: ConnectedTabHeaderView.TabClickListener) {
        this.tabListener = listener
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the caller, not here. An
     * id that is not found is not cached, so each later call searches the tree again and returns
     * null.
     */
    private fun <T : View> findCachedView(key: Int): T? {
        var view: T? = viewCache[key] as T?
        if (view == null) {
            view = findViewById<T>(key)
            if (view != null) {
                viewCache[key] = view
            }
        }
        return view
    }

    /**
     * The ids match the order of the descriptionTabNum strings used in updateContentDescription.
     */
    enum class TabMode(val id: Int) {
        CASH(1), PASS(2), PAY(3), TICKET(4);

        companion object
    }

    //タブのアイコン表示状態
    enum class TipState {
        NONE, WARNING, TIPS;
    }


    //タブのEnable状態
    enum class EnableState {
        /**
         * Only ENABLE lets a click navigate. A stored DISABLE also makes the builder's setSelected
         * keep selected false.
         */
        ENABLE, DISABLE;
    }

    /**
     * タブの状態設定クラス
     */
    class ItemConfig private constructor(
        @DrawableRes val iconResId: Int,
        @StringRes val titleResId: Int,
        val tabMode: TabMode,
        @DrawableRes val backgroundRes: Int,
        var selected: Boolean,
        val enableState: EnableState,
        val tipState: TipState,
        val tipNum: Int,
        val invalidMessage: String,
        private val showPopup: Boolean,
        val marginStart: Float,
    ) : Serializable {
        /**
         * TICKET ignores the showPopup flag. Its popup depends on ticket tips not being dismissed
         * and the tab being disabled, so it stops once tips are dismissed. Other modes return the
         * flag set by setTabStatus, which defaults to false.
         */
        fun shouldShowPopup(): Boolean {
            return when (tabMode) {
                TabMode.TICKET -> {
                    !TicketTipsState.instance.isDismissed() && enableState == EnableState.DISABLE
                }
                else -> showPopup
            }
        }

        /**
         * Every setter returns this, and several read fields that other setters write, so call
         * order matters. setTabMode goes first, since setSelected and setEnableState pick icons
         * and backgrounds from the current tabMode. setEnableState or setTabStatus come before
         * setSelected, because setSelected forces false only when DISABLE is already stored, and
         * setEnableState resets the icon to its inactive form. iconId and titleId start at
         * Int.MIN_VALUE and must be replaced before updateUi loads them.
         */
        data class Builder(
            @DrawableRes
            private var iconId: Int = Int.MIN_VALUE,
            @StringRes
            private var titleId: Int = Int.MIN_VALUE,
            private var tabMode: TabMode = TabMode.CASH,
            @DrawableRes
            private var backgroundResource: Int = 0,
            private var selected: Boolean = false,
            private var enableState: EnableState = EnableState.ENABLE,
            private var tipState: TipState = TipState.NONE,
            private var tipNum: Int = -1,
            private var invalidMessage: String = "",
            private var showPupup: Boolean = false,
            private var marginStart: Float = 0F
        ) {

            /**
             * Copies the current fields into a new ItemConfig, so later builder changes do not
             * alter configs already built.
             */
            fun build(): ItemConfig {
                return ItemConfig(
                    iconId, titleId, tabMode, backgroundResource, selected,
                    enableState, tipState, tipNum, invalidMessage, showPupup, marginStart
                )
            }

            fun setTabMode(tabMode: TabMode): Builder {
                // The title comes from the argument. For TICKET the tip state is TIPS until ticket
                // tips are dismissed, then NONE, and a later setEnableState(DISABLE) or
                // setTabStatus can still overwrite it.
                titleId = when (tabMode) {
                    TabMode.TICKET -> R.string.tabTicket
                    TabMode.CASH -> R.string.tabCash
                    TabMode.PASS -> R.string.tabPass
                    TabMode.PAY -> R.string.tabPay
                }

                if (tabMode == TabMode.TICKET) {
                    setTipState(if (!TicketTipsState.instance.isDismissed()) TipState.TIPS else TipState.NONE)
                }

                // 設定されたtabModeを保持
                this.tabMode = tabMode

                return this
            }

            fun setMarginStart2(marginStart: Float): Builder {
                this.marginStart = marginStart
                return this
            }

            fun setTipNum(tipNum: Int): Builder {
                this.tipNum = tipNum
                return this
            }

            fun setSelected(isSelected: Boolean): Builder {
                // Only a true argument picks the active background, and it does so before the
                // disable check. A builder holding DISABLE and passed true therefore gets the
                // active background while selected stays false. A false argument leaves any
                // earlier background in place.
                if (isSelected) {
                    backgroundResource = when (tabMode) {
                        TabMode.TICKET -> R.mipmap.connect_ticket_active_tab
                        TabMode.CASH -> R.mipmap.connect_cash_active_tab
                        TabMode.PASS -> R.mipmap.connect_pass_active_tab
                        TabMode.PAY -> R.mipmap.connect_pay_active_tab
                    }
                }

                selected = if (this.enableState == EnableState.DISABLE) false else isSelected
                // The icon follows the final selected value: an active icon looks up the name with
                // _red added. For example, a selected PAY tab uses icon_pay_red, otherwise
                // icon_pay.
                iconId = when (tabMode) {
                    TabMode.TICKET -> getIconResId("icon_ticket", selected)
                    TabMode.CASH -> getIconResId("icon_cash", selected)
                    TabMode.PASS -> getIconResId("icon_pass", selected)
                    TabMode.PAY -> getIconResId("icon_pay", selected)
                }
                return this
            }

            fun setEnableState(enableState: EnableState): Builder {
                // The icon is reset to its inactive form for either state. A later setEnableState
                // therefore undoes the red icon from an earlier setSelected(true) without clearing
                // selected.
                iconId = when (tabMode) {
                    TabMode.TICKET -> getIconResId("icon_ticket", false)
                    TabMode.CASH -> getIconResId("icon_cash", false)
                    TabMode.PASS -> getIconResId("icon_pass", false)
                    TabMode.PAY -> getIconResId("icon_pay", false)
                }

                // A disabled TICKET tab drops its tips badge and gets the no-valid-ticket message,
                // which replaces any message set before.
                if (tabMode == TabMode.TICKET && enableState == EnableState.DISABLE) {
                    setTipState(TipState.NONE)
                    setInvalidMessage(VmApp.getAppContext().resources.getString(R.string.ngTicketNoValid))
                }
                this.enableState = enableState

                return this
            }

            fun setInvalidMessage(invalidMessage: String): Builder {
                this.invalidMessage = invalidMessage
                return this
            }

            fun setTipState(tipState: TipState): Builder {
                this.tipState = tipState;
                return this
            }

            /**
             * Only PassStatus and PayStatus are handled; any other argument leaves the
             * builder unchanged. For a TICKET tab that ends up disabled, setEnableState overwrites
             * the message set here with the ticket message. Calling setTipState last lets
             * ngTipState replace whatever tip state setEnableState set.
             */
            fun setTabStatus(tabStatus: Any): Builder {
                // Stays empty for statuses that get no message in their branch, so invalidMessage
                // becomes an empty string for them.
                var ngMessage = ""
                if (tabStatus is ConnectedTabHeaderView.PassStatus) {
                    // The popup flag comes from isPassNgStatus, so only the statuses it marks true
                    // make a click on the disabled tab open a popup.
                    this.showPupup = isPassNgStatus(tabStatus)
                    val ngTipState: TipState
                    when (tabStatus) {
                        ConnectedTabHeaderView.PassStatus.NG_PAY_NOT_SUPPORT -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPassNotSupport)
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_API_FAILED -> {
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_API_MAINTENACNE -> {
                            ngMessage =
                                VmApp.getAppContext().resources.getString(R.string.ngPassApiMaintenance)
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_NO_CONTRACT -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPassNeedLogin)
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_AUTHORIZEING -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPassAuthorizing)
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_UNAVAILABLE_DEVICE -> {
                            ngMessage =
                                VmApp.getAppContext().resources.getString(R.string.ngPassUnavailableDevice)
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_AMOUNT_UNAVAILABLE -> {
                            ngMessage =
                                VmApp.getAppContext().resources.getString(R.string.ngPassAmountUnavailable)
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_NO_SUBSCRIPTION_TICKET -> {
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_PASS_CONTRACT_STATUS_UNDEFINED -> {
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PassStatus.NG_NO_PRODUCTS -> {
                            ngTipState = TipState.NONE
                        }
                        else -> {
                            // By the constants that isPassNgStatus covers, only OK reaches this
                            // branch.
                            ngTipState = TipState.NONE
                        }
                    }

                    setInvalidMessage(ngMessage)
                    // Only OK enables the tab; every other PassStatus disables it.
                    setEnableState(
                        if (tabStatus == ConnectedTabHeaderView.PassStatus.OK) {
                            EnableState.ENABLE
                        } else
                            EnableState.DISABLE
                    )
                    // setEnableStateの後に設定する
                    setTipState(ngTipState)
                } else if (tabStatus is ConnectedTabHeaderView.PayStatus) {
                    // The same steps apply to PayStatus, with the popup flag taken from
                    // isPayNgStatus.
                    this.showPupup = isPayNgStatus(tabStatus)
                    val ngTipState: TipState

                    when (tabStatus) {

                        ConnectedTabHeaderView.PayStatus.NG_PAY_NOT_SUPPORT -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPayNotSupport)!!
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_NEED_LOGIN -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPayNeedLogin)!!
                            ngTipState = TipState.NONE
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_UNAVAILABLE_DEVICE -> {
                            ngMessage =
                                VmApp.getAppContext().resources.getString(R.string.ngPayUnavailableDevice)!!
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_INVALID_KEY -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPayInvalidKey)!!
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZE_FAILED -> {
                            ngMessage =
                                VmApp.getAppContext().resources.getString(R.string.ngPayAuthorizeFailed)!!
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZING -> {
                            ngMessage = VmApp.getAppContext().resources.getString(R.string.ngPayAuthorizing)!!
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_API_FAILED -> {
                            // API failure and no-ticket get a warning icon but no message and no
                            // popup, because isPayNgStatus returns false for them. The disabled
                            // tab shows the warning, and a click only reaches the listener.
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_PAY_NO_TICKET -> {
                            ngTipState = TipState.WARNING
                        }
                        ConnectedTabHeaderView.PayStatus.NG_NO_PRODUCTS -> {
                            ngTipState = TipState.NONE
                        }
                        else -> {
                            // OK and MAINTENANCE reach this branch. MAINTENANCE therefore ends up
                            // disabled with no message, no tip and no popup.
                            ngTipState = TipState.NONE
                        }
                    }
                    setInvalidMessage(ngMessage)
                    setEnableState(
                        if (tabStatus == ConnectedTabHeaderView.PayStatus.OK) {
                            EnableState.ENABLE
                        } else
                            EnableState.DISABLE
                    )
                    // setEnableStateの後に設定する
                    setTipState(ngTipState)

                }
                return this
            }

            /**
             * The resource is looked up by name at run time, so renaming an icon resource breaks
             * the lookup without a compile error. getIdentifier returns 0 when no mipmap has the
             * composed name, and that 0 is stored as the icon id.
             */
            fun getIconResId(resString: String, isActive: Boolean): Int {
                return VmApp.getAppContext().resources.getIdentifier(
                    resString + if (isActive) "_red" else "",
                    "mipmap",
                    VmApp.getAppContext().packageName
                )
            }
        }
    }

    companion object {
        /**
         * The when has no else, so adding a PayStatus constant stops compilation until it is
         * placed here. The true statuses are exactly the ones setTabStatus gives a message, so a
         * popup is never asked for without text.
         */
        fun isPayNgStatus(tabStatus: ConnectedTabHeaderView.PayStatus): Boolean {
            // The result becomes showPupup in setTabStatus, which shouldShowPopup reads for PAY
            // tabs.
            return when (tabStatus) {
                ConnectedTabHeaderView.PayStatus.NG_PAY_NOT_SUPPORT,
                ConnectedTabHeaderView.PayStatus.NG_PAY_NEED_LOGIN,
                ConnectedTabHeaderView.PayStatus.NG_PAY_UNAVAILABLE_DEVICE,
                ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZE_FAILED,
                ConnectedTabHeaderView.PayStatus.NG_PAY_AUTHORIZING,
                ConnectedTabHeaderView.PayStatus.NG_PAY_INVALID_KEY -> true
                ConnectedTabHeaderView.PayStatus.NG_PAY_API_FAILED,
                ConnectedTabHeaderView.PayStatus.NG_PAY_NO_TICKET,
                ConnectedTabHeaderView.PayStatus.NG_NO_PRODUCTS,
                ConnectedTabHeaderView.PayStatus.OK,
                ConnectedTabHeaderView.PayStatus.MAINTENANCE -> false
            }
        }

        /**
         * Same rule as isPayNgStatus: the when has no else, and true matches the PassStatus
         * statuses that get a message in setTabStatus.
         */
        fun isPassNgStatus(tabStatus: ConnectedTabHeaderView.PassStatus): Boolean {
            // The result becomes showPupup in setTabStatus, which shouldShowPopup reads for PASS
            // tabs.
            return when (tabStatus) {
                ConnectedTabHeaderView.PassStatus.NG_PAY_NOT_SUPPORT,
                ConnectedTabHeaderView.PassStatus.NG_PASS_NO_CONTRACT,
                ConnectedTabHeaderView.PassStatus.NG_PASS_AUTHORIZEING,
                ConnectedTabHeaderView.PassStatus.NG_PASS_UNAVAILABLE_DEVICE,
                ConnectedTabHeaderView.PassStatus.NG_PASS_AMOUNT_UNAVAILABLE,
                ConnectedTabHeaderView.PassStatus.NG_PASS_API_MAINTENACNE -> true
                ConnectedTabHeaderView.PassStatus.NG_PASS_API_FAILED,
                ConnectedTabHeaderView.PassStatus.NG_PASS_NO_SUBSCRIPTION_TICKET,
                ConnectedTabHeaderView.PassStatus.NG_PASS_CONTRACT_STATUS_UNDEFINED,
                ConnectedTabHeaderView.PassStatus.OK,
                ConnectedTabHeaderView.PassStatus.NG_NO_PRODUCTS -> false
            }
        }
    }
}
