/*
 * Reference-counted runner that lazily initializes a model-backed resource and runs work against
 * it as Play services Tasks. acquire raises referenceCount, and runTask and releaseAsync both
 * submit their work to the shared taskQueue. initialize runs inside the first task that finds
 * initialized false. The release that brings the count to zero calls releaseResources and clears
 * initialized, so the next task initializes again. Both runTask and releaseAsync pass "count > 0"
 * to Preconditions.q, so acquire is expected first.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_common.zzrr;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@KeepForSdk
public abstract class ModelTaskRunner {
    public final AtomicInteger referenceCount = new AtomicInteger(0);
    public final AtomicBoolean initialized = new AtomicBoolean(false);
    @NonNull
    @KeepForSdk
    public final SerialTaskQueue taskQueue = new SerialTaskQueue();

    @VisibleForTesting
    @WorkerThread
    @KeepForSdk
    public abstract void initialize() throws ModelTaskException;

    @WorkerThread
    @KeepForSdk
    public abstract void releaseResources();

    @NonNull
    @KeepForSdk
    public <T> Task<T> runTask(@NonNull Executor executor, @NonNull final Callable<T> callable, @NonNull final CancellationToken cancellationToken) {
        Preconditions.q(this.referenceCount.get() > 0);
        // A request that is already cancelled gets a cancelled Task without anything being queued.
        if (cancellationToken.isCancellationRequested()) {
            return Tasks.forCanceled();
        }
        final CancellationTokenSource cancellationTokenSource2 = new CancellationTokenSource();
        // The returned task is bound to an internal token source, not to the caller's token. Every
        // cancellation check below cancels that source, which turns the caller's cancellation into
        // a cancelled result instead of a value or an exception.
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource(cancellationTokenSource2.getToken());
        this.taskQueue.submit(new CancellableExecutor(executor, cancellationToken, cancellationTokenSource2, taskCompletionSource), new Runnable() {
            @Override
            public void run() {
                if (cancellationToken.isCancellationRequested()) {
                    cancellationTokenSource2.cancel();
                    return;
                }
                try {
                    Object next;
                    try {
                        // If initialize throws, the flag stays false and the next task retries
                        // initialization.
                        if (!initialized.get()) {
                            initialize();
                            initialized.set(true);
                        }
                        if (cancellationToken.isCancellationRequested()) {
                            cancellationTokenSource2.cancel();
                            return;
                        }
                        next = callable.call();
                    } catch (RuntimeException e2) {
                        // Only runtime exceptions are wrapped, as ModelTaskException with code 13.
                        // Checked exceptions from initialize or the callable reach the outer catch
                        // unchanged.
                        throw new ModelTaskException("Internal error has occurred when executing ML Kit tasks", 13, e2);
                    }
                    if (cancellationToken.isCancellationRequested()) {
                        cancellationTokenSource2.cancel();
                        return;
                    }
                    taskCompletionSource.setResult(next);
                } catch (Exception e) {
                    // A cancellation seen after a failure wins: the task ends cancelled rather
                    // than with the exception.
                    if (cancellationToken.isCancellationRequested()) {
                        cancellationTokenSource2.cancel();
                    } else {
                        taskCompletionSource.setException(e);
                    }
                }
            }
        });
        return taskCompletionSource.getTask();
    }

    @KeepForSdk
    public void acquire() {
        // Counted at once, unlike release, whose decrement waits for its queued runnable.
        this.referenceCount.incrementAndGet();
    }

    @KeepForSdk
    public void release(@NonNull Executor executor) {
        // Fire-and-forget form of releaseAsync; the completion task is discarded.
        releaseAsync(executor);
    }

    @KeepForSdk
    @NonNull
    public Task<Void> releaseAsync(@NonNull Executor executor) {
        Preconditions.q(this.referenceCount.get() > 0);
        final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        this.taskQueue.submit(executor, new Runnable() {
            @Override
            public void run() {
                // The decrement happens inside the queued runnable, not at call time. Reaching
                // zero frees the resources and resets initialized, so a later acquire followed by
                // runTask runs initialize again.
                int decrementAndGet = referenceCount.decrementAndGet();
                Preconditions.q(decrementAndGet >= 0);
                if (decrementAndGet == 0) {
                    releaseResources();
                    initialized.set(false);
                }
                zzrr.zza();
                taskCompletionSource.setResult(null);
            }
        });
        return taskCompletionSource.getTask();
    }
}
