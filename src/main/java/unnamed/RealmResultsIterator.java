/*
 * Base iterator for a Realm results collection. hasNext and next run ensureValid first, next
 * increments index, and remove throws UnsupportedOperationException.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Iterator over a living Realm collection.
 *
 * @param <T> The generic type of the iterated elements.
 */
public abstract class RealmResultsIterator<T> implements Iterator<T> {

  /**
   * Incremented on each next call once ensureValid has returned.
   */
  public int index;

  public void ensureValid() {
    throw new ConcurrentModificationException("No outside changes to a Realm is allowed while iterating a living Realm collection.");
  }

  public void close() {
    throw null;
  }

  public void invalidate() {
  }

  @Override
  public boolean hasNext() {
    ensureValid();
    throw null;
  }

  @Override
  public T next() {
    ensureValid();
    index++;
    throw null;
  }

  @Override
  @Deprecated
  public void remove() {
    throw new UnsupportedOperationException("remove() is not supported by RealmResults iterators.");
  }

}
