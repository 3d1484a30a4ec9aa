package jp.co.galrevik.vmapp.api.model.pay

/**
 * Data class used to store the card information.
 */
data class CardInfo(
    val cardBrandImageUrl: String?,
    val cardIssurName: String?,
    val cardType: Int?
)
