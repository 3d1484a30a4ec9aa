package jp.co.galrevik.vmapp.api.model.ic

/**
 * ICカードリストVO
 */
data class IcCardListVo(
    // リスト
    val list: List<IcCard>?,
)
