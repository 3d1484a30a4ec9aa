package jp.co.galrevik.vmapp.api.model.user

/**
 * サードパーティー情報
 */
data class ThirdPartyInfo(
    val thirdPartyType: Int?,
)
