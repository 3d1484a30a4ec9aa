/*
 * Checked exception that carries a CCError and uses its message as the exception message.
 */
package jp.co.galrevik.cocacolasdk;

/**
 * VCCSで発生した例外
 */
public class CCException extends Exception {

    private CCError mError;

    public CCException(CCError error) {
        super(error.getMessage());
        mError = error;
    }

    /**
     * エラー取得
     * @return 発生したエラー
     */
    public CCError getError() { return mError; }
}
