package unnamed;

/**
 * Subtype of Provider4 that adds no members.
 */
public interface aa1<T> extends Provider4<T> {
}
