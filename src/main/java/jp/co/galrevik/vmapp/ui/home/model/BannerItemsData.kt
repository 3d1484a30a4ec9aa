/*
 * Holds one home banner entry: an ID, a layout stored as an HomeBannerLayoutType ordinal (UNKNOWN
 * until set), and its banner list. Every field has a default, so an empty instance can be built
 * without arguments.
 */
package jp.co.galrevik.vmapp.ui.home.model

data class BannerItemsData(
    /**
     * 固有ID
     */
    var newsId: Int = 0,

    /**
     * バナーのレイアウトタイプ
     */
    var layout: Int = HomeBannerLayoutType.UNKNOWN.ordinal,

    /**
     * バナー一覧
     */
    var homeBanners: List<BannerDetail> = emptyList()
) {
    /**
     * Both target flags are Ints rather than Booleans, and 0 is their default.
     */
    data class BannerDetail(

        /**
         *　表示される画像の URL
         */
        var imageUrl: String = "",

        /**
         * 画像をタップした時に遷移するURL
         */
        var detailUrl: String = "",

        /**
         * コメント
         */
        var comment: String = "",

        /**
         * キャンペーンキーターゲット
         */
        var isCampaignKeyTarget : Int = 0,
        /**
         * 歩活キャンペーンターゲット
         */
        var isWalkCampaignTarget : Int = 0

    )
}
