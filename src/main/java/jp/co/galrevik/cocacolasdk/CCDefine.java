/*
 * Shared integer codes for the vending-machine SDK: operation sources, Bluetooth states, charge
 * modes, fee info types, vibration timing, product temperature and lighting, command responses,
 * notification IDs and single-bit masks. Each group is a set of plain int constants rather than an
 * enum, so values from different groups are interchangeable ints and a caller must pick the right
 * group by context. Several groups use distinct powers of two, so their values can be tested with
 * bitwise AND against a received byte.
 */
package jp.co.galrevik.cocacolasdk;

public class CCDefine {

    /**
     * Operation source values: 0 for the device and 1 for the lever, kept apart from the other
     * groups only by their names.
     */
    public static final int CCVMOperationDevice = 0;
    public static final int CCVMOperationLever = 1;

    // 発見可能な自動販売機の状態(BluetoothAdapterの状態)
    public static final int CCVMUnusedBLEStateUnknown = 0;          // 不明
    /**
     * Bluetooth adapter state codes 1 to 4 follow Unknown (0); a caller comparing a state must use
     * these exact ints, since no range check exists here.
     */
    public static final int CCVMUnusedBLEStatePoweredOff = 1;       // Bluetooth is currently powered off
    public static final int CCVMUnusedBLEStateUnauthorized = 2;     // The application is not authorized to use BLE
    public static final int CCVMUnusedBLEStateUnsupported = 3;      // Bluetooth is not supported on this hardware
    public static final int CCVMUnusedBLEStateResetting = 4;        // Bluetooth is currently resetting

    // 購入モード選択
    public static final int CCVMChargeModeNoCash = 0x01;            // 現金以外のみ
    public static final int CCVMChargeModeCash = 0x02;              // 現金使用可能


    // 自手数料情報
    public static final int CCVMInfoTypeCan = 0;                    // 缶の手数料情報
    public static final int CCVMInfoTypeCup = 1;                    // カップの手数料情報
    public static final int CCVMInfoTypeUnknown = 0xFF;             // 不明
    /**
     * 0xFFFFFFFF overflows into Java's signed int as -1, so a comparison against this marker must
     * use an int, not a long read of the same bytes.
     */
    public static final int CCVMEmptyMyNumber = 0xFFFFFFFF;         // 不正な自販機No.

    // アピール動作
    public static final int CCVMVibrationTimingConnected = 0;       // 接続（缶の挿入）
    public static final int CCVMVibrationTimingReceiveReceipt = 1;  // 自販機からのレシートデータ受信

    /**
     * Upper bound for the number of vibration repeats; the two timing values above say when a
     * vibration happens, this caps how often.
     */
    public static final int CCVMVIBRATIONCOUNT_MAX = 2;             // アピール動作の繰返し回数上限


    // ①「商品の商品選択」イベントに含まれる情報名
    public static final int CCVMProductTemperatureNormal = 0x00;           // 商品の位置の温度帯「常温」
    public static final int CCVMProductTemperatureCold = 0x01;             // 商品の位置の温度帯「冷」
    public static final int CCVMProductTemperatureHot = 0x02;              // 商品の位置の温度帯「温」
    public static final int CCVMProductTemperatureSuperCooling = 0x03;     // 商品の位置の温度帯「過冷却」
    public static final int CCVMProductTemperatureNone = 0x04;             // 商品の位置の温度帯「指定なし」
    /**
     * Select keeps the product selection going, Cancel ends it as an error; lighting states 0 to 3
     * describe how the chosen product's light behaves.
     */
    public static final int CCVMSelectProductProcessSelect = 0;     // 商品の商品選択継続（商品選択完了可能）
    public static final int CCVMSelectProductProcessCancel = 1;     // 商品の商品選択取消（エラー）
    public static final int CCVMLightingStateNone = 0;              // 当該商品の点灯状態「指定なし」
    public static final int CCVMLightingStateOff = 1;               // 当該商品の点灯状態「ＯＦＦ」
    public static final int CCVMLightingStateOn = 2;                // 当該商品の点灯状態「ＯＮ」
    public static final int CCVMLightingStateBlink = 3;             // 当該商品の点灯状態「点滅」


    // 商品点灯情報
    public static final int CCVMLightUpButtonControlOff = 0;        // 0x00:点灯しない（消灯）
    public static final int CCVMLightUpButtonControlOn = 1;         // 0x01:点灯（撤去・再販）
    public static final int CCVMLightUpButtonControlBlink = 2;      // 0x02:点灯（購入ボタンに合わせて点滅）
    public static final int CCVMLightUpRowPositionTop = 1;          // 0x01:点灯する列「上」
    public static final int CCVMLightUpRowPositionCenter = 2;       // 0x02:点灯する列「中」
    public static final int CCVMLightUpRowPositionBottom = 4;       // 0x04:点灯する列「下」
    public static final int CCVMLightUpRowPositionBottom2 = 8;      // 0x08:点灯する列「下2」


    // 確認コマンド VM通信コマンド情報
    public static final int CCVMSendCommandServiceVM = 0x00;        // 自動販売機サービス
    public static final int CCVMSendCommandServiceBT = 0x01;        // BT通信サービス


