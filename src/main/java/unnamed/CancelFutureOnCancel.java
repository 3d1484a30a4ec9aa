/*
 * Cancel handler that, whatever the cause, cancels its wrapped future with false, so a task that
 * is already running is not interrupted.
 */
package unnamed;

import java.util.concurrent.Future;

public final class CancelFutureOnCancel implements CancelHandler {
    public final Future<?> future;

    public CancelFutureOnCancel(Future<?> future) {
        this.future = future;
    }

    @Override // unnamed.CancelHandler
    public void onCancel(Throwable cause) {
        this.future.cancel(false);
    }

    public String toString() {
        return "CancelFutureOnCancel[" + this.future + ']';
    }
}
