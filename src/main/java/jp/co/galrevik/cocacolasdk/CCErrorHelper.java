/*
 * Static factories that build CCError values with fixed codes and English messages, so callers do
 * not repeat code and message pairs. Overloads differ only in whether they take a userInfo map, a
 * message string or a detail object, and the no-argument forms delegate to them. A null literal
 * argument matches both the Map and the String overloads in several of these, which Java rejects
 * as ambiguous, so callers must cast it.
 */
package jp.co.galrevik.cocacolasdk;

import java.util.Map;

/**
 * エラー生成
 */
class CCErrorHelper {

    // コマンド処理レスポンスエラー
    public final static String CCErrorDescriptionCommandResponseError = "Response command error";
    // コマンド処理レスポンスエラー(切断指示)
    public final static String CCErrorDescriptionCommandResponseDisconnectRequest = "It was disconnect by the disconnecting request";
    // 接続処理タイムアウト
    public final static String CCErrorDescriptionConnectionTimeout = "It timed out because there is no response of connection";
    // 切断しました
    public final static String CCErrorDescriptionDisconnect = "It has been disconnected from the connection destination";
    // BLEコマンドの値の解析失敗
    public final static String CCErrorDescriptionFailedParseCharacteristicValue = "It failed to parse the value of the characteristic";
    // 自動販売機から自動販売機情報を読み込みに失敗
    public final static String CCErrorDescriptionFailedReadVMInfo = "It failed to get the information of the vending machine";
    // 自動販売機からCapability情報を読み込みに失敗
    public final static String CCErrorDescriptionFailedReadVMCapability = "It failed to get the capability information of the vending machine";
    // 自動販売機からシード値を読み込みに失敗
    public final static String CCErrorDescriptionFailedReadVMSeed = "It failed to get seed for the vending machine authentication";
    // 自動販売機のシード値生成失敗
    public final static String CCErrorDescriptionFailedGenerateSeed = "Vending machine failed to generate the seed for authentication";
    // 型が異なる
    public final static String CCErrorDescriptionInvalidDataSize = "Data size is invalid";
    // コマンドのパース失敗
    public final static String CCErrorDescriptionParseCommand = "Command parsing failed";
    // Readvalueのパース失敗
    public final static String CCErrorDescriptionParseReadValue = "Read Value parsing failed";
    // 想定外のエラー
    public final static String CCErrorDescriptionUnknownError = "Unknown error";
    // 無効なコマンドIDを受け取った
    public final static String CCErrorDescriptionUnknownCommandId = "Unknown command ID";
    // 無効なリクエストを受け取った
    public final static String CCErrorDescriptionInvalidRequest = "Request is invalid";
    // 無効な引数を受け取った
    public final static String CCErrorDescriptionInvalidParameter = "Parameter is invalid";
    public final static String CCErrorDescriptionFailedSelectProductNotMatch = "Bottlers code failed to selection of product for that did not match";
    public final static String CCErrorDescriptionFailedVCCS33VersionUnsupported = "Unsupported VCCS33 version";

    public CCErrorHelper() {}

    /**
     * The message is empty; any detail has to travel in userInfo.
     */
    public static CCError makeCannotCommunicationVMError(Map<String, Object> userInfo) {
        return new CCError(CCError.CCErrorCannotCommunicationVM, "", userInfo);
    }

    /**
     * Delegates with a null userInfo, so getUserInfo on the result returns null.
     */
    public static CCError makeCommandResponseError() {
        return makeCommandResponseError(null);
    }

    public static CCError makeCommandResponseError(Map<String, Object> userInfo) {
        return new CCError(CCError.CCErrorCommandResponseError, CCErrorDescriptionCommandResponseError, userInfo);
    }

    /**
     * These factories leave the message empty and userInfo null; only the code tells the errors
     * apart.
     */
    public static CCError makeDisconnectError() {
        return new CCError(CCError.CCErrorDisconnect, "", null);
    }

