/*
 * Wraps a completable source so that errors matching a predicate become completion.
 * subscribeActual subscribes a new OnErrorObserver for each downstream observer; subscription and
 * completion pass straight through, while onError tests the predicate: true completes downstream,
 * false forwards the original error.
 */
package unnamed;

public final class CompletableOnErrorPredicate extends ReportingBase {
    public final CompletableSource source;
    public final ErrorPredicate<? super Throwable> predicate;

    public CompletableOnErrorPredicate(CompletableSource source, ErrorPredicate<? super Throwable> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(ReportEvent observer) {
        this.source.subscribe(new OnErrorObserver(observer));
    }

    public final class OnErrorObserver implements ReportEvent {
        public final ReportEvent downstream;

        public OnErrorObserver(ReportEvent observer) {
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onError(Throwable e) {
            boolean b;
            try {
                b = CompletableOnErrorPredicate.this.predicate.test(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                this.downstream.onError(new CompositeException(e, ex));
                return;
            }
            if (b) {
                this.downstream.onComplete();
            } else {
                this.downstream.onError(e);
            }
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }
    }
}
