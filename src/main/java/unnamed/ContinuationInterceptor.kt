package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Marks coroutine context element that intercepts coroutine continuations.
 */
public interface ContinuationInterceptor : CoroutineContext.Element {
    /**
     * The key that defines *the* context interceptor.
     */
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * Returns a wrapper around the given [continuation].
     */
    public fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    /**
     * A polymorphic key matches when this element's key is its sub key and tryCast succeeds. Any
     * other key matches only if it is the exact Key object.
     */
    public override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        if (key is AbstractCoroutineContextKey<*, *>) {
            return if (key.isSubKey(this.key)) key.tryCast(this) as E? else null
        }
        // Only this interceptor's own key matches here
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    /**
     * Removes this element only when get would return it for the same key; otherwise the context
     * is returned unchanged.
     */
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is AbstractCoroutineContextKey<*, *>) {
            return if (key.isSubKey(this.key) && key.tryCast(this) != null)
                EmptyCoroutineContext else this
        }
        return if (Key === key) EmptyCoroutineContext else this
    }

    /**
     * Releases the [continuation], that was previously returned by [interceptContinuation].
     */
    public fun releaseInterceptedContinuation(continuation: Continuation<*>) { /* do nothing by default */
    }
}
