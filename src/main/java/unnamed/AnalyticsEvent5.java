/*
 * Account-screen taps, login steps and third-party authentication errors; the sent event name
 * follows the constant, so renaming one changes the logged event.
 */
package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsEvent5 {
    ACCOUNT_TAP_DELETE,
    ACCOUNT_TAP_DRINKTICKET,
    ACCOUNT_TAP_PAY,
    ACCOUNT_TAP_REAUTHORIZATION,
    ACCOUNT_TAP_STAMPCOLLECTION,
    AUTHENTICATION_ERROR_3RDPARTY,
    LOGIN_ADD_LINE_FRIEND,
    LOGIN_COMPLETE,
    LOGIN_TAP_LOGIN,
    RECERTIFICATION_ERROR_3RDPARTY
}
