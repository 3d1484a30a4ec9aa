package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

/**
 * Suspends until the channel of this producer is closed and then invokes [block],
 * also when the waiting ends with an exception or cancellation.
 * Must be called from the producer's own coroutine.
 */
public suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
    // Throws IllegalStateException when called from a coroutine whose Job is not this producer.
    check(kotlin.coroutines.coroutineContext[Job] === this) { "awaitClose() can only be invoked from the producer context" }
    try {
        // Resumes once the channel closes. Cancellation of the producer throws out of here
        // instead, still reaching finally.
        suspendCancellableCoroutine<Unit> { cont ->
            invokeOnClose { cont.resume(Unit) }
        }
    } finally {
        block()
    }
}

/**
 * Starts a producer coroutine in this scope and returns the channel it sends its values to.
 *
 * @param context context added to the scope's context for the new coroutine.
 * @param capacity capacity of the channel's buffer.
 * @param onBufferOverflow action taken when the buffer overflows.
 * @param start how the coroutine is started.
 * @param onCompletion optional handler invoked when the producer coroutine completes.
 * @param block the coroutine code, run with a [ProducerScope] as receiver.
 */
public fun <E> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = 0,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: ((Throwable?) -> Unit)? = null,
    block: suspend ProducerScope<E>.() -> Unit
): ReceiveChannel<E> {
    val channel = Channel<E>(capacity, onBufferOverflow)
    val newContext = newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    // Registered before start, so a producer that completes immediately still invokes the handler.
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    coroutine.start(start, coroutine, block)
    // The coroutine itself is returned as the receive side; callers never get channel directly.
    return coroutine
}
