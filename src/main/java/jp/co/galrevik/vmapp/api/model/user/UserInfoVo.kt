package jp.co.galrevik.vmapp.api.model.user

/**
 * ユーザー情報レスポンス
 */
data class UserInfoVo(
    val age: Int?,
    val appId: String?,
    val birthday: String?,
    val cokeOnNickname: String?,
    val gender: Int?,
    val myAreaCode: String?,
    val pinCode: String?,
    val profileImageUrl: String?,
    val result: Int?,
    val thirdPartyInfo: List<ThirdPartyInfo>?,
    val vmConnectionId: String?,
    val walletUserStatus: Int?,
)
