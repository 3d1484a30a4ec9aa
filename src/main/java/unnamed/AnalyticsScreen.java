/*
 * The OSAIFU tap and view events plus camera, news, scan and walk screen views; despite the type
 * name, most constants are taps.
 */
package unnamed;

/**
 * Firebase Analytics へ送る画面表示イベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsScreen {
    CHANGE_TAP_PAYMENTMETHOD,
    OSAIFU_TAP_ADDPAYMENT,
    OSAIFU_TAP_CHANGEPAYMENT,
    OSAIFU_TAP_HISTORY,
    OSAIFU_TAP_IC,
    OSAIFU_TAP_MULTIPAYMENT,
    OSAIFU_TAP_PASS,
    OSAIFU_TAP_PAY,
    OSAIFU_TAP_TICKET,
    OSAIFU_TAP_WALLET,
    OSAIFU_VIEW_SCREEN,
    SCREEN_VIEW_CAMERA,
    SCREEN_VIEW_NEWS,
    SCREEN_VIEW_SCAN,
    SCREEN_VIEW_WALK
}
