package jp.co.galrevik.cocacolareceipt;

class CCReceiptDefine {
    /*! Cocacola system id */
    public static int COCACOLA_SYSTEMID = 1;
    /*! Royalty service id */
    public static int ROYALTY_SERVICEID = 3;

    public CCReceiptDefine() {
    }
}
