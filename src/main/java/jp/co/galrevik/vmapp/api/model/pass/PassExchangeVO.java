/*
 * Holds the pass exchange API response: an int result and a list of reason entries, each a code
 * and message pair, with the result and error code constants alongside.
 */
package jp.co.galrevik.vmapp.api.model.pass;

import androidx.annotation.NonNull;

import java.util.List;

/** <b>PASS交換 API レスポンス</b>*/
public final class PassExchangeVO {
    /**
     * Companion has only a private constructor and no members, so this instance holds no state.
     */
    public static final Companion Companion = new Companion();

    /** PASS交換API結果 */
    private int result = -1;
    /** 理由 */
    private List<PassExchangeReasonVO> reasons;

    /** PASS交換API結果 */
    public final int getResult() {
        // Reads -1, the UNKNOWN_RESPONSE value, until setResult is called; RESULT_OK is 0 and
        // RESULT_NG is 1.
        return this.result;
    }

    /** PASS交換API結果 */
    public final void setResult(final int result) {
        this.result = result;
    }

    /** 理由 */
    public final List<PassExchangeReasonVO> getReasons() {
        // Null until setReasons is called.
        return this.reasons;
    }

    /** 理由 */
    public final void setReasons(final List<PassExchangeReasonVO> reasons) {
        this.reasons = reasons;
    }


    /** PASS交換 API レスポンス の詳細部*/
    public final class PassExchangeReasonVO {
        /** <i>理由コード</i>*/
        private final String code;
        /** <i>メッセージ</i>*/
        private final String message;

        /**
         * PassExchangeReasonVO is an inner, non-static class, so creating one needs an enclosing
         * PassExchangeVO instance, as in outer.new PassExchangeReasonVO(code, message).
         */
        public PassExchangeReasonVO(@NonNull final String code, @NonNull final String message) {

            this.code = code;
            this.message = message;
        }

        /** <i>理由コード</i>*/
        public final String getCode() {
            return this.code;
        }

        /** <i>メッセージ</i>*/
        public final String getMessage() {
            return this.message;
        }
    }

    public static final String RESULT_CODE_END = "000";
    public static final String RESULT_CODE_NO_NUM = "100";
    public static final String RESULT_CODE_NO_PASS = "101";
    public static final String ERROR_CODE_1 = "PA-1";
    public static final String ERROR_CODE_2 = "PA-2";
    public static final String ERROR_CODE_3 = "PA-3";
    /** 不明な応答 */
    public static final int UNKNOWN_RESPONSE = -1;
    /** 正常応答 */
    public static final int RESULT_OK = 0;

    /** 異常応答 */
    public static final int RESULT_NG = 1;

    public static final class Companion {
        private Companion() {
        }
    }
}
