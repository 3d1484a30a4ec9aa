/*
 * Pairs a banner image URL with an Int news ID, neither having a default.
 */
package jp.co.galrevik.vmapp.ui.mypage.bean

data class OlympicBannerInfoBean(
    var imageUrl: String,
    var transitionNewsId: Int,
)
