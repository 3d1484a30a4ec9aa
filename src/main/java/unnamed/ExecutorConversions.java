/*
 * Converts between bj0 dispatchers and Executors, unwrapping instead of stacking wrappers.
 * toExecutor returns an e81's own executor from q0 when there is one, else wraps the dispatcher in
 * zy0. toDispatcher returns the dispatcher held by a zy0, else wraps the executor in f81.
 * fromExecutorService always makes a new f81.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorConversions {
    public static final Executor toExecutor(bj0 dispatcher) {
        Executor executor;
        e81 executorDispatcher = dispatcher instanceof e81 ? (e81) dispatcher : null;
        return (executorDispatcher == null || (executor = executorDispatcher.q0()) == null) ? new zy0(dispatcher) : executor;
    }

    public static final bj0 toDispatcher(Executor executor) {
        bj0 dispatcher;
        zy0 wrapper = executor instanceof zy0 ? (zy0) executor : null;
        return (wrapper == null || (dispatcher = wrapper.a) == null) ? new f81(executor) : dispatcher;
    }

    public static final e81 fromExecutorService(ExecutorService executorService) {
        return new f81(executorService);
    }
}
