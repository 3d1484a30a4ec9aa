package jp.co.galrevik.vmapp.common;

/**
 * Firebase Analytics のイベントパラメータのキー。パラメータ名は定数名の小文字（{@link AnalyticsTracker} が変換する）。
 */
public enum TrackingKey2 {
    TRANSITION_DESTINATION
}
