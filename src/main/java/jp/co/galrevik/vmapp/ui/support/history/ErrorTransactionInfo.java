/*
 * Read-only holder of a transaction's error details: its three getters return the stored fields,
 * and it declares no setters or constructor parameters.
 */
package jp.co.galrevik.vmapp.ui.support.history;

public final class ErrorTransactionInfo {

    private int isInterruptedPurchase;
    private final String vmUsageInquiryId = "";
    private int stampsStatus;

    public final int getStampsStatus() {
        return this.stampsStatus;
    }

    public final String getVmUsageInquiryId() {
        return this.vmUsageInquiryId;
    }

    public final int isInterruptedPurchase() {
        return this.isInterruptedPurchase;
    }
}
