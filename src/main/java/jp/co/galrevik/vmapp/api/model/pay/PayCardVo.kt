package jp.co.galrevik.vmapp.api.model.pay

/**
 * Data class used to store the card list.
 */
data class PayCardVo(
    val cardList: List<Card>?,
    val havePurchased: Int?,
    val status: Int?
)
