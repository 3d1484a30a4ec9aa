/*
 * Static collection helpers that null-check their receiver and argument, then delegate to the
 * standard Collection bulk operations. Iterables that are not collections are first made into a
 * collection by asCollection, or, in addAllOf, added one element at a time.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.Intrinsics;

public class CollectionsKt extends CollectionsBase {
    public static final <T> boolean removeAllOf(Collection<? super T> removeAll, Iterable<? extends T> elements) {
        Intrinsics.checkNotNullParameter(removeAll, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        // Non-collection iterables are first materialized as a list so removeAll can test
        // membership against them.
        return removeAll.removeAll(CollectionsKt.asCollection(elements));
    }

    public static <T> T removeFirstOrThrow(List<T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        // Removes the element at EmptyLists.lastIndex(list); the empty check comes first so that
        // index is never computed for an empty list.
        return list.remove(EmptyLists.lastIndex(list));
    }

    public static <T> T removeFirstOrNull(List<T> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (list.isEmpty()) {
            // Returns null on an empty list, so a null result is ambiguous when the list can hold
            // nulls.
            return null;
        }
        return list.remove(EmptyLists.lastIndex(list));
    }

    public static final <T> boolean retainAllOf(Collection<? super T> retainAll, Iterable<? extends T> elements) {
        Intrinsics.checkNotNullParameter(retainAll, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        return retainAll.retainAll(CollectionsKt.asCollection(elements));
    }

    public static <T> boolean addAllOf(Collection<? super T> addAll, Iterable<? extends T> elements) {
        Intrinsics.checkNotNullParameter(addAll, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        if (elements instanceof Collection) {
            return addAll.addAll((Collection) elements);
        }
        Iterator<? extends T> it = elements.iterator();
        boolean result = false;
        // The result is true if any single add changed the collection; for example adding [1, 1]
        // to an empty set gives true, then false, so true overall.
        while (it.hasNext()) {
            if (addAll.add(it.next())) {
                result = true;
            }
        }
        return result;
    }

    public static <T> boolean addAllArray(Collection<? super T> addAll, T[] elements) {
        Intrinsics.checkNotNullParameter(addAll, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        return addAll.addAll(ArrayUtils.asList(elements));
    }

    public static final <T> Collection<T> asCollection(Iterable<? extends T> asCollection) {
        Intrinsics.checkNotNullParameter(asCollection, "<this>");
        if (asCollection instanceof Collection) {
            return (Collection<T>) asCollection;
        }
        return CollectionUtils2.toList(asCollection);
    }
}
