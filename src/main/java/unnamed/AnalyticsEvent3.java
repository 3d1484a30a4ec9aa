/*
 * Ticket-present and YouTube video events; renaming a constant changes the event name that gets
 * sent.
 */
package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum AnalyticsEvent3 {
    TICKET_PRESENT_CONNECT_TO_GET,
    TICKET_PRESENT_SEARCH_TO_GET,
    TICKET_PRESENT_SEARCH_TO_SEND,
    TICKET_PRESENT_UNMATCH_FRIEND,
    YOUTUBE_VIDEO_THUMBNAIL,
    YOUTUBE_VIDEO_WATCH
}
