/*
 * Narrows ValueFlow to a flow whose collect takes a FlowCollector and a coroutine Continuation.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlin.coroutines.Continuation;

public interface CancellableFlow<T> extends ValueFlow<T> {
    @Override
    Object collect(FlowCollector<? super T> flowCollector, Continuation<?> context);
}
