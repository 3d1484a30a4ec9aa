/*
 * Static helpers for null-tolerant equality and varargs hashing.
 */
package unnamed;

import java.util.Arrays;

public final class ObjectHelper extends ObjectHelperBase {
    public static boolean equal(Object a, Object b) {
        // Equal when both are the same reference (including both null), otherwise delegates to
        // a.equals(b) only when a is not null.
        return a == b || a != null && a.equals(b);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
