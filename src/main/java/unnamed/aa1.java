package unnamed;

import javax.inject.Provider;

/**
 * Subtype of Provider that adds no members.
 */
public interface aa1<T> extends Provider<T> {
}
