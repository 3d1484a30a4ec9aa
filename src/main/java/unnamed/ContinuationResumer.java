/*
 * Bridges an ObservableFuture into a coroutine. When run, it cancels the stored continuation if
 * the future was cancelled. Otherwise it resumes the continuation with the future's value, or with
 * a failure when fetching that value throws ExecutionException.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import kotlin.Result;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Resumes the given continuation with the outcome of the future when run.
 */
public final class ContinuationResumer<T> implements Runnable {

    public final ObservableFuture<T> deferred;
    public final CancellableContinuation<T> continuation;

    public ContinuationResumer(ObservableFuture<T> deferred, CancellableContinuation<? super T> continuation) {
        this.deferred = deferred;
        // Unchecked cast from a ? super T continuation, so that resumeWith can take a T result.
        this.continuation = (CancellableContinuation<T>) continuation;
    }

    @Override
    public void run() {
        if (deferred.isCancelled()) {
            CancellableContinuation.Defaults.cancel(continuation, null, 1, null);
        } else {
            try {
                CancellableContinuation<T> continuation = this.continuation;
                Result.Companion companion = Result.companion;

                continuation.resumeWith(Result.wrap(FutureUtils.getResult(deferred)));
            } catch (ExecutionException e) {
                CancellableContinuation<T> continuation = this.continuation;
                Result.Companion companion = Result.companion;
                // The failure carries the cause returned by ExceptionUtils.getCause rather than
                // the ExecutionException wrapper.
                continuation.resumeWith(Result.wrap(ResultUtils.createFailure(ExceptionUtils.getCause(e))));
            }
        }
    }
}
