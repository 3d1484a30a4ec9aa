/*
 * Parameter keys shared by many Firebase events, from payment and wallet state to signal strength
 * readings (RSSI_*) and YouTube video details.
 */
package unnamed;

import java.util.Locale;

/**
 * Firebase Analytics のイベントパラメータのキー。パラメータ名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsParam {
    ANNOUNCEMENT_TYPE,
    CONNECTED_VM,
    DEVICE_MODEL,
    ELAPSED_TIME,
    ERROR_CODE,
    /**
     * FROM gives the same key "from" as AnalyticsKey.FROM.
     */
    FROM,
    IC_STATUS,
    ID,
    IMAGE_URL,
    INCORRECTSETTING_TYPE,
    METHOD,
    NEWS_ID,
    OS_VERSION,
    PASS_STATUS,
    PAY_STATUS,
    QUANTITY,
    RESULT,
    RSSI_CONNECT,
    RSSI_DISPLAY_PERCENT,
    STAMP_STATUS,
    TEXT,
    TRANSACTION_AFFILIATION,
    TRANSITION_DESTINATION,
    TWO_WEEKS_CHALLENGE_IMAGE_URL,
    TWO_WEEKS_CHALLENGE_TRANSITION_URL,
    URL,
    VM_MASTER_ID,
    VM_MASTER_ID_ARRAY,
    WALLET_BALANCE,
    WALLET_USER,
    YOUTUBE_VIDEO_CAPTION,
    YOUTUBE_VIDEO_ID,
    YOUTUBE_VIDEO_LIST,
    YOUTUBE_VIDEO_URL;

    /** 送信するパラメータ名。 */
    public String getKey() {
        // Locale.ROOT keeps keys stable on any device locale, e.g. VM_MASTER_ID_ARRAY becomes
        // "vm_master_id_array".
        return name().toLowerCase(Locale.ROOT);
    }
}
