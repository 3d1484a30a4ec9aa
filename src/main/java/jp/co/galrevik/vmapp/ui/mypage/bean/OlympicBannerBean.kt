/*
 * Wraps a mutable list of banner entries in one data class.
 */
package jp.co.galrevik.vmapp.ui.mypage.bean

data class OlympicBannerBean(
    var olympicBanner: MutableList<OlympicBannerInfoBean>
)
