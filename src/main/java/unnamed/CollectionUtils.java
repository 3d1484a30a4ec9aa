/*
 * Static helpers for collections that accept null; the private constructor keeps the class from
 * being instantiated.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * コレクションの小さな補助。
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** null または要素がないとき true。 */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Gives the same result as isEmpty.
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return isEmpty(collection);
    }

    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... elements) {
        // Copies into a new ArrayList, so the result can grow, unlike the fixed-size list from
        // Arrays.asList.
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <T> List<T> listOf(T element) {
        // The returned list is immutable and holds exactly one element, which may be null.
        return Collections.singletonList(element);
    }
}
