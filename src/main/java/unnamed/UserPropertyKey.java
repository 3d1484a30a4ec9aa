package unnamed;

/**
 * Firebase Analytics のユーザープロパティのキー。プロパティ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum UserPropertyKey {
    APP_ID,
    APP_VERSION,
    DEVICE_AUTH,
    FAST_MODE_STATUS,
    LOGIN
}