    // 確認コマンド 商品情報答
    public static final int CCVMSpecTypeCAUnsupportedBusinessUseUnsupported = 0x00;    // 無人業者カードリーダ非対応の業務使用登録の無い自販機
    public static final int CCVMSpecTypeCAUnsupportedBusinessUseSupported = 0x01;      // 無人業者カードリーダ対応の業務使用登録無し自販機
    public static final int CCVMSpecTypeCASupportedBusinessUseSupported = 0x02;        // 無人業者カードリーダ対応の業務使用登録有り自販機


    // 確認コマンド PIOサーバー認証応答
    public static final int CCVMPIOServerResponseCodeSuccess = 0x00;       // 課金成功
    public static final int CCVMPIOServerResponseCodeOpen = 0x01;          // 非課金でドア開け
    public static final int CCVMPIOServerResponseCodeCharge = 0x02;        // 操作権の獲得（課金待ち）
    public static final int CCVMPIOServerResponseCodeClose = 0x03;         // ドア閉じ設定


    // 確認コマンド PIOサーバーアクセス答
    public static final int CCVMPIOServerAccessResponseCodeSuccess = 0x00;             // 成功
    public static final int CCVMPIOServerAccessResponseCodeTimeout = 0x11;             // タイムアウト
    public static final int CCVMPIOServerAccessResponseCodeInvalidParameter = 0x12;    // 不正パラメーター
    public static final int CCVMPIOServerAccessResponseCodeTCPCut = 0x18;              // TCP切断
    public static final int CCVMPIOServerAccessResponseCodeAuthority = 0x21;           // 権限
    public static final int CCVMPIOServerAccessResponseCodeInsufficientFunds = 0x22;   // 残高不足
    public static final int CCVMPIOServerAccessResponseCodeBalanceOver = 0x24;         // 残高過多
    public static final int CCVMPIOServerAccessResponseCodeVMSetting = 0x31;           // 自販機設定
    public static final int CCVMPIOServerAccessResponseCodeVMInternal = 0x38;          // 自販機内部

    // 確認コマンド 情報切替
    public static final int CCVMChargeTypeNone = 0x00;                     // 未指定
    public static final int CCVMChargeTypeCharge = 0x01;                   // 課金
    public static final int CCVMChargeTypeSpecify = 0x02;                  // 指定
    public static final int CCVMChargeTypeChargeAndSpecify = 0x03;         // 課金・指定


    // 通知：ID（商品購入完了通知）
    public static final int CCVMNotifyIdPurchaseCompletion = 0x01;         // 商品購入完了通知

    // 通知：ID（接続管理）
    public static final int CCVMNotifyIdStartIssueReceipt = 0x02;          // 領収書発行開始
    public static final int CCVMNotifyIdEndIssueReceipt = 0x03;            // 領収書発行終了
    public static final int CCVMNotifyIdDisconnectRequest = 0x04;          // 切断指示

    // 通知：カードエミュ操作要求応答
    public static final int CCVMCardEmulationResponseCodeSuccess = 0x00;   // 成功
    public static final int CCVMCardEmulationResponseCodeSessionTimeout = 0x01;        // セッションタイムアウト
    public static final int CCVMCardEmulationResponseCodeBluetoothError = 0x02;        // Bluetoothエラー
    public static final int CCVMCardEmulationResponseCodeServerError = 0x04;           // サーバーエラー
    public static final int CCVMCardEmulationResponseCodeServerAccessError = 0x08;     // サーバーアクセスエラー

    // 通知：カードエミュ操作サーバー応答コード
    public static final int CCVMCardEmulationServerResponseCodeSuccess = 0x00;         // 成功
    public static final int CCVMCardEmulationServerResponseCodeTimeout = 0x01;         // タイムアウト
    public static final int CCVMCardEmulationServerResponseCodeForbidden = 0x02;       // Forbidden
    public static final int CCVMCardEmulationServerResponseCodeInvalidParameter = 0x04;// Invalid Parameter
    public static final int CCVMCardEmulationServerResponseCodeCardError = 0x08;       // カードエラー
    public static final int CCVMCardEmulationServerResponseCodeDataCheckError = 0x80;  // データチェックエラー


    // 通知：操作開始（状態通知）
    public static final int CCVMDisconnectReasonUnknown = 0x00;            // 巻き上げ不明状態
    public static final int CCVMDisconnectReasonUserCancel = 0x01;         // ユーザーキャンセル（巻き上げ）


    /**
     * Masks for bits 0 to 7 of a byte; each value is 1 shifted left by its bit number, e.g.
     * CCVMBit5 = 1 << 5 = 0x20.
     */
    public static final int CCVMBit0 = 0x01;
    public static final int CCVMBit1 = 0x02;
    public static final int CCVMBit2 = 0x04;
    public static final int CCVMBit3 = 0x08;
    public static final int CCVMBit4 = 0x10;
    public static final int CCVMBit5 = 0x20;
    public static final int CCVMBit6 = 0x40;
    public static final int CCVMBit7 = 0x80;

}
