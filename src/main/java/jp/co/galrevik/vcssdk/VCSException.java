package jp.co.galrevik.vcssdk;

/**
 * VCSException
 */
public class VCSException extends Exception {
    private VCSError mError;

    /**
     * コンストラクタ
     *
     * @param error アクセスエラー
     */
    public VCSException(VCSError error) {
        // error must not be null; its message becomes the exception message.
        super(error.getMessage());
        mError = error;
    }

    /**
     * アクセスエラーを取得
     *
     * @return アクセスエラー
     */
    public VCSError getError() {
        return mError;
    }
}
