/*
 * Error subclass that carries only the given message.
 */
package unnamed;

public final class NonNullMessageError extends Error {
    public NonNullMessageError(String message) {
        super(message);
    }
}
