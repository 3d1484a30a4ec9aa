package unnamed;

/**
 * 例外を捕捉して伝播する為のクラス
 */
public final class WrappedRuntimeException extends RuntimeException {
  /**
   * インスタンスを生成します。
   *
   * @param message メッセージ
   * @param cause 例外
   */
  public WrappedRuntimeException(final String message, final Throwable cause) {
    // Keeps the original exception as the cause, so its stack trace travels with the wrapper.
    super(message, cause);
  }
}
