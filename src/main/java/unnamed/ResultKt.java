/*
 * Converts between result values that may hold a failure and an AbstractContinuation wrapper
 * carrying that failure's cause. wrapFailure and wrapFailureWithContext wrap any failure and pass
 * other values through unchanged. restoreResult turns a wrapper back into a boxed failure with the
 * same cause and boxes anything else as it is.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class ResultKt {
    public static final <T> Object wrapFailureWithContext(Object obj, ResumableTask<?> task) {
        Throwable e2 = Outcome.exceptionOrNull(obj);
        if (e2 != null) {
            obj = new AbstractContinuation(e2, false, 2, null);
        }
        return obj;
    }

    public static final <T> Object restoreResult(Object obj, Continuation<? super T> continuation) {
        if (!(obj instanceof AbstractContinuation)) {
            return Outcome.box(obj);
        }
        Outcome.Companion companion = Outcome.COMPANION;
        return Outcome.box(OutcomeFailures.create(((AbstractContinuation) obj).cause));
    }

    public static final <T> Object wrapFailure(Object obj) {
        Throwable e = Outcome.exceptionOrNull(obj);
        return e != null ? new AbstractContinuation(e, false, 2, null) : obj;
    }
}
