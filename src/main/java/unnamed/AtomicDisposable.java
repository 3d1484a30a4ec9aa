/*
 * Holds a runnable together with an atomically replaced Future slot, which either holds the task's
 * current Future or one of two sentinel tasks that mark the end state. setFuture installs a Future
 * unless a sentinel is already present. dispose swaps in the disposed sentinel and cancels the
 * Future it replaced. If dispose happens first, a later setFuture cancels the incoming Future at
 * once, so either call order leaves it cancelled.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Represents a {@link Runnable} wrapper whose {@link Future} can be disposed.
 */
public abstract class AtomicDisposable
extends AtomicReference<Future<?>>
implements Disposable {

    /**
     * Sentinels are never run; they are compared by identity only, so no real Future can be
     * mistaken for them.
     */
    public static final FutureTask<Void> cancelled;
    public static final FutureTask<Void> disposed;

    static {
        cancelled = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);
        disposed = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);
    }


    public final Runnable runnable;

    /**
     * Compared with the calling thread whenever a Future is cancelled: interruption is requested
     * only when the canceller is a different thread.
     */
    public Thread runner;

    public AtomicDisposable(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Sets a new Future on this Disposable or cancels it.
     * @param future the future to set
     */
    public final void setFuture(Future<?> future) {
        // Retry loop: compareAndSet fails when another thread changed the slot between get and the
        // swap, so the state is re-read and checked again.
        for (;;) {
            Future<?> o = get();
            if (o == cancelled) {
                return;
            }
            if (o == disposed) {
                // The Future arrived after disposal, so it is cancelled instead of stored; a
                // runner disposing its own task passes false and is not interrupted.
                future.cancel(runner != Thread.currentThread());
                return;
            }
            if (compareAndSet(o, future)) {
                return;
            }
        }
    }

    @Override
    public final void dispose() {
        Future<?> o = get();
        // The swap happens even when the slot is still null, so a Future set later is cancelled by
        // setFuture; null is checked only to skip the cancel call.
        if (o != cancelled && o != disposed && compareAndSet(o, disposed) && o != null) {
            o.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public final boolean isDisposed() {
        Future<?> o = get();
        return o == cancelled || o == disposed;
    }
}
