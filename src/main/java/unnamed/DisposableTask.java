/*
 * Runs a Runnable once and settles, without locks, races between that run, the Future of its
 * scheduling and dispose. Slot 0 holds the TaskParent, slot 1 the Future and slot 2 the running
 * thread. Each slot moves by compare-and-set to a shared sentinel, which later calls check by
 * identity. A finished run marks both parent and future DONE, while dispose cancels the future and
 * marks the parent DISPOSED.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A Runnable wrapper with a Disposable and Future interface.
 */
public final class DisposableTask extends AtomicReferenceArray<Object> implements Runnable, Callable<Object>, Disposable {
    public static final Object CANCELLED;
    public static final Object DISPOSED;
    public static final Object DONE;
    public static final Object INTERRUPTED;
    public final Runnable task;

    static {
        DISPOSED = new Object();
        CANCELLED = new Object();
        INTERRUPTED = new Object();
        DONE = new Object();
    }

    public DisposableTask(Runnable task, TaskParent parent) {
        super(3);
        this.task = task;
        this.lazySet(0, parent);
    }

    /**
     * If run or dispose already left a sentinel, it decides the outcome: DONE leaves the future
     * alone, CANCELLED cancels it, and INTERRUPTED cancels it with interrupt.
     */
    public void setFuture(Future<?> future) {
        while (true) {
            final Object o = get(1);
            if (o == DONE) {
                return;
            }
            if (o == CANCELLED) {
                future.cancel(false);
                return;
            }
            if (o == INTERRUPTED) {
                future.cancel(true);
                return;
            }
            if (compareAndSet(1, o, future)) {
                return;
            }
        }
    }

    @Override
    public Object call() {
        run();
        return null;
    }

    @Override
    public void dispose() {
        Object o;
        // dispose the future first
        while (true) {
            o = get(1);
            if (o == DONE || o == CANCELLED || o == INTERRUPTED) {
                break;
            }

            // Disposing from inside the running task cancels without interrupt; in every other
            // case, including before the task starts when slot 2 is null, the cancel interrupts.
            boolean b = (get(2) != Thread.currentThread());
            Object next = b ? INTERRUPTED : CANCELLED;
            if (compareAndSet(1, o, next)) {
                // Null means setFuture has not run yet; the stored sentinel then makes setFuture
                // cancel the future itself.
                if (o != null) ((Future<?>) o).cancel(b);
                break;
            }
        }

        // dispose the parent then
        while (true) {
            o = get(0);
            if (o == DONE || o == DISPOSED || o == null)
                return;
            if (compareAndSet(0, o, DISPOSED)) {
                ((TaskParent) o).delete(this);
                return;
            }
        }
    }

    /**
     * A finished task also reports disposed, since run leaves DONE in slot 0.
     */
    @Override
    public boolean isDisposed() {
        Object o = get(0);
        return o == DISPOSED || o == DONE;
    }

    @Override
    public void run() {
        // 用 lazySet 存一下线程, Future 需要
        lazySet(2, Thread.currentThread());

        // 实际的任务执行在这儿
        try {
            task.run();
        } catch (Throwable t) {
            // Caught so the cleanup below still runs and run returns normally.
            ErrorHandlers.onError(t);
        } finally { // 任务执行完成或出错
            lazySet(2, null); // 清空线程信息

            Object o;

            // release the attached parent
            o = get(0);
            // Skipped once dispose has set DISPOSED, so delete is not called twice.
            if (o != DISPOSED && compareAndSet(0, o, DONE)) {
                if (o != null) {
                    ((TaskParent) o).delete(this);
                }
            }

            // release the attached future
            while (true) {
                o = get(1);
                // the DONE state will block further setFuture calls
                if (o == DONE
                        // the Cancelled state by dispose will stop any more CAS
                        || o == CANCELLED || o == INTERRUPTED
                        // the compareAndSet will either succeed or fail on actual state transition
                        || compareAndSet(1, o, DONE)) {
                    break;
                }
            }
        }
    }
}
