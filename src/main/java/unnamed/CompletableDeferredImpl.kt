/*
 * A deferred value completed from outside: complete and completeExceptionally both hand their
 * outcome to makeCompleting, and getCompleted, await and onAwait cast the stored result back to T.
 */
package unnamed

class CompletableDeferredImpl<T>(parent: Job?) : JobSupport(true), CompletableDeferred<T> {
    init { d0(parent) }

    override val onCancelComplete get() = true
    override fun complete(value: T): Boolean = makeCompleting(value)
    override fun completeExceptionally(exception: Throwable): Boolean = makeCompleting(yb0(exception))

    @Suppress("UNCHECKED_CAST")
    override fun getCompleted(): T = M() as T

    override suspend fun await(): T = awaitInternal() as T
    override val onAwait: SelectClause1<T> get() = R() as SelectClause1<T>
}
