package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

/**
 * An {@link Exception} with a non-empty detail message.
 */
public class MessageException extends Exception {

  /**
   * The constructor for {@code MessageException}.
   */
  @Deprecated
  public MessageException() {
    // Leaves the message null, so this path skips the non-empty check.
    super();
  }

  /**
   * The constructor for {@code MessageException}.
   *
   * @param message A descriptive message for the exception.
   */
  public MessageException(@NonNull String message) {
    // Null or empty messages are rejected with IllegalArgumentException before the exception is
    // built.
    super(Preconditions.checkNotEmpty(message,
        "Detail message must not be empty"));
  }

  /**
   * The constructor for {@code MessageException}.
   *
   * @param cause The cause of the exception.
   * @param message A descriptive message for the exception.
   */
  public MessageException(@NonNull String message, @NonNull Throwable cause) {
    super(Preconditions.checkNotEmpty(message,
        "Detail message must not be empty"), cause);
  }
}
