package jp.co.galrevik.vmapp.api.model.pay;

import java.util.List;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * 	Multi-Payment support data container
 */
public final class PayMultiSettingsVO {

    /**
     * 	Multi-Payment Priority Use enum
     */
    public enum PriorityUse {
        /**
         * Wire values are 0 and 1. The priorityUse field below holds the raw int, so compare it
         * with getValue().
         */
        NOT_USED(0), USE(1);

        private final int value;

        /**
         * 	Constructor
         * @param value	a priority use
         */
        PriorityUse(int value) {
            this.value = value;
        }

        /**
         * @return a priority use
         */
        public final int getValue() {
            return value;
        }

        public static EnumEntries<PriorityUse> getEntries() {
            return ENTRIES;
        }

        /**
         * Built once from values() when the enum class initializes; getEntries returns this same
         * object on every call.
         */
        private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    }

    private final int priorityUse;
    private final String multiPaymentCardBrandImageUrl;
    private final List<CardType> unsupportedCardList;

    /**
     * 	Constructor
     * @param priorityUse	a priority use
     * @param multiPaymentCardBrandImageUrl	an url of multi-payment card brand image
     * @param unsupportedCardList	a list of unsupported card
     */
    public PayMultiSettingsVO(int priorityUse, String multiPaymentCardBrandImageUrl, List<CardType> unsupportedCardList) {
        // The list reference is stored as given, and getUnsupportedCardList returns that same
        // reference.
        this.priorityUse = priorityUse;
        this.multiPaymentCardBrandImageUrl = multiPaymentCardBrandImageUrl;
        this.unsupportedCardList = unsupportedCardList;
    }

    /**
     * @return a priority use
     */
    public final int getPriorityUse() {
        return this.priorityUse;
    }

    /**
     * @return an url of multi-payment card brand image
     */
    public final String getMultiPaymentCardBrandImageUrl() {
        return this.multiPaymentCardBrandImageUrl;
    }

    /**
     * @return a list of unsupported card
     */
    public final List<CardType> getUnsupportedCardList() {
        return this.unsupportedCardList;
    }
}
