package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * An abstract {@link java.util.Collection} whose size is given by {@link #elementCount()}.
 */
public abstract class CountedCollection<E> extends AbstractCollection<E>
    implements Collection<E>, Countable {
  public abstract int elementCount();

  /** @see java.util.Collection#size() */
  @Override
  public final int size() {
    // Since size is final, subclasses report their count through elementCount instead.
    return elementCount();
  }
}
