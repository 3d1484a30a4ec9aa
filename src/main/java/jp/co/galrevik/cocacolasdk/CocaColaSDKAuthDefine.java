/*
 * Package-private holder for the encoded server SDK ID and password constants.
 */
package jp.co.galrevik.cocacolasdk;

class CocaColaSDKAuthDefine {

    public static final String CCServerSDKID = "cDJfeA==";
    public static final String CCServerSDKPW = "JmQydQ==";

}
