package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsEvent2 {
    CASHCHARGE_COMPLETE_RECEPTION,
    CASHCHARGE_MISTAKE_NUMBER,
    CASHCHARGE_SUBMIT_NUMBER
}
