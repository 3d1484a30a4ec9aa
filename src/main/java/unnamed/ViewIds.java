package unnamed;

import com.zaltador.cokeon.R;

/**
 * View ids of the connected tab header (R.layout.layout_connected_tab_header) and of the settlement
 * popup.
 */
public final class ViewIds {
    public static final int tabCash = R.id.tabCash;
    public static final int tabPass = R.id.tabPass;
    public static final int tabPay = R.id.tabPay;
    public static final int tabTicket = R.id.tabTicket;
    public static final int dividerPass = R.id.dividerPass;
    public static final int dividerPay = R.id.dividerPay;
    public static final int dividerTicket = R.id.dividerTicket;
    public static final int layoutPassSelected = R.id.layoutPassSelected;

    private ViewIds() {
    }
}
