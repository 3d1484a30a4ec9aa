package unnamed;

/**
 * 処理のエラーを表す実行時例外。
 */
public class ProcessingException extends RuntimeException {

    /**
     * 例外を作成します。
     *
     * @param message メッセージ
     */
    public ProcessingException(final String message) {
        // Unchecked, so methods that throw it need no throws clause.
        super(message);
    }

    /**
     * 例外を作成します。
     *
     * @param message メッセージ
     * @param cause 原因
     */
    public ProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
