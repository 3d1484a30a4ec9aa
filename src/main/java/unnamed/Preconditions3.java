/*
 * Throws a ProcessingException with message formatted around arg when condition is false.
 */
package unnamed;

public final class Preconditions3 {
    public static void check(boolean condition, String message, Object arg) {
        if (!condition) {
            throw new ProcessingException(MessageFormatter.format(message, arg));
        }
    }
}
