/*
 * Screen names sent as analytics screen-view events; renaming a constant changes the event name
 * that is sent.
 */
package unnamed;

/**
 * Firebase Analytics へ送る画面表示イベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum ScreenName {
    CODE_READER,
    HOME_VIEW_SCREEN,
    SCREEN_VIEW_TWO_WEEKS_CHALLENGE,
    SCREEN_VIEW_VM,
    TICKET_VIEW_SCREEN
}
