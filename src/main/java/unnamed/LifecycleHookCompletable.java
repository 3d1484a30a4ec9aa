/*
 * Completable operator that wraps a vb0 source and runs hooks supplied by the caller around its
 * lifecycle: on subscribe, on complete, on error, after terminate, finally and on dispose. m()
 * subscribes a new DoOnObserver to the source. The observer passes events downstream, calls the
 * hooks in a fixed order, and sends each hook failure either downstream or to oy4.q. Its upstream
 * field also serves as the disposed marker that its callbacks check.
 */
package unnamed;

public final class LifecycleHookCompletable extends ib0 {

    public final vb0 source;

    public final fh0<? super sz0> onSubscribe;

    public final fh0<? super Throwable> onErrorAction;

    public final b3 onCompleteAction;
    public final b3 onAfterTerminate;
    public final b3 onFinallyAction;
    public final b3 onDisposeAction;

    public LifecycleHookCompletable(vb0 source,
                                   fh0<? super sz0> onSubscribe,
                                   fh0<? super Throwable> onErrorAction,
                                   b3 onCompleteAction,
                                   b3 onAfterTerminate,
                                   b3 onFinallyAction,
                                   b3 onDisposeAction) {
        this.source = source;
        this.onSubscribe = onSubscribe;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onAfterTerminate = onAfterTerminate;
        this.onFinallyAction = onFinallyAction;
        this.onDisposeAction = onDisposeAction;
    }

    @Override
    public void m(rb0 t) {
        // Each subscriber gets its own DoOnObserver, so upstream state is kept per subscription.
        source.a(new DoOnObserver(t));
    }

    public final class DoOnObserver implements rb0, sz0 {

        public final rb0 downstream;
        public sz0 upstream;

        public DoOnObserver(rb0 actual) {
            this.downstream = actual;
        }

        @Override
        public void b(sz0 s) {
            // If onSubscribe throws, s is disposed and upstream is set to DISPOSED so later events
            // are dropped; the error and downstream go to f41.d, and this observer is never handed
            // downstream.
            try {
                onSubscribe.accept(s);
            } catch (Throwable ex) {
                x71.b(ex);
                s.dispose();
                this.upstream = wz0.DISPOSED;
                f41.d(ex, downstream);
                return;
            }
            // wz0.h checks the new subscription against the current upstream; only when it passes
            // is s stored and this observer given downstream as its disposable.
            if (wz0.h(this.upstream, s)) {
                this.upstream = s;
                downstream.b(this);
            }
        }

        @Override
        public void a() {
            if (upstream == wz0.DISPOSED) {
                return;
            }
            // onCompleteAction runs, then onAfterTerminate, both before downstream completes; if
            // either throws, downstream gets onError instead and this method returns before
            // runFinally.
            try {
                onCompleteAction.run();
                onAfterTerminate.run();
            } catch (Throwable e) {
                x71.b(e);
                downstream.onError(e);
                return;
            }

            downstream.a();

            // onFinallyAction runs only after downstream has been signaled.
            runFinally();
        }

        @Override
        public void onError(Throwable t) {
            // After a failed onSubscribe, upstream is DISPOSED, so the error goes to oy4.q rather
            // than downstream.
            if (upstream == wz0.DISPOSED) {
                oy4.q(t);
                return;
            }
            try {
                onErrorAction.accept(t);
                onAfterTerminate.run();
            } catch (Throwable ex) {
                x71.b(ex);
                // When a hook throws, the original error and the hook's error are wrapped together
                // in a cd0, so downstream receives both.
                t = new cd0(t, ex);
            }
            downstream.onError(t);

            runFinally();
        }

        /**
         * Downstream has already terminated when this runs, so a failure in onFinallyAction can
         * only go to oy4.q.
         */
        public void runFinally() {
            try {
                onFinallyAction.run();
            } catch (Throwable e) {
                x71.b(e);
                oy4.q(e);
            }
        }

        @Override
        public void dispose() {
            try {
                // The dispose hook runs first; its failure goes to oy4.q, and upstream is still
                // disposed afterward.
                onDisposeAction.run();
            } catch (Throwable e) {
                x71.b(e);
                oy4.q(e);
            }
            upstream.dispose();
        }

        @Override
        public boolean e() {
            // Disposed state is whatever upstream reports.
            return upstream.e();
        }
    }
}
