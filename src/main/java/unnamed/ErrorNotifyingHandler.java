/*
 * Client stream that fails as soon as it starts. The constructor rejects an OK status. start may
 * run once: it reports the status to each tracer's streamClosed in array order, then closes the
 * listener with the status, the chosen progress and empty Metadata. appendTimeoutInsight exposes
 * the same status and progress.
 */
package unnamed;

import com.google.common.base.Preconditions;

/**
 * A client stream that fails as soon as it is started, reporting the given error status to its
 * tracers and to the listener.
 */
public final class ErrorNotifyingHandler extends NoopClientStream {
    public final Status status;
    public final ClientStreamListener.RpcProgress processingState;
    public final ClientStreamTracer[] callbacks;
    public boolean started;

    public ErrorNotifyingHandler(Status status, ClientStreamTracer[] callbacks) {
        // Without an explicit progress, the failure is reported as PROCESSED.
        this(status, ClientStreamListener.RpcProgress.PROCESSED, callbacks);
    }

    public ErrorNotifyingHandler(Status status, ClientStreamListener.RpcProgress processingState,
                                 ClientStreamTracer[] callbacks) {
        Preconditions.checkArgument(!status.isOk(), "error must not be OK");
        this.status = status;
        this.processingState = processingState;
        this.callbacks = callbacks;
    }

    @Override public void start(ClientStreamListener listener) {
        // A second start throws IllegalStateException before any tracer or the listener is
        // notified again.
        Preconditions.checkState(!started, "already started");
        started = true;
        for (ClientStreamTracer callback : callbacks) {
            callback.streamClosed(status);
        }
        listener.closed(status, processingState, new Metadata());
    }

    @Override public void appendTimeoutInsight(InsightBuilder builder) {
        builder.appendKeyValue("error", status).appendKeyValue("progress", processingState);
    }
}
