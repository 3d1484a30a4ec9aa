/*
 * Error value type for the SDK: a numeric code, a message and an optional userInfo map carrying
 * extra detail such as failure flags or server response codes. Public codes 0x0000 to 0x000D are
 * for SDK users, while package-private codes from 10000 up mark internal parsing and command
 * failures. Instances are built directly, by copying a VCSError, or through CCErrorHelper, and are
 * wrapped by CCException when thrown.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Map;

import jp.co.galrevik.vcssdk.VCSError;

/**
 * エラー定義
 */
public class CCError {

    /**
     * Public error codes for SDK callers; the values are not listed in numeric order, with 0x000D
     * declared before 0x000C.
     */
    public static final int CCErrorUnknown = 0x0000;                // 不明なエラー
    public static final int CCErrorInvalidRequest = 0x0001;         // リクエストが不正
    public static final int CCErrorDisconnect = 0x0002;             // 接続先との接続が切断された
    public static final int CCErrorInvalidParameter = 0x0003;       // パラメータが不正
    public static final int CCErrorTimeout = 0x0004;                // 想定時間内にレスポンスが返ってこなかった
    public static final int CCErrorExclusive = 0x0005;              // 他の処理（リクエスト）と競合が起きた
    public static final int CCErrorRequestFailed = 0x0006;          // リクエストの処理に失敗した
    public static final int CCErrorInternalVM = 0x0007;             // VM内部エラー
    public static final int CCErrorInvalidResponse = 0x0008;        // レスポンスが不正
    public static final int CCErrorForbidden = 0x0009;              // アクセス権が不十分
    public static final int CCErrorCannotConnectToHost = 0x000A;    // システムエラーのため、Bluetoothに接続できなかった
    public static final int CCErrorCannotFindHost = 0x000B;         // BLEで見つけられなかった (自販機が見つけられなかった）
    public static final int CCErrorCannotCommunicationVM = 0x000D;  // 通信不可
    public static final int CCErrorVCCS33VersionUnsupported = 0x000C;   // 未サポートVCCSバージョン

    /**
     * Internal codes from 10000 up are package-private and stay clear of the small public range,
     * so the two sets never overlap.
     */
    static final int CCErrorUnknownCommandId = 10001;               // コマンドが不正
    static final int CCErrorParseCommand = 10002;                   // コマンドのparseが失敗した
    static final int CCErrorParseSeed = 10003;                      // Seedのparseが失敗した
    static final int CCErrorCommandResponseError = 10004;           // コマンドにおいてErrコードが返ってきた
    static final int CCErrorServerResponse = 10005;                 // サーバ系
    static final int CCErrorInvalidDataSize = 10000;

    /**
     * Key under which a selectProduct failure stores its reason in userInfo; the reason is built
     * from the flag bytes below.
     */
    public static final String CCErrorSelectProductFailStateKey = "CCErrorSelectProductFailStateKey";                         // selectProductエラーでuserInfoに含められる値のKey
    /**
     * Failure reasons are separate bits 0x01 to 0x20, so one byte can carry several, e.g. 0x03
     * means sold out and not enough money.
     */
    public static final byte CCErrorSelectProductFailStateInvalidProductCode = 0x01;              // 品切れ
    public static final byte CCErrorSelectProductFailStateShortageMoney = 0x02;                   // 金が足りない
    public static final byte CCErrorSelectProductFailStateInvalidTemperature = 0x04;              // 要求するstateが無効
    public static final byte CCErrorSelectProductFailStateNoSale = 0x08;                          // 販売しない場子
    public static final byte CCErrorSelectProductFailStateNoChange = 0x10;                        // 釣銭がない場合
    public static final byte CCErrorSelectProductFailStateNotAccept = 0x20;                       // 購入が不許可の場合

    /**
     * userInfo keys for passing server, card emulation and product-mismatch details along with an
     * error.
     */
    public static final String CCErrorPIOServerAccessResponseCodeKey = "CCErrorPIOServerAccessResponseCodeKey";
    public static final String CCErrorCardEmulationResponseCodeKey = "CCErrorCardEmulationResponseCodeKey";
    public static final String CCErrorCardEmulationServerResponseCodeKey = "CCErrorCardEmulationServerResponseCodeKey";
    public static final String CCErrorNotMatchProductTemperatureKey = "CCErrorNotMatchProductTemperatureKey";
    public static final String CCErrorNotMatchBottlerProductCodeKey = "CCErrorNotMatchBottlerProductCodeKey";

    // Userinfo  key CCErrorLocalizedDescriptionKey

    public final static String CCErrorLocalizedDescriptionKey = "CCErrorLocalizedDescriptionKey";

    private static final boolean PRINT_STACK_TRACE = false;

    private int mCode;

    private String mMessage;

    /**
     * May be null; many CCErrorHelper factories pass null, so readers must check before using it.
     */
    private Map<String, Object> mUserInfo;

    public CCError(int code, String message, Map<String, Object> userInfo) {
        mCode = code;
        mMessage = message;
        mUserInfo = userInfo;
    }

    /**
     * Copies code, message and userInfo from the VCSError unchanged, so the code is not mapped
     * onto the constants above.
     */
    public CCError(VCSError error) {
        mCode = error.getCode();
        mMessage = error.getMessage();
        mUserInfo = error.getUserInfo();
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, Object> getUserInfo() { return mUserInfo; }

    @Override
    public String toString() {
        // A null message or userInfo is printed as the text "null" by String.format rather than
        // causing a failure.
        return String.format("{code=%d, message=%s, userInfo=%s}", mCode, mMessage, mUserInfo);
    }
}
