package jp.co.galrevik.vmapp.api.model.pass

/**
 * カード
 */
data class Card(
    // カードブランド画像URL
    val cardBrandImageUrl: String?,
    // カード登録可否フラグ
    val cardRegistrabilityFlg: Int?,
    // カード種別
    val cardType: Int?,
    // カード登録ステータス
    val registCardStatus: Int?,
)
