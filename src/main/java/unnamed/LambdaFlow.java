/*
 * Cold Flow backed by a suspending block that takes the collector and a continuation.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.AbstractFlow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow that runs the given block each time it is collected.
 */
public final class LambdaFlow<T> extends AbstractFlow<T> {
    public final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

    public LambdaFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ?> block) {
        // The unchecked cast narrows the wildcard signature so invoke can be called directly.
        this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) block;
    }

    @Override
    public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> $cont) {
        Object result = block.invoke(collector, $cont);
        // The suspension marker must be returned unchanged so that the caller suspends. Any other
        // result means the block has finished, and Unit is returned.
        if (result == CoroutineIntrinsics.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
