/*
 * Shared system and service ids that the reader-emulation helper and the completion receiver use
 * for card access.
 */
package jp.co.galrevik.cocacoladigitalticket;

class CCDTicketDefine {
    public static int COCACOLA_SYSTEMID = 1;
    public static int DTICKET_SERVICEID = 4;

    public CCDTicketDefine() {
    }
}
