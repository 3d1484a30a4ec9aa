package jp.co.galrevik.vmapp.api.model.pass

/**
 * パス契約VO
 */
data class PassContractVo(
    // オーソリステータス
    val authorizationStatus: Int?,
    // 利用端末可否フラグ
    val availableDeviceFlg: Int?,
    // 解約済みフラグ
    val canceledFlag: Int?,
    // カードリスト
    val cardList: List<Card>?,
    // カード種別
    val cardType: Int?,
    // カード変更可否フラグ
    val changeableCardFlg: Int?,
    // 契約終了日時
    val contractEndDatetime: String?,
    // 契約開始日時
    val contractStartDatetime: String?,
    // 契約ステータス
    val contractStatus: Int?,
    // 当日交換済み回数
    val dayExchangedCount: Int?,
    // 当月交換済み回数
    val monthExchangedCount: Int?,
    // 当日交換可能回数
    val dayExchangeableCount: Int?,
    // 当月交換可能回数
    val monthExchangeableCount: Int?,
    // 過去契約フラグ
    val pastContractFlg: Int?,
    // プラン名
    val planName: String?,
    // プラン料金
    val planPrice: Int?,
    // 記号
    val symbol: String?,
    )
