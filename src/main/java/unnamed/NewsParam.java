package unnamed;

/**
 * Firebase Analytics のイベントパラメータのキー。パラメータ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum NewsParam {
    NEWS_ID,
    NEWS_IMAGE_URL,
    NEWS_LIST,
    NEWS_META_DATA
}
