/*
 * Wraps a suspending block as a ChannelFlow: collecting the flow invokes the block with the
 * collector and continuation. The context, capacity and overflow policy go to the ChannelFlow
 * base. create builds a copy with the same block under new settings, so operators that change
 * those settings still run the same block.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlin.coroutines.Continuation;

/**
 * A cold flow that implements its [collect] function
 * with the code of this particular [block].
 */
public class ChannelFlowBlock<T> extends ChannelFlow<T> {
    public final Function2<FlowCollector2<? super T>, Continuation<? super Unit>, Object> block;

    public ChannelFlowBlock(Function2 block, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow, int i, DefaultConstructorMarker marker) {
        // Bits 2, 4 and 8 of i make the context, capacity and overflow take their defaults. For i
        // = 6 the context becomes EmptyCoroutineContext and capacity -2, while the given overflow
        // policy is kept.
        this(block, (i & 2) != 0 ? EmptyCoroutineContext.INSTANCE : context, (i & 4) != 0 ? -2 : capacity, (i & 8) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow);
    }

    public ChannelFlowBlock(Function2<? super FlowCollector2<? super T>, ? super Continuation<? super Unit>, ?> block,
                            CoroutineContext context, int capacity,
                            BufferOverflow onBufferOverflow) {
        super(context, capacity, onBufferOverflow);
        this.block = (Function2<FlowCollector2<? super T>, Continuation<? super Unit>, Object>) (Function2) block;
    }

    public static <T> Object runBlock(ChannelFlowBlock<T> channelFlowBlock, FlowCollector2<? super T> flowCollector2, Continuation<? super Unit> continuation2) {
        Object invoke = channelFlowBlock.block.invoke(flowCollector2, continuation2);
        // COROUTINE_SUSPENDED is passed through so the caller suspends; any other result of the
        // block is replaced by Unit.
        return invoke == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? invoke : Unit.INSTANCE;
    }

    @Override
    public Object collectTo(FlowCollector2<? super T> flowCollector, Continuation<? super Unit> continuation) {
        return runBlock(this, flowCollector, continuation);
    }

    @Override
    public ChannelFlow<T> create(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return new ChannelFlowBlock<>(this.block, context, capacity, onBufferOverflow);
    }

    @Override
    public String toString() {
        return new StringBuilder().append("block[").append(this.block).append("] -> ").append(super.toString()).toString();
    }
}
