/*
 * Holds a static method that does nothing and returns at once.
 */
package unnamed;

public final class NoOpHelper {
    public static void noOp() {
    }
}
