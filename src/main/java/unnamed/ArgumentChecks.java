/*
 * Static guards that throw IllegalArgumentException when a condition is false or
 * NullPointerException when a reference is null. The message is converted with String.valueOf, so
 * a null message becomes the text "null".
 */
package unnamed;

/**
 * Methods to check arguments.
 */
public final class ArgumentChecks {

    public static void requireTrue(boolean value) {
        if (!value) {
            throw new IllegalArgumentException();
        }
    }

    public static void requireTrueWithMessage(boolean value, Object message) {
        if (!value) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Returns the checked reference so it can be assigned inline.
     */
    public static <T> T requireNonNullWithMessage(T reference,
            Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
