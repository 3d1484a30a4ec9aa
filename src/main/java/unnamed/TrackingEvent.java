/*
 * Constants that name the analytics events for code reading, menu taps and push receipt.
 */
package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum TrackingEvent {
    CODE_READER_SCAN,
    MENU_TAP_ICON,
    MENU_TAP_TUTORIAL,
    PUSH_RECEIVE_CHANGECHARGEERROR,
    PUSH_RECEIVE_CHANGECHARGESUCCESS
}
