package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum PassEvent {
    PASS_ENTRY_COMPLETE
}
