package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum QuickMenuEvent {
    QUICKMENU_TAP_CLOSE,
    QUICKMENU_TAP_FAQ,
    QUICKMENU_TAP_OSAIFU,
    QUICKMENU_TAP_VM
}
