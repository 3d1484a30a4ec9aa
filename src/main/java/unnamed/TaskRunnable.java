/*
 * Runnable whose subclasses put their work in doWork; run passes any Exception that doWork throws
 * to the optional TaskCompletionSource as a failure.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskRunnable implements Runnable {
    @Nullable
    private final TaskCompletionSource taskCompletionSource;

    public TaskRunnable() {
        this.taskCompletionSource = null;
    }

    public TaskRunnable(@Nullable TaskCompletionSource taskCompletionSource) {
        this.taskCompletionSource = taskCompletionSource;
    }

    public abstract void doWork();

    @Nullable
    public final TaskCompletionSource getTaskCompletionSource() {
        return this.taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Only Exception is caught, so Errors escape run. Without a completion source the
            // exception is dropped, and success never completes the source here.
            doWork();
        } catch (Exception e) {
            setException(e);
        }
    }

    public void setException(Exception exc) {
        TaskCompletionSource taskCompletionSource = this.taskCompletionSource;
        if (taskCompletionSource != null) {
            taskCompletionSource.trySetException(exc);
        }
    }
}
