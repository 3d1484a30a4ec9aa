package jp.co.galrevik.vmapp.api.model.pay

/**
 * Data class used to store the card Type.
 */
data class CardType(
    val cardType: Int
)
