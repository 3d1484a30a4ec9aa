/*
 * Hands out a shared direct executor and wraps any other executor so that a
 * RejectedExecutionException from execute is routed into a ListenerFuture instead of reaching the
 * caller.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import com.google.common.base.Preconditions;

public final class ExecutorUtils {

    public static Executor directExecutor() {
        return DirectExecutor2.INSTANCE;
    }

    public static Executor wrapExecutor(
            final Executor executor, final ListenerFuture<?> future) {
        Preconditions.checkNotNull(executor);
        Preconditions.checkNotNull(future);

        // Identity check against the shared instance, which is returned unwrapped.
        if (executor == directExecutor()) {
            return executor;
        }

        // Reports a rejected task to the future instead of throwing.
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                try {
                    executor.execute(command);
                } catch (RejectedExecutionException e) {
                    // The rejected command never runs; any other exception from execute still
                    // propagates.
                    future.setException(e);
                }
            }
        };
    }
}
