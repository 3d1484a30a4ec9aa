/*
 * Returns the smaller of two values by the comparator; a tie returns the first.
 */
package unnamed;

import java.util.Comparator;

public class ComparatorUtils extends ComparableUtils {
    public static <T> T minOf(T obj, T obj2, Comparator<? super T> comparator) {
        if (comparator.compare(obj, obj2) > 0) {
            obj = obj2;
        }
        return obj;
    }
}
