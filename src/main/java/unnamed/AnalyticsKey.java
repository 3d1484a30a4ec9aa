/*
 * Parameter keys for challenge and walk events; getKey uses Locale.ROOT, so CHALLENGE_FROM yields
 * "challenge_from" whatever the device language.
 */
package unnamed;

import java.util.Locale;

/**
 * Firebase Analytics のイベントパラメータのキー。パラメータ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsKey {
    CHALLENGE_ACHIEVED_BOTTLES,
    CHALLENGE_ACHIEVED_SQUARE,
    CHALLENGE_CONSECUTIVE_ACHIEVEMENTS,
    CHALLENGE_FROM,
    FROM,
    WALK_LINK;

    /** 送信するパラメータ名。 */
    public String getKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
