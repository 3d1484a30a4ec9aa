package unnamed;

/**
 * Firebase Analytics のイベントパラメータのキー。パラメータ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum MustBuyParam {
    ID
}
