package unnamed;

/**
 * Firebase Analytics へ送るイベント。イベント名は定数名の小文字（{@link jp.co.galrevik.vmapp.common.AnalyticsTracker} が変換する）。
 */
public enum EventType {
    GET_OLYMPIC_POINT,
    TICKET_PRESENT_TAP_PRESENT,
    VMCONNECTION_DISCONNECT_VM
}
