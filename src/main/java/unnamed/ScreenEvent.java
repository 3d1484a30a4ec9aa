package unnamed;

/**
 * Firebase Analytics へ送る画面表示イベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum ScreenEvent {
    SCREEN_VIEW_WALK
}
