/*
 * Runs a Callable and settles a TaskCompletionSource with the outcome. A returned value becomes
 * the result. A TaskExecutionException is passed on unchanged. Any other Exception is wrapped in a
 * TaskExecutionException with a fixed message, code 13 and the original as cause.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class MlKitTaskRunnable implements Runnable {
  public final Callable callable;
  public final TaskCompletionSource completionSource;

  public MlKitTaskRunnable(Callable callable, TaskCompletionSource completionSource) {
    this.callable = callable;
    this.completionSource = completionSource;
  }

  @Override
  public final void run() {
    Callable callable = this.callable;
    TaskCompletionSource taskCompletionSource = this.completionSource;
    Object result;
    try {
      result = callable.call();
    } catch (TaskExecutionException e) {
      taskCompletionSource.setException(e);
      return;
    } catch (Exception e) {
      taskCompletionSource.setException(new TaskExecutionException("Internal error has occurred when executing ML Kit tasks", 13, e));
      return;
    }
    taskCompletionSource.setResult(result);
  }
}
