/*
 * Its only method, initialize, has an empty body, so calling it has no effect.
 */
package unnamed;

public final class Utils {

    public static void initialize() {
    }
}
