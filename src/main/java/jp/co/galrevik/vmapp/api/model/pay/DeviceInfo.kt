package jp.co.galrevik.vmapp.api.model.pay

/**
 * Data class used to store the card information about deivces.
 */
data class DeviceInfo(
    val authDatetime: String?,
    val currentPayMethod: Int?,
    val isAuthenticated: Int?
)
