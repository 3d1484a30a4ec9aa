package jp.co.galrevik.vcssdk;

/**
 * VCSError を保持し、差し替えられるようにするクラスです。
 */
public class VCSMutableError {
    /**
     * Stays null when the no-argument constructor is used, until setError is called. setError may
     * replace it at any time.
     */
    private VCSError mError;

    /**
     * コンストラクタ
     */
    public VCSMutableError() {

    }

    /**
     * コンストラクタ
     *
     * @param error アクセスエラーオブジェクト
     */
    public VCSMutableError(VCSError error) {
        mError = error;
    }

    /**
     * エラー取得メソッド
     *
     * @return アクセスエラーを返します
     */
    public VCSError getError() {
        return mError;
    }

    /**
     * アクセスエラーのセッターメソッド
     *
     * @param error アクセスエラーオブジェクト
     */
    public void setError(VCSError error) {
        mError = error;
    }
}
