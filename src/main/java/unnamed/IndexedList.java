/*
 * Base for lists whose subclasses supply elementCount and removeAt; size and remove(int) are final
 * and delegate to them, and KMappedMarker marks the type for Kotlin collection mapping.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class IndexedList<E> extends AbstractList<E> implements List<E>, KMappedMarker {

    public abstract int elementCount();

    public abstract E removeAt(int index);

    @Override
    public final E remove(int index) {
        return removeAt(index);
    }

    @Override
    public final int size() {
        return elementCount();
    }
}
