package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * An abstract {@link java.util.Collection} whose size is given by {@link #elementCount()}.
 */
public abstract class CountedCollection<E> extends AbstractCollection<E>
    implements Collection<E>, KMappedMarker {
  public abstract int elementCount();

  /** @see java.util.Collection#size() */
  @Override
  public final int size() {
    // Since size is final, subclasses report their count through elementCount instead.
    return elementCount();
  }
}
