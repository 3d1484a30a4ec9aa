package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class IndexedList<E> extends AbstractList<E> implements List<E>, Countable {

    public abstract int elementCount();

    public abstract E elementAt(int index);

    @Override
    public final E remove(int index) {
        return elementAt(index);
    }

    @Override
    public final int size() {
        return elementCount();
    }
}
