package jp.co.galrevik.vmapp.api.model.pay

/**
 * Data class used to store the datail about card.
 */
data class Card(
    val cardInfo: CardInfo?,
    val deviceInfo: DeviceInfo?,
    val registCard: Int?,
    val serviceType: Int?
)
