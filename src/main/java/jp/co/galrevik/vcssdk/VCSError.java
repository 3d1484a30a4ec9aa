package jp.co.galrevik.vcssdk;

import java.util.HashMap;

/**
 * VCS のエラー情報
 * VCSExceptionはこのクラスを保持します。
 */
public class VCSError {

    // Data is invalid
    public static final String VCSErrorDescriptionInvalidData = "Data is invalid";
    public static final int VCSErrorCodeInvalidData = 1;

    // Parameter is invalid
    public static final String VCSErrorDescriptionInvalidParameter = "Parameter is invalid";
    public static final int VCSErrorCodeInvalidParameter = 2;

    // The reason of error is unknown
    public static final String VCSErrorDescriptionUnknown = "Unknown error";
    /**
     * Codes are 0 for unknown, 1 and 2 for local data and parameter checks, and 101 to 105 for
     * server request failures. The 10x codes have no description constants.
     */
    public static final int VCSErrorCodeUnknown = 0;

    // VCSServerRequest: request failed
    public static final int VCSErrorCodeRequestFailed = 101;

    // VCSServerRequest: invalid response data
    public static final int VCSErrorCodeInvalidResponse = 102;

    // VCSServerRequest: timeout
    public static final int VCSErrorCodeTimeout = 103;

    // VCSServerRequest: cannot connect to host
    public static final int VCSErrorCodeCannotConnectToHost = 104;

    // VCSServerRequest: cannot find host
    public static final int VCSErrorCodeCannotFindHost = 105;

    /**
     * Set only by the constructor. getUserInfo returns the held map itself, so changes to it are
     * seen by every holder.
     */
    private int code;
    private String message;

    private HashMap<String, Object> userInfo;


    /**
     * コンストラクタ
     *
     * @param code     errorのコード
     * @param message  message
     * @param userInfo userInfo
     */
    public VCSError(int code, String message, HashMap<String, Object> userInfo) {
        // userInfo may be null; the request and parser classes in this package always pass null.
        this.code = code;
        this.message = message;
        this.userInfo = userInfo;
    }

    /**
     * コード
     *
     * @return code
     */
    public int getCode() {
        return code;
    }

    /**
     * メッセージ
     *
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * userInfo
     *
     * @return userInfo
     */
    public HashMap<String, Object> getUserInfo() {
        return userInfo;
    }

}
