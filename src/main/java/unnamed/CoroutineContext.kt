/*
 * Holds a context made of keyed elements, where a single Element is itself a one-entry context.
 * plus folds the right-hand context's elements into the left one, one element at a time: it drops
 * any entry with the same key, appends the new element, and moves the ContinuationInterceptor
 * entry back to the end. An Element answers get and minusKey only for its own key, and its fold
 * applies the operation exactly once.
 */
package unnamed

public interface CoroutineContext {

    public fun minusKey(key: CoroutineContextKey<*>): CoroutineContext

    public operator fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext.EMPTY) this else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)

            if (removed === EmptyContext.EMPTY) element else {
                // keep the interceptor element last
                val interceptor = removed[ContinuationInterceptor.Key]
                return@fold if (interceptor == null) CombinedContext(removed, element)
                else {
                    val left = removed.minusKey(ContinuationInterceptor.Key)
                    if (left === EmptyContext.EMPTY) CombinedContext(element, interceptor)
                    else CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }

    public operator fun <E : Element> get(key: CoroutineContextKey<E>): E?

    public fun <R> fold(initial: R, operation: (R, Element) -> R): R

    public interface CoroutineContextKey<E : Element>
    public interface Element : CoroutineContext {

        public val key: CoroutineContextKey<*>

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        @Suppress("UNCHECKED_CAST")
        override operator fun <E : Element> get(key: CoroutineContextKey<E>): E? =
            if (this.key == key) this as E else null

        override fun minusKey(key: CoroutineContextKey<*>): CoroutineContext =
            if (this.key == key) EmptyContext.EMPTY else this
    }
}
