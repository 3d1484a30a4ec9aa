package unnamed;

/**
 * Iterator whose has-next check takes a continuation, while next stays synchronous.
 */
public interface AsyncIterator<E> {

	Object hasNextAsync(mi0<? super Boolean> continuation);

	E next();
}
