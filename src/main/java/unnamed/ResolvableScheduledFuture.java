/*
 * Ties a resolvable future to a scheduled task. The constructor gives the resolver a completer
 * that settles this future, and keeps the ScheduledFuture the resolver returns as the delegate.
 * Delay and ordering come from the delegate, and once this future is done, afterDone cancels it.
 */
package unnamed;

import androidx.concurrent.futures.AbstractResolvableFuture;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** {@link AbstractResolvableFuture} whose scheduling is delegated to a {@link ScheduledFuture}. */
public class ResolvableScheduledFuture<V> extends AbstractResolvableFuture<V> implements ScheduledFuture<V> {
  public final ScheduledFuture<?> delegate;

  public ResolvableScheduledFuture(ResolvableScheduledFuture.Resolver<V> resolver) {
    this.delegate =
        resolver.attach(
            new Completer<V>() {
              @Override
              public void set(V value) {
                ResolvableScheduledFuture.this.set(value);
              }

              @Override
              public void setException(Throwable error) {
                ResolvableScheduledFuture.this.setException(error);
              }
            });
  }

  @Override
  public void afterDone() {
    // Runs on any completion. A delegate that has already finished is unaffected by cancel, while
    // a pending one is stopped. It is interrupted only if this future was cancelled with
    // interruption.
    delegate.cancel(wasInterrupted());
  }

  @Override
  public long getDelay(TimeUnit unit) {
    return delegate.getDelay(unit);
  }

  @Override
  public int compareTo(Delayed other) {
    return delegate.compareTo(other);
  }

  /** Allows attaching a worker that can complete a ResolvableScheduledFuture. */
  public interface Resolver<T> {
    ScheduledFuture<?> attach(Completer<T> completer);
  }

  /** Allows completing a ResolvableScheduledFuture. */
  public interface Completer<T> {
    void set(T value);

    void setException(Throwable error);
  }
}
