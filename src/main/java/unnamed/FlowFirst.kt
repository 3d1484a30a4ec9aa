/*
 * Returns the first value a flow emits and stops collection right after it, raising
 * NoSuchElementException when the flow completes empty.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.internal.checkOwnership

public suspend fun <T> Flow<T>.first(): T {
    // The NULL sentinel, not null, marks that nothing arrived, so an emitted null is still
    // returned.
    var result: Any? = NULL
    val collector = object : FlowCollector<T> {
        override suspend fun emit(value: T) {
            result = value
            throw AbortFlowException(this) // we don't need any more data
        }
    }
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        // Rethrows an abort owned by another collector, and rethrows if this coroutine was
        // cancelled meanwhile.
        e.checkOwnership(collector)
        coroutineContext.ensureActive()
    }
    if (result === NULL) throw NoSuchElementException("Expected at least one element")
    @Suppress("UNCHECKED_CAST")
    return result as T
}
