/*
 * Wraps an upstream flow in the channel-flow operator base without changing its values, so the
 * base keeps the context, capacity and overflow policy while values come straight from upstream.
 * create builds a copy over the same upstream with new settings, and collectValues hands the
 * collector directly to that upstream.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BufferedFlow<T> extends OperatorChannelFlow<T, T> {
    // Applies the default for every parameter whose bit is set in mask
    public BufferedFlow(AsyncFlow flow, ExecutionContext context, int capacity, OverflowPolicy onBufferOverflow,
            int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 replaces context with EmptyExecutionContext.INSTANCE and capacity
        // with -3 but keeps onBufferOverflow; no bit is tested for flow, so it is always passed
        // through.
        this(flow,
                (mask & 2) != 0 ? EmptyExecutionContext.INSTANCE : context,
                (mask & 4) != 0 ? -3 : capacity,
                (mask & 8) != 0 ? OverflowPolicy.SUSPEND : onBufferOverflow);
    }

    public BufferedFlow(AsyncFlow<? extends T> flow, ExecutionContext context, int capacity,
            OverflowPolicy onBufferOverflow) {
        super(flow, context, capacity, onBufferOverflow);
    }

    @Override
    public BaseChannelFlow<T> create(ExecutionContext context, int capacity, OverflowPolicy onBufferOverflow) {
        return new BufferedFlow<>(flow, context, capacity, onBufferOverflow);
    }

    @Override
    public Object collectValues(AsyncFlowCollector<? super T> collector,
            SuspendContinuation<? super UnitResult> continuation) {
        Object result = flow.collect(collector, continuation);
        // A suspended collection passes the marker on; otherwise it completes with the unit result
        if (result == SuspendMarkers.getSuspendedMarker()) {
            return result;
        }
        return UnitResult.INSTANCE;
    }
}
