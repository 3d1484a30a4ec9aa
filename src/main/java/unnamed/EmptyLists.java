/*
 * Small list helpers: an empty list, a read-only list over an array, and the index of the last
 * element.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 読み取り専用リストの作成と添字の補助。
 */
public final class EmptyLists {

    private EmptyLists() {
    }

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> List<T> listOf(T[] elements) {
        // Arrays.asList wraps the array without copying, so later writes to the array show through
        // the list.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }

    /** 最後の要素の添字。空なら -1。 */
    public static int lastIndex(List<?> list) {
        // size - 1 gives -1 for an empty list.
        return list.size() - 1;
    }
}
