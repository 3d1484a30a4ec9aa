/*
 * Iterator whose hasNext check suspends through a Kotlin continuation before next is called.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface AsyncIterator<E> {

	Object hasNextAsync(Continuation<? super Boolean> continuation);

	E next();
}
