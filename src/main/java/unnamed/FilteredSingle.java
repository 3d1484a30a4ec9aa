/*
 * Turns a single-value source into a maybe. The observer tests the value and emits it if it
 * passes, or completes empty if it fails. It hands itself downstream as the disposable and
 * forwards dispose and isDisposed to the stored upstream.
 */
package unnamed;

public final class FilteredSingle<T> extends AbstractMaybe<T> {
  public final SingleProducer<T> source;
  public final ValuePredicate<? super T> predicate;

  public FilteredSingle(SingleProducer<T> source,
      ValuePredicate<? super T> predicate) {
    this.source = source;
    this.predicate = predicate;
  }

  @Override
  public void subscribeActual(MaybeConsumer<? super T> observer) {
    source.subscribe(new FilterObserver<>(observer, predicate));
  }

  public static final class FilterObserver<T> implements SingleConsumer<T>, DisposableHandle {
    public final MaybeConsumer<? super T> downstream;
    public final ValuePredicate<? super T> predicate;
    public DisposableHandle upstream;

    public FilterObserver(MaybeConsumer<? super T> downstream,
        ValuePredicate<? super T> predicate) {
      this.downstream = downstream;
      this.predicate = predicate;
    }

    @Override
    public void onSubscribe(DisposableHandle d) {
      // The handle is stored, and downstream told, only when validating the current and new
      // handles succeeds.
      if(DisposableHandles.validate(this.upstream, d)) {
        this.upstream = d;
        downstream.onSubscribe(this);
      }
    }

    @Override
    public void dispose() {
      DisposableHandle u = upstream;
      // DISPOSED is set before the old handle is disposed, so from then on isDisposed reports the
      // DISPOSED handle's state.
      upstream = DisposableHandles.DISPOSED;
      u.dispose();
    }

    @Override
    public boolean isDisposed() {
      return upstream.isDisposed();
    }

    @Override
    public void onSuccess(T value) {
      boolean b;
      try {
        b = predicate.test(value);
      } catch (Throwable ex) {
        FatalErrors.throwIfFatal(ex);
        onError(ex);
        return;
      }
      if(b) {
        downstream.onSuccess(value);
      } else {
        downstream.onComplete();
      }
    }

    @Override
    public void onError(Throwable e) {
      downstream.onError(e);
    }
  }
}
