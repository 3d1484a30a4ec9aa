/*
 * Holds a four-tab header of cash, pass, pay and ticket tabs, inflated from a layout into this
 * LinearLayout, and binds each tab child to an ItemConfig. bind() applies a fixed tutorial set
 * where only the ticket tab is enabled, while update() rebuilds the configs from live state
 * through buildTabItems, checkPassStatus and checkPayStatus, or uses all-disabled defaults when no
 * mode is given. Each path stores the list in tabItems and then binds tabs by index 0 to 3, so
 * every config list must keep that order. selectTabMode records the chosen settlement and opens a
 * reusable popup with a tooltip below the header.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeAPIErrorReason;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;

import unnamed.CollectionUtils;
import unnamed.DpUtil;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.PassExchangeManager;
import unnamed.PayAuthorizeManager;
import unnamed.TicketStore;
import unnamed.TooltipHelper;
import unnamed.VendingMachineController;

public final class ConnectedTabHeaderView extends LinearLayout {
    /**
     * Filled only by getCachedView and never cleared, so a child view, once found, is reused for
     * the life of this header.
     */
    public Map<Integer, View> viewCache;

    /**
     * Null until bind or update runs; index 0, 1, 2 and 3 hold the cash, pass, pay and ticket
     * configs, the order every builder here produces and that bind and update read with get(0..3).
     */
    public ArrayList<ConnectedTabItemView.ItemConfig> tabItems;

    /**
     * Replaced on each bind or update call and handed to all four tabs.
     */
    public TabClickListener clickListener;
    /**
     * Created on the first showChangeSettlementPopup call and reused after that.
     */
    public TabModePopup changeSettlementPopup;

    /**
     * Inflating with this view as the root attaches the layout's children directly, which lets
     * getCachedView find the tabs and dividers by id.
     */
    public ConnectedTabHeaderView(Context context) {
        super(context);
        this.viewCache = new LinkedHashMap();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_connected_tab_header, this);
    }

    public ConnectedTabHeaderView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.viewCache = new LinkedHashMap();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_connected_tab_header, this);
    }

    // Builder arguments: all defaults (mask 2047), then the default-argument marker.
    private final ArrayList<ConnectedTabItemView.ItemConfig> getTutorialTabHeaderConfig() {
        return CollectionUtils.arrayListOf(new ConnectedTabItemView.ItemConfig[]{new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.CASH).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PASS).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PAY).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.TICKET).setTipState(ConnectedTabItemView.TipState.TIPS).setEnableState(ConnectedTabItemView.EnableState.ENABLE).setSelected(true).setTipNum(10).build()});
    }

    /**
     * Shows or hides the three dividers for the given mode; for example PAY shows dividerPass and
     * hides dividerPay and dividerTicket. A null mode, or any mode without a case, leaves every
     * divider as it was.
     */
    private final void setDivider(ConnectedTabItemView.TabMode tabMode) {
        if (tabMode != null) {
            switch (tabMode) {
                case CASH:
                    getCachedView(R.id.dividerPass).setVisibility(View.GONE);
                    getCachedView(R.id.dividerPay).setVisibility(View.VISIBLE);
                    getCachedView(R.id.dividerTicket).setVisibility(View.VISIBLE);
                    return;
                case PASS:
                    getCachedView(R.id.dividerPass).setVisibility(View.GONE);
                    getCachedView(R.id.dividerPay).setVisibility(View.GONE);
                    getCachedView(R.id.dividerTicket).setVisibility(View.VISIBLE);
                    return;
                case PAY:
                    getCachedView(R.id.dividerPass).setVisibility(View.VISIBLE);
                    getCachedView(R.id.dividerPay).setVisibility(View.GONE);
                    getCachedView(R.id.dividerTicket).setVisibility(View.GONE);
                    return;
                case TICKET:
                    getCachedView(R.id.dividerPass).setVisibility(View.VISIBLE);
                    getCachedView(R.id.dividerPay).setVisibility(View.VISIBLE);
                    getCachedView(R.id.dividerTicket).setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Cash is always enabled. Pass and pay carry their computed status and get no explicit enable
     * state here. Ticket is enabled only when there is at least one valid ticket and the machine
     * has products. Only the item matching tabMode is selected, and a null mode selects none. For
     * example, 3 valid tickets with products give an enabled ticket item with tip number 3, while
     * 0 tickets give a disabled item with tip number 0.
     */
    public final ArrayList<ConnectedTabItemView.ItemConfig> buildTabItems(ConnectedTabItemView.TabMode tabMode) {
        PassStatus checkPassStatus = checkPassStatus();
        PayStatus checkPayStatus = checkPayStatus();
        ConnectedTabItemView.ItemConfig cashItem = new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.CASH).setEnableState(ConnectedTabItemView.EnableState.ENABLE).setSelected(ConnectedTabItemView.TabMode.CASH == tabMode).build();
        ConnectedTabItemView.ItemConfig passItem = new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PASS).setTabStatus(checkPassStatus).setSelected(ConnectedTabItemView.TabMode.PASS == tabMode).build();
        ConnectedTabItemView.ItemConfig payItem = new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PAY).setTabStatus(checkPayStatus).setSelected(ConnectedTabItemView.TabMode.PAY == tabMode).build();
        // countValidTickets is called twice, once for the enable state and once for the tip
        // number, so the two reads can differ if the store changes in between.
        TicketStore ticketManager = TicketStore.instance;
        ConnectedTabItemView.ItemConfig.Builder ticketBuilder = new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.TICKET).setTipState(ConnectedTabItemView.TipState.TIPS).setEnableState((ticketManager.countValidTickets() > 0) && VendingMachineController.getInstance().getHasProducts() ? ConnectedTabItemView.EnableState.ENABLE : ConnectedTabItemView.EnableState.DISABLE).setSelected(ConnectedTabItemView.TabMode.TICKET == tabMode);
        return CollectionUtils.arrayListOf(new ConnectedTabItemView.ItemConfig[]{cashItem, passItem, payItem, ticketBuilder.setTipNum(ticketManager.countValidTickets()).build()});
    }

    /**
     * Runs its checks in a fixed order and returns the first failure: money brand support, then
     * the stored API error reason, then products, then the authorized pass. The first check
     * returns the NG_PAY_NOT_SUPPORT constant of PassStatus.
     */
    public static PassStatus checkPassStatus() {
        if (!PayAuthorizeManager.INSTANCE.isMoneyBrandSupported()) {
            return PassStatus.NG_PAY_NOT_SUPPORT;
        }
        PassAuthorizeAPIErrorReason errorReason = VmApp.getInstance().getPassAuthorizeErrorReason();
        if (errorReason == PassAuthorizeAPIErrorReason.PassAuthorizeAPIErrorReasonMaitenance) {
            return PassStatus.NG_PASS_API_MAINTENACNE;
        }
        if (errorReason == PassAuthorizeAPIErrorReason.PassAuthorizeAPIErrorReasonOther) {
            return PassStatus.NG_PASS_API_FAILED;
        }
        if (!VendingMachineController.getInstance().getHasProducts()) {
            return PassStatus.NG_NO_PRODUCTS;
        }
        PassExchangeManager passManager = PassExchangeManager.INSTANCE;
        PassAuthorizeVO passAuthorize = passManager.getAuthorizedPass();
        // A missing authorized pass falls through to NG_PASS_API_FAILED at the end.
        if (passAuthorize != null) {
            if (passAuthorize.getContractStatus() == PassAuthorizeVO.ContractStatus.AUTHORIZE_OK) {
                if (!passAuthorize.getAvailableDeviceFlg()) {
                    return PassStatus.NG_PASS_UNAVAILABLE_DEVICE;
                }
                // The exchangeable count is checked before the ticket lookup. A count of 0 gives
                // NG_PASS_AMOUNT_UNAVAILABLE even when an unexchanged ticket exists, and a nonzero
                // count with no unexchanged ticket gives NG_PASS_NO_SUBSCRIPTION_TICKET.
                return passAuthorize.getExchangeableCount() == 0 ? PassStatus.NG_PASS_AMOUNT_UNAVAILABLE : passManager.findUnexchangedTicket() != null ? PassStatus.OK : PassStatus.NG_PASS_NO_SUBSCRIPTION_TICKET;
            }
            // Any contract status other than AUTHORIZE_OK, NG_NO_CONTRACT or AUTHORIZEING maps to
            // NG_PASS_CONTRACT_STATUS_UNDEFINED.
            return passAuthorize.getContractStatus() == PassAuthorizeVO.ContractStatus.NG_NO_CONTRACT ? PassStatus.NG_PASS_NO_CONTRACT : passAuthorize.getContractStatus() == PassAuthorizeVO.ContractStatus.AUTHORIZEING ? PassStatus.NG_PASS_AUTHORIZEING : PassStatus.NG_PASS_CONTRACT_STATUS_UNDEFINED;
        }
        return PassStatus.NG_PASS_API_FAILED;
    }

    /**
     * Checks money brand support and products first, then maps the current authorize reason to a
     * status. Any reason not listed falls through to a ticket lookup by the authorize's card type,
     * giving OK only when a matching machine ticket is found. This method never returns
     * NG_PAY_API_FAILED or MAINTENANCE.
     */
    public static PayStatus checkPayStatus() {
        PayAuthorizeManager payManager = PayAuthorizeManager.INSTANCE;
        if (!payManager.isMoneyBrandSupported()) {
            return PayStatus.NG_PAY_NOT_SUPPORT;
        }
        if (!VendingMachineController.getInstance().getHasProducts()) {
            return PayStatus.NG_NO_PRODUCTS;
        }
        PayAuthorizeVO payAuthorize = payManager.getCurrentAuthorize();
        PayAuthorizeVO.AuthorizeReason reason = payAuthorize.reason;
        return reason == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NOTREGISTRATION ? PayStatus.NG_PAY_NEED_LOGIN : reason == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNAUTHENTICATED ? PayStatus.NG_PAY_UNAVAILABLE_DEVICE : reason == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_NO_CREDIT_FACILITY ? PayStatus.NG_PAY_AUTHORIZE_FAILED : reason == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_AUTHORIZING ? PayStatus.NG_PAY_AUTHORIZING : reason == PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_REGKEYERROR ? PayStatus.NG_PAY_INVALID_KEY : payManager.findTicketForCardType(VendingMachineController.getInstance().getTickets(), payAuthorize.cardType) == null ? PayStatus.NG_PAY_NO_TICKET : PayStatus.OK;
    }

    /**
     * Always applies the tutorial config, whatever the live pass, pay or ticket state. The
     * dividers are set for TICKET, matching the tutorial's selected ticket tab.
     */
    public final void bind(BaseActivity baseActivity, TabClickListener listener) {
        this.clickListener = listener;
        this.tabItems = getTutorialTabHeaderConfig();
        ConnectedTabItemView cashTab = (ConnectedTabItemView) getCachedView(R.id.tabCash);
        ConnectedTabItemView.ItemConfig cashItem = this.tabItems.get(0);
        cashTab.bind(baseActivity, cashItem, this.clickListener);
        ConnectedTabItemView passTab = (ConnectedTabItemView) getCachedView(R.id.tabPass);
        ConnectedTabItemView.ItemConfig passItem = this.tabItems.get(1);
        passTab.bind(baseActivity, passItem, this.clickListener);
        ConnectedTabItemView payTab = (ConnectedTabItemView) getCachedView(R.id.tabPay);
        ConnectedTabItemView.ItemConfig payItem = this.tabItems.get(2);
        payTab.bind(baseActivity, payItem, this.clickListener);
        ConnectedTabItemView ticketTab = (ConnectedTabItemView) getCachedView(R.id.tabTicket);
        ConnectedTabItemView.ItemConfig ticketItem = this.tabItems.get(3);
        ticketTab.bind(baseActivity, ticketItem, this.clickListener);
        setDivider(ConnectedTabItemView.TabMode.TICKET);
    }

    /**
     * With a non-null mode, content descriptions are set before the tabs are rebound. The last
     * argument of each call says whether that tab counts as failed or disabled, and cash always
     * passes false.
     */
    public final void update(BaseActivity baseActivity, ConnectedTabItemView.TabMode tabMode, TabClickListener listener) {
        this.clickListener = listener;
        // A null mode gives all-disabled default items, skips updateContentDescription, and leaves the dividers
        // as they were, because setDivider ignores null.
        if (tabMode == null) {
            this.tabItems = createDefaultTabItems();
        } else {
            // Pass and Pay status are computed here and again below for updateContentDescription, so the two can
            // differ if their state changes in between.
            this.tabItems = buildTabItems(tabMode);
            ConnectedTabItemView tabCash = (ConnectedTabItemView) getCachedView(R.id.tabCash);
            tabCash.updateContentDescription(baseActivity, tabMode, ConnectedTabItemView.TabMode.CASH, false);
            ConnectedTabItemView tabPass = (ConnectedTabItemView) getCachedView(R.id.tabPass);
            ConnectedTabItemView.Companion companion = ConnectedTabItemView.Companion;
            tabPass.updateContentDescription(baseActivity, tabMode, ConnectedTabItemView.TabMode.PASS, companion.isPassNgStatus(checkPassStatus()));
            ((ConnectedTabItemView) getCachedView(R.id.tabPay)).updateContentDescription(baseActivity, tabMode, ConnectedTabItemView.TabMode.PAY, companion.isPayNgStatus(checkPayStatus()));
            ((ConnectedTabItemView) getCachedView(R.id.tabTicket)).updateContentDescription(baseActivity, tabMode, ConnectedTabItemView.TabMode.TICKET, ((TicketStore.instance.countValidTickets() > 0) && VendingMachineController.getInstance().getHasProducts() ? ConnectedTabItemView.EnableState.ENABLE : ConnectedTabItemView.EnableState.DISABLE) == ConnectedTabItemView.EnableState.DISABLE);
        }
        // Both branches end here, so the list built above must hold four items in cash, pass, pay,
        // ticket order.
        ConnectedTabItemView cashTab = (ConnectedTabItemView) getCachedView(R.id.tabCash);
        ConnectedTabItemView.ItemConfig cashItem = this.tabItems.get(0);
        cashTab.bind(baseActivity, cashItem, this.clickListener);
        ConnectedTabItemView passTab = (ConnectedTabItemView) getCachedView(R.id.tabPass);
        ConnectedTabItemView.ItemConfig passItem = this.tabItems.get(1);
        passTab.bind(baseActivity, passItem, this.clickListener);
        ConnectedTabItemView payTab = (ConnectedTabItemView) getCachedView(R.id.tabPay);
        ConnectedTabItemView.ItemConfig payItem = this.tabItems.get(2);
        payTab.bind(baseActivity, payItem, this.clickListener);
        ConnectedTabItemView ticketTab = (ConnectedTabItemView) getCachedView(R.id.tabTicket);
        ConnectedTabItemView.ItemConfig ticketItem = this.tabItems.get(3);
        ticketTab.bind(baseActivity, ticketItem, this.clickListener);
        setDivider(tabMode);
    }

    /**
     * Acts only when the stored auto-selected settlement is nonzero and differs from the mode's
     * id. In that case it first stores the new id, then shows the popup for CASH, PASS or PAY; any
     * other mode only updates the stored id. For example, with a stored value of 0 nothing happens
     * and the value stays 0.
     */
    public final void selectTabMode(BaseActivity baseActivity, ConnectedTabItemView.TabMode tabMode) {
        if ((VmApp.getInstance().getAutoSelectedSettlement() != tabMode.getId()) && VmApp.getInstance().getAutoSelectedSettlement() != 0) {
            VmApp.getInstance().setAutoSelectedSettlement(tabMode.getId());
            switch (tabMode) {
                case CASH:
                    showChangeSettlementPopup(baseActivity, tabMode);
                    return;
                case PASS:
                    showChangeSettlementPopup(baseActivity, tabMode);
                    return;
                case PAY:
                    showChangeSettlementPopup(baseActivity, tabMode);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The popup is reused across calls and told the mode before it is positioned.
     */
    public final void showChangeSettlementPopup(BaseActivity baseActivity, ConnectedTabItemView.TabMode tabMode) {
        if (this.changeSettlementPopup == null) {
            this.changeSettlementPopup = new TabModePopup(baseActivity);
        }
        this.changeSettlementPopup.show(tabMode);
        // getLocationOnScreen fills the header's x and y; only y is used. For example, top 200 and
        // height 120 give a popup y of 200 + 120 + 40 = 360 px, with x fixed at 0.
        int[] location = new int[2];
        getLocationOnScreen(location);
        // With clipping disabled, the popup may extend past the screen edges instead of being
        // pushed back inside them.
        this.changeSettlementPopup.setClippingEnabled(false);
        // Shown just below this header.
        this.changeSettlementPopup.showAtLocation(baseActivity.getWindow().getDecorView(), 0, 0, location[1] + getHeight() + 40);
        // A new helper is created on each call. It shows the popup's description anchored to the
        // popup's layoutPassSelected view, so that id must exist in the popup's layout.
        TooltipHelper tooltipHelper = new TooltipHelper();
        String tooltipText = this.changeSettlementPopup.getDescription();
        tooltipHelper.show(tooltipText, (RelativeLayout) this.changeSettlementPopup.binding.getRoot().findViewById(R.id.layoutPassSelected), baseActivity);
    }

    /**
     * All four items are disabled and none is selected. Pass, pay and ticket get a start margin of
     * 2 dp converted to pixels, and cash gets none.
     */
    public final ArrayList<ConnectedTabItemView.ItemConfig> createDefaultTabItems() {
        float elevation = DpUtil.dpToPx(2.0f);
        return CollectionUtils.arrayListOf(new ConnectedTabItemView.ItemConfig[]{new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.CASH).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PASS).setMarginStart2(elevation).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.PAY).setMarginStart2(elevation).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build(), new ConnectedTabItemView.ItemConfig.Builder().setTabMode(ConnectedTabItemView.TabMode.TICKET).setMarginStart2(elevation).setEnableState(ConnectedTabItemView.EnableState.DISABLE).build()});
    }

    /**
     * The constructor ignores its int argument, so the numbers written beside the constants are
     * not stored. allValues returns a new array in declaration order on each call.
     */
    public enum PassStatus {
        NG_PAY_NOT_SUPPORT(1),
        NG_PASS_API_FAILED(2),
        NG_PASS_NO_CONTRACT(3),
        NG_PASS_UNAVAILABLE_DEVICE(4),
        NG_PASS_AMOUNT_UNAVAILABLE(5),
        NG_PASS_NO_SUBSCRIPTION_TICKET(6),
        NG_PASS_CONTRACT_STATUS_UNDEFINED(7),
        NG_PASS_API_MAINTENACNE(8),
        NG_NO_PRODUCTS(9),
        NG_PASS_AUTHORIZEING(10),
        OK(11);

        static {
            // Builds a Companion during class initialization and discards it.
            new Companion(null);
        }

        PassStatus(int status) {
        }

        public static final PassStatus[] allValues() {
            return new PassStatus[]{NG_PAY_NOT_SUPPORT, NG_PASS_API_FAILED, NG_PASS_NO_CONTRACT, NG_PASS_UNAVAILABLE_DEVICE,
                    NG_PASS_AMOUNT_UNAVAILABLE, NG_PASS_NO_SUBSCRIPTION_TICKET, NG_PASS_CONTRACT_STATUS_UNDEFINED,
                    NG_PASS_API_MAINTENACNE, NG_NO_PRODUCTS, NG_PASS_AUTHORIZEING, OK};
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * As with PassStatus, the int argument is dropped and allValues returns a new array in
     * declaration order.
     */
    public enum PayStatus {
        NG_PAY_NOT_SUPPORT(1),
        NG_PAY_API_FAILED(2),
        NG_PAY_NEED_LOGIN(3),
        NG_PAY_UNAVAILABLE_DEVICE(4),
        NG_PAY_AUTHORIZE_FAILED(5),
        NG_PAY_AUTHORIZING(6),
        NG_PAY_INVALID_KEY(7),
        NG_PAY_NO_TICKET(8),
        NG_NO_PRODUCTS(9),
        OK(10),
        MAINTENANCE(11);

        static {
            new Companion(null);
        }

        PayStatus(int status) {
        }

        public static final PayStatus[] allValues() {
            return new PayStatus[]{NG_PAY_NOT_SUPPORT, NG_PAY_API_FAILED, NG_PAY_NEED_LOGIN, NG_PAY_UNAVAILABLE_DEVICE,
                    NG_PAY_AUTHORIZE_FAILED, NG_PAY_AUTHORIZING, NG_PAY_INVALID_KEY, NG_PAY_NO_TICKET, NG_NO_PRODUCTS,
                    OK, MAINTENANCE};
        }

        public static final class Companion {
            public Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

    /**
     * Passed to each tab's bind call; this header never calls it directly.
     */
    public interface TabClickListener {
        void onTabClick(ConnectedTabItemView.ItemConfig itemConfig, boolean isChanged);
    }

    // Looks up a child view by id, caching it once found.
    public View getCachedView(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        if (view == null && (view = findViewById(id)) != null) {
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
