package unnamed;

/**
 * Gives access to a message's default instance and its initialization state.
 */
public interface MessageOrBuilder {
  /**
   * Returns whether the message is initialized.
   */
  boolean isInitialized();

  /** Returns the message's type's default instance. */
  Message getDefaultInstanceForType();
}
