package unnamed;

import java.util.List;

/**
 * Puts one element in an array and returns what ListUtils2.copyToUnmodifiableList builds from it.
 */
public final class ListUtils {
    public static List asList(Object element) {
        return ListUtils2.copyToUnmodifiableList(new Object[]{element});
    }
}