    public static CCError makeExclusiveError() {
        return new CCError(CCError.CCErrorExclusive, "", null);
    }

    public static CCError makeForbiddenError() {
        return new CCError(CCError.CCErrorForbidden, "", null);
    }

    public static CCError makeInternalVMError() {
        return new CCError(CCError.CCErrorInternalVM, "", null);
    }

    /**
     * makeInternalVMError(null) does not compile because it matches both the Map and the String
     * overloads; a cast is needed.
     */
    public static CCError makeInternalVMError(Map<String, Object> userInfo) {
        return new CCError(CCError.CCErrorInternalVM, "", userInfo);
    }

    public static CCError makeInternalVMError(String message) {
        return new CCError(CCError.CCErrorInternalVM, message, null);
    }

    /**
     * Uses the internal code 10000, not a public one, so callers outside the package see a code
     * absent from the public list.
     */
    public static CCError makeInvalidDataSizeError() {
        return new CCError(CCError.CCErrorInvalidDataSize, CCErrorDescriptionInvalidDataSize, null);
    }

    public static CCError makeInvalidParamError() {
        return makeInvalidParamError(null);
    }

    /**
     * The detail is placed in parentheses after the base text, e.g. detail 5 gives "Parameter is
     * invalid (5)"; null gives the base text alone.
     */
    public static CCError makeInvalidParamError(Object detail) {
        if (detail == null) {
            return new CCError(CCError.CCErrorInvalidParameter, String.format("%s", CCErrorDescriptionInvalidParameter), null);
        }
        return new CCError(CCError.CCErrorInvalidParameter, String.format("%s (%s)", CCErrorDescriptionInvalidParameter, detail), null);
    }

    public static CCError makeInvalidRequestError() {
        return new CCError(CCError.CCErrorInvalidRequest, CCErrorDescriptionInvalidRequest, null);
    }

    public static CCError makeInvalidResponseError() {
        // Passes an empty string, which selects the String overload and gives an empty message.
        return makeInvalidResponseError("");
    }

    public static CCError makeInvalidResponseError(String message) {
        return new CCError(CCError.CCErrorInvalidResponse, message, null);
    }

    public static CCError makeInvalidVCCS33VersionUnsupportedError() {
        return new CCError(CCError.CCErrorVCCS33VersionUnsupported, CCErrorDescriptionFailedVCCS33VersionUnsupported, null);
    }

    /**
     * The parse-seed code is paired with the seed-generation failure text, not the read-seed text.
     */
    public static CCError makeParseSeedError() {
        return new CCError(CCError.CCErrorParseSeed, CCErrorDescriptionFailedGenerateSeed, null);
    }

    public static CCError makeRequestFailedError() {
        // The empty string literal picks the String overload, so userInfo ends up null.
        return makeRequestFailedError("");
    }

    public static CCError makeRequestFailedError(Map<String, Object> userInfo) {
        return new CCError(CCError.CCErrorRequestFailed, "", userInfo);
    }

    public static CCError makeRequestFailedError(String message) {
        return new CCError(CCError.CCErrorRequestFailed, message, null);
    }

    /**
     * The message always refers to a connection timeout, whichever request actually timed out.
     */
    public static CCError makeTimeoutError() {
        return new CCError(CCError.CCErrorTimeout, CCErrorDescriptionConnectionTimeout, null);
    }

    /**
     * Appends the rejected ID to the text, e.g. commandId 7 gives "Unknown command ID (7)".
     */
    public static CCError makeUnknownCommandError(int commandId) {
        return new CCError(CCError.CCErrorUnknownCommandId, String.format("%s (%d)", CCErrorDescriptionUnknownCommandId, commandId), null);
    }

    public static CCError makeUnknownError() {
        return new CCError(CCError.CCErrorUnknown, CCErrorDescriptionUnknownError, null);
    }
}
