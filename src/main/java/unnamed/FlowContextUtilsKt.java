/*
 * Gives an mj1 value a coroutine context and runs a suspending block with a context-dependent
 * state swapped in. flowWithContext goes through ensureSafeFlow, which wraps the input in ax5
 * unless it already is a t85 or f83, and withContextInternalDefaults fills in the old-context
 * argument before calling withContextInternal.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class FlowContextUtilsKt {

    public static final mj1 flowWithContext(final mj1 $this$flowWithContext, final CoroutineContext context) {
        return ensureSafeFlow($this$flowWithContext, context);
    }
    
    /** Runs the block with the given context's state installed and restores the previous state afterwards. */
    public static final <T, V> Object withContextInternal(final CoroutineContext context, final V value, final Object oldContext, final bp1<? super V, ? super Continuation<? super T>, ? extends Object> block, final Continuation<? super T> continuation) {
        // The value returned here goes back to pp5.f in the finally block, so it is restored even
        // when the block throws.
        final Object savedState = pp5.i(context, oldContext);
        Object invoke;
        try {
            final mg5 scopedContinuation = new mg5<>(continuation, context);
            // Blocks that are mp instances are cast to a two-argument bp1 and invoked directly,
            // and any other block goes through za2.d.
            if (!(block instanceof mp)) {
                invoke = za2.d(block, value, scopedContinuation);
            }
            else {
                final bp1 function = (bp1) pv5.c(block, 2);
                invoke = function.invoke(value, scopedContinuation);
            }
        }
        finally {
            pp5.f(context, savedState);
        }
        // vs0.c is called on the caller's continuation only when the block returned the ab2.e()
        // marker; any other result is returned unchanged.
        if (invoke == ab2.e()) {
            vs0.c(continuation);
        }
        return invoke;
    }
    
    public static Object withContextInternalDefaults(final CoroutineContext context, final Object value, Object oldContext, final bp1 block, final Continuation continuation, final int mask, final Object ignored) {
        // Bit 0x4 marks oldContext as not supplied: mask 0x4 replaces it with pp5.g(context),
        // while mask 0 keeps the caller's value.
        if ((mask & 0x4) != 0x0) {
            oldContext = pp5.g(context);
        }
        return withContextInternal(context, value, oldContext, block, continuation);
    }
    
    public static final <T> mj1<T> ensureSafeFlow(final mj1<? super T> flowCollector, final CoroutineContext coroutineContext) {
        if (!(flowCollector instanceof t85) && !(flowCollector instanceof f83)) {
            return new ax5<>(flowCollector, coroutineContext);
        }
        return (mj1<T>)flowCollector;
    }
}
