/*
 * Returns its argument unchanged, for use as a generic pass-through function.
 */
package unnamed;

public final class Identity2 {
    public static <T> T identity(T t) {
        return t;
    }
}
