/*
 * Parameter keys attached to the referral share analytics event.
 */
package unnamed;

/**
 * 友だち紹介の共有イベントのパラメータのキー。パラメータ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum ShareKey {
    SHARE_TYPE,
    SYMBOL
}
