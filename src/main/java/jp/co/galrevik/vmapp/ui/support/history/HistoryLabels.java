/*
 * Mutable pair of a display title and an int type code for one label on a history entry, with
 * constant groups for charge, stamp, refund and wallet states.
 */
package jp.co.galrevik.vmapp.ui.support.history;

public final class HistoryLabels {

    public static final Companion Companion = new Companion();
    /**
     * Codes repeat across groups: 2 is shared by four constants and 1 by four others, so a type
     * value alone does not say which group it belongs to.
     */
    public static final int CHARGE_CANCEL = 2;
    public static final int CHARGE_COMPLETE = 1;
    public static final int CHARGE_PROGRESS = 0;
    public static final int ERROR_EXCLUDE_GRANTED_STAMP = 4;
    public static final int PURCHASE_EXCLUDE_ELIGIBLE_STAMP = 2;
    public static final int REFUND_COMPLETE = 3;
    public static final int REFUND_PROGRESS = 2;
    public static final int STAMP_COMPLETE = 0;
    public static final int STAMP_PROGRESS = 1;
    public static final int STAMP_STATUS_FINISHED = 1;
    public static final int WALLET_STATUS_FINISHED = 2;
    public static final int WALLET_STATUS_RIGHT = 0;
    public static final int WALLET_STATUS_SUBMITTED = 1;
    private String title = "";
    /**
     * Defaults to -1, which matches none of the constants below.
     */
    private int type = -1;

    public final String getTitle() {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
