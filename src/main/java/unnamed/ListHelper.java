/*
 * Builds a one-element list by handing a single-slot array to ListUtils2.copyToUnmodifiableList.
 */
package unnamed;

import java.util.List;

public final class ListHelper {
    public static List singletonList(Object element) {
        return ListUtils2.copyToUnmodifiableList(new Object[]{element});
    }
}
