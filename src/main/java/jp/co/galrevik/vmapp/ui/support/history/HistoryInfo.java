/*
 * Mutable record describing one entry in a history list, filled through setters and read back
 * through matching getters with no checks or conversion. The int historyType is meant to take one
 * of the HISTORY_TYPE constants declared here. Two nested references, a list of HistoryLabels and
 * an ErrorTransactionInfo, start null and stay so until their setters run.
 */
package jp.co.galrevik.vmapp.ui.support.history;

import java.util.List;

public final class HistoryInfo {

    public static final Companion Companion = new Companion();
    /**
     * Type codes are not consecutive (2, 5, 6, 9), so code over historyType should compare against
     * these names, not assume a range.
     */
    public static final int HISTORY_TYPE_BUY = 2;
    public static final int HISTORY_TYPE_PURCHASE_ERROR = 9;
    public static final int HISTORY_TYPE_VM_CHARGE = 6;
    public static final int HISTORY_TYPE_WALLET = 5;
    /**
     * String fields start as empty strings, but their setters accept null, so a reader cannot rely
     * on non-null values once a setter has run.
     */
    private String created = "";
    private String title = "";
    private int price;
    private String cardBrandImageUrl = "";
    private String transactionSerialNumber = "";
    private String multiPaymentCardBrandImageUrl = "";
    private int multiPaymentPrice;
    private int paymentPrice;
    /**
     * Both filter fields default to -1, unlike the other ints, which default to 0.
     */
    private int filterCondition = -1;
    private int filterImportantNews = -1;
    private int historyType;
    /**
     * Null until setLabels is called; the setter stores the caller's list reference, so later
     * changes to that list show through getLabels.
     */
    private List<HistoryLabels> labels;
    /**
     * Stays null for entries whose setter was never called, so callers must null-check it.
     */
    private ErrorTransactionInfo errorTransactionInfo;

    public final String getCardBrandImageUrl() {
        return this.cardBrandImageUrl;
    }

    public final String getCreated() {
        return this.created;
    }

    public final ErrorTransactionInfo getErrorTransactionInfo() {
        return this.errorTransactionInfo;
    }

    public final int getFilterCondition() {
        return this.filterCondition;
    }

    public final int getFilterImportantNews() {
        return this.filterImportantNews;
    }

    public final int getHistoryType() {
        return this.historyType;
    }

    public final List<HistoryLabels> getLabels() {
        return this.labels;
    }

    public final String getMultiPaymentCardBrandImageUrl() {
        return this.multiPaymentCardBrandImageUrl;
    }

    public final int getMultiPaymentPrice() {
        return this.multiPaymentPrice;
    }

    public final int getPaymentPrice() {
        return this.paymentPrice;
    }

    public final int getPrice() {
        return this.price;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTransactionSerialNumber() {
        return this.transactionSerialNumber;
    }

    public final void setCardBrandImageUrl(String cardBrandImageUrl) {
        this.cardBrandImageUrl = cardBrandImageUrl;
    }

    public final void setCreated(String created) {
        this.created = created;
    }

    public final void setErrorTransactionInfo(ErrorTransactionInfo errorTransactionInfo) {
        this.errorTransactionInfo = errorTransactionInfo;
    }

    public final void setFilterCondition(int filterCondition) {
        this.filterCondition = filterCondition;
    }

    public final void setFilterImportantNews(int filterImportantNews) {
        this.filterImportantNews = filterImportantNews;
    }

    public final void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public final void setLabels(List<HistoryLabels> labels) {
        this.labels = labels;
    }

    public final void setMultiPaymentCardBrandImageUrl(String multiPaymentCardBrandImageUrl) {
        this.multiPaymentCardBrandImageUrl = multiPaymentCardBrandImageUrl;
    }

    public final void setMultiPaymentPrice(int multiPaymentPrice) {
        this.multiPaymentPrice = multiPaymentPrice;
    }

    public final void setPaymentPrice(int paymentPrice) {
        this.paymentPrice = paymentPrice;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTransactionSerialNumber(String transactionSerialNumber) {
        this.transactionSerialNumber = transactionSerialNumber;
    }

    /**
     * Empty holder with a private constructor, so the static field above is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
