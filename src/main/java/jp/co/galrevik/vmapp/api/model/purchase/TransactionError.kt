/*
 * Carries a transaction error result together with its payment and stamp details, all kept as raw
 * integer codes. The nested enums give names to those codes. Three of them add a valueOf(Int)
 * lookup that scans values() in declaration order. When no constant matches, that lookup returns a
 * fixed default, so an unknown code never throws.
 */
package jp.co.galrevik.vmapp.api.model.purchase

data class TransactionError(
    /**
     * リザルトコード
     */
    val result: Int,
    /**
     * 決済情報
     */
    val paymentInfo: PaymentInfo,
    /**
     * スタンプ情報
     */
    val brandStampsInfo: BrandStampsInfo
) {
    /**
     * 支払い状態
     */
    enum class PaymentStatus(val status: Int) {
        /**
         * This enum has no valueOf(Int) lookup, so a PaymentInfo.status must be matched against
         * each constant's status by hand.
         */
        PAYMENT_STATUS_NOT_GRANTED(0),
        PAYMENT_STATUS_SETTLED(1),
        PAYMENT_STATUS_IN_PROCESS(2),
        PAYMENT_STATUS_PROCESSED(3)
    }

    /**
     * 获取スタンプ状態
     */
    enum class StampsStatus(val status: Int) {
        /** 未付与 */
        STAMP_STATUS_NOT_GRANTED(0),
        /** 付与済 */
        STAMP_STATUS_GRANTED(1),
        /** 付与処理中 */
        STAMP_STATUS_IN_PROCESS(2),
        /** 处理终了(付与済)  */
        STAMP_STATUS_PROCESSED(3);

        companion object {
            /**
             * Makes the lookup callable from Java as StampsStatus.valueOf(int); it is an overload
             * beside the built-in valueOf(String), not a replacement for it.
             */
            @JvmStatic
            fun valueOf(status: Int): StampsStatus {
                StampsStatus.values().forEach {
                    if (it.status == status) {
                        return it
                    }
                }
                // Any unknown code falls back here, so valueOf(7) gives STAMP_STATUS_NOT_GRANTED,
                // the same as valueOf(0).
                return STAMP_STATUS_NOT_GRANTED
            }
        }
    }

    /**
     * 获取スタンプ未付与理由
     */
    enum class StampsReason(val reason: Int) {
        /** 未獲得 */
        STAMP_REASON_OUTSTANDING(0),
        /** 異なる企業ブランド商品購入ため */
        STAMP_REASON_OTHER_COMPANY(1),
        /** スタンプ対象外ため */
        STAMP_REASON_NOT_ALLOW(2),
        /** 返金時 */
        STAMP_REASON_REFUND(3);

        companion object {
            @JvmStatic
            fun valueOf(reason: Int): StampsReason {
                StampsReason.values().forEach {
                    if (it.reason == reason) {
                        return it
                    }
                }
                // Unmatched reasons, including the 999 that TransactionErrorVO puts in for a
                // missing reason, resolve to STAMP_REASON_OUTSTANDING.
                return STAMP_REASON_OUTSTANDING
            }
        }
    }

    /**
     * 支払い種別
     */
    enum class PaymentType(val type: Int) {
        /** 現金　*/
        PAYMENT_TYPE_CASH(1),
        /** QRコード　*/
        PAYMENT_TYPE_TICKET(2),
        /** かざして払う  */
        PAYMENT_TYPE_PAY(3),
        /** 定期券 */
        PAYMENT_TYPE_PASS(4),
        /** パックチケット  */
        PAYMENT_TYPE_PACK_TICKET(5),
        /** Wallet支払い  */
        PAYMENT_TYPE_WALLET(6);

        companion object {
            @JvmStatic
            fun valueOf(payType: Int): PaymentType {
                PaymentType.values().forEach {
                    if (it.type == payType) {
                        return it
                    }
                }
                // Codes start at 1, so 0, the default TransactionErrorVO uses for a missing type,
                // resolves to PAYMENT_TYPE_CASH.
                return PAYMENT_TYPE_CASH
            }
        }
    }

    /**
     * 決済情報
     */
    data class PaymentInfo(
        val paymentType: Int,
        val status: Int
    )

    /**
     * スタンプ情報
     */
    data class BrandStampsInfo(
        val status: Int,
        val reason: Int
    )
}
