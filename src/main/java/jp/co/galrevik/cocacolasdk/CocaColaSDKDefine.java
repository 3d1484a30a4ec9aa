/*
 * Gathers the package's shared constants: the logging switch, server URL and credential strings,
 * server command codes, session and frame-control byte codes, system and service IDs with numeric
 * limits, BLE sizes, vibration counts, and the UUID strings used to find vending-machine beacons
 * and services. Every member is a public static final primitive or String, so the compiler inlines
 * these values into the classes that use them, and a change here takes effect only after those
 * classes are recompiled.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * 定数宣言クラス
 *
 */
class CocaColaSDKDefine {
    // LOG表示設定：リリース前にfalseにすること
    public static final boolean SHOWDLOG = true;

    // CocaColaServerのURL
    public static final String CocaColaServerURL = "";

    // CCServerSDK共通
    public static final long VersionCode = 1;

    // CCServerSDK認証用ID
    public static final String CCServerSDKID = "cDJfeA==";

    // CCServerSDK認証用PW
    public static final String CCServerSDKPW = "JmQydQ==";

    /**
     * CCServerへのコマンド
     */
    public static final int CCServerCommandAuth = 1;
    /**
     * Command codes sent to the server; 1 to 3 are consecutive but data access is 16, so treat
     * each value as a distinct code rather than as part of a range.
     */
    public static final int CCServerCommandCreateCard = 2;
    public static final int CCServerCommandCreateOTHWID = 3;
    public static final int CCServerCommandDataAccess = 16;

    //CCServerSDK・ICCServeraccess共通　カード通信のSessionが継続しているか
    public static final byte CCServerSDKSessionControlOpen = 0;
    /**
     * Open is 0 and Close is 1, so a zero byte means the card session continues.
     */
    public static final byte CCServerSDKSessionControlClose = 1;

    //CCServerSDK・ICCServerdataccess共通　カード通信フレーム制御
    /**
     * 先頭
     */
    public static final byte CCServerSDKCardAccessFrameControlStart = 1;
    /**
     * 途中
     */
    public static final byte CCServerSDKCardAccessFrameControlContinue = 2;
    /**
     * 最後
     */
    public static final byte CCServerSDKCardAccessFrameControlEnd = 3;
    /**
     * データなし
     */
    public static final byte CCServerSDKCardAccessFrameControlNone = 0;

    // システムID
    public static final int COCACOLA_SYSTEMID = 1;
    /**
     * The two system IDs are 1 and 2; callers pick one by name.
     */
    public static final int PIOSV_SYSTEMID = 2;

    // 蓄積/掛売WID
    public static final long USERID_MAX = 999999999999L;
    /**
     * The service IDs are not in numeric order (7, 1, then 3 and 6 below), so refer to them by
     * name rather than by position.
     */
    public static final int PURCASE_SERVICEID = 7;
    public static final int WALLET_SERVICEID = 1;
    // 掛売WID
    public static final int ROYALTY_SERVICEID = 3;
    // 常用自販機
    public static final int OFTENUSEVM_SERVICEID = 6;
    // わたし拡張通番
    public static final int MYNUMBER_MAX = 99999;

    // カードIDのバイト長
    public static final int CC_CARD_ID_BYTE_LENGTH = 6;

    // リモート決済時の自販機最大数
    public static final int REMOTEPAY_MAX_VM_COUNT = 16;

    // BLEのSend最大数
    public static final int BLESENDDATAMAXSIZE = 512;

    // 振動回数
    // 自販機に接続
    public static final int VIBRATIONCOUNT_VMCONNECTED = 1;
    // 支払い処理のレスポンス受信
    public static final int VIBRATIONCOUNT_RECEIVERECEIPT = 2;

    // VM BeaconのUUID（VM Beaconは本UUIDでスキャン）
    public static final String VMBeaconUUID = "F1FB2A7C-C58A-4F7C-A24E-88607B447AD9";

    // 自販機サービスUUID
    public static final String VMSERVICEUUID = "0A37B48B-BC03-42F6-972F-34A3259DA6EF";

    // アドバタイズのカンパニーID・各サービスUUID
    public static final int VM_SERVICEUUID_ADVERTISE_COMIDENTIFIER = 0x02BB;
    /**
     * VM_SERVICEUUID_VMINFO has the same value as VMSERVICEUUID above, so either name selects the
     * same service; the 0x02BB above is a company identifier field in the advertisement, not a
     * UUID.
     */
    public static final String VM_SERVICEUUID_VMINFO = "0A37B48B-BC03-42F6-972F-34A3259DA6EF";
    public static final String VM_SERVICEUUID_OPVM = "688F48CA-8F67-41A6-B05F-9B99F3442FF4";
    public static final String VM_SERVICEUUID_OPBT = "D891B009-BE19-4B54-9D64-384C875C4AA1";
    public static final String VM_SERVICEUUID_DEVICEINFO = "BCD01923-4EDA-4E69-A1F4-5755E19E1A73";
    public static final String VM_SERVICEUUID_CARD = "5B74EAB6-F06B-4D84-B85F-E90AF679E6ED";
}
