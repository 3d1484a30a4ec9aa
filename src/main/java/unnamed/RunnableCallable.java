/*
 * Adapts a Runnable to Callable<Void>. runner holds the calling thread during run, and whether run
 * returns or throws, the state becomes FINISHED and runner is cleared.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class RunnableCallable extends AtomicDisposable implements Callable<Void> {
  public RunnableCallable(Runnable runnable) {
    super(runnable);
  }

  @Override
  public Void call() throws Exception {
    runner = Thread.currentThread();
    try {
      runnable.run();
    } finally {
      lazySet(AtomicDisposable.FINISHED);
      runner = null;
    }
    return null;
  }
}
