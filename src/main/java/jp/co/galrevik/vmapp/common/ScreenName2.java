/*
 * Five analytics events, one screen view and four tab taps, each named by its constant.
 */
package jp.co.galrevik.vmapp.common;

/**
 * Firebase Analytics へ送る画面表示イベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum ScreenName2 {
    SCREEN_VIEW_VM_PROXIMITY,
    VM_TAP_CASH_TAB,
    VM_TAP_PASS_TAB,
    VM_TAP_PAY_TAB,
    VM_TAP_TICKET_TAB
}
