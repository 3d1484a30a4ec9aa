/*
 * Nullable mirror of TransactionError. toTransactionError builds the non-null model and replaces
 * each missing field, or missing nested object, with a default code.
 */
package jp.co.galrevik.vmapp.api.model.purchase

data class TransactionErrorVO(
    val result: Int?,
    val paymentInfo: PaymentInfo?,
    val brandStampsInfo: BrandStampsInfo?
) {
    private fun toBrandStampsInfo(brandStampsInfo: BrandStampsInfo?): TransactionError.BrandStampsInfo{
       val status = brandStampsInfo?.status?:0
       // 999 matches no StampsReason, so StampsReason.valueOf maps a missing reason to
       // STAMP_REASON_OUTSTANDING.
       val reason = brandStampsInfo?.reason?:999
        return TransactionError.BrandStampsInfo(status,reason)
    }

    private fun toPaymentInfo(paymentInfo: PaymentInfo?) : TransactionError.PaymentInfo{
       // A missing type becomes 0, which PaymentType.valueOf resolves to PAYMENT_TYPE_CASH.
       val paymentType = paymentInfo?.paymentType?:0
        val status = paymentInfo?.status?:0
        return TransactionError.PaymentInfo(paymentType,status)
    }

    fun toTransactionError(): TransactionError {
        return TransactionError(
            result?:0,
            toPaymentInfo(paymentInfo),
            toBrandStampsInfo(brandStampsInfo)
        )
    }

    data class PaymentInfo(
        val paymentType: Int?,
        val status: Int?
    )

    data class BrandStampsInfo(
        val status: Int?,
        val reason: Int?
    )
}
