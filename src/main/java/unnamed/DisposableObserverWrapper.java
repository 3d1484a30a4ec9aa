/*
 * Forwards success and error to a downstream consumer and stores each upstream handle into a
 * shared atomic reference, so whoever holds that reference can dispose the current subscription.
 * The handle is never passed downstream.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class DisposableObserverWrapper<T> implements SingleConsumer<T> {
  public final AtomicReference<DisposableHandle> upstream;
  public final SingleConsumer<? super T> downstream;

  public DisposableObserverWrapper(AtomicReference<DisposableHandle> d, SingleConsumer<? super T> actual) {
    this.upstream = d;
    this.downstream = actual;
  }

  @Override
  public void onSubscribe(DisposableHandle d) {
    DisposableHandles.replace(this.upstream, d);
  }

  @Override
  public void onSuccess(T t) {
    this.downstream.onSuccess(t);
  }

  @Override
  public void onError(Throwable e) {
    this.downstream.onError(e);
  }
}
