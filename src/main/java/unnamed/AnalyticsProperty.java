package unnamed;

/**
 * Firebase Analytics のユーザープロパティのキー。プロパティ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsProperty {
    APP_VERSION,
    LOGIN
}
