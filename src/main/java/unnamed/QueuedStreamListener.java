/*
 * Wraps a StreamListener so that incoming streams are queued for the caller to take with
 * pollStream, while close, byte-count and failure callbacks go to the transport executor and reach
 * the wrapped listener there. onStreamsAvailable drains the source into the queue on the calling
 * thread and does not notify the wrapped listener. The queue is a plain ArrayDeque with no locking
 * of its own.
 */
package unnamed;

import unnamed.Deframer.StreamListener;
import unnamed.StreamProvider.StreamSource;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import com.google.common.base.Preconditions;

public final class QueuedStreamListener implements StreamListener {
    public final StreamListener listener;
    public final Queue<InputStream> pendingStreams = new ArrayDeque<>();
    public final TransportExecutor transportExecutor;

    public interface TransportExecutor {
        void execute(Runnable runnable);
    }

    public QueuedStreamListener(StreamListener streamListener, TransportExecutor framer) {
        // Both arguments are required; a null throws NullPointerException with the given name as
        // its message.
        this.listener = Preconditions.checkNotNull(streamListener, "listener");
        this.transportExecutor = Preconditions.checkNotNull(framer, "transportExecutor");
    }

    @Override
    public void onStreamsAvailable(StreamSource streamSource) {
        // Reads until the source returns null, so one call queues every stream available now; a
        // source holding three streams adds three and stops on the fourth read.
        while (true) {
            InputStream next = streamSource.next();
            if (next != null) {
                this.pendingStreams.add(next);
            } else {
                return;
            }
        }
    }

    @Override
    public void onClosed(final boolean z) {
        // The parameter is final so the Runnable can capture it; the wrapped listener runs later,
        // on whatever thread the executor uses.
        this.transportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                QueuedStreamListener.this.listener.onClosed(z);
            }
        });
    }

    @Override
    public void onBytesRead(final int i) {
        this.transportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                QueuedStreamListener.this.listener.onBytesRead(i);
            }
        });
    }

    @Override
    public void onFailure(final Throwable th) {
        this.transportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                QueuedStreamListener.this.listener.onFailure(th);
            }
        });
    }

    public InputStream pollStream() {
        // Returns null when no stream is queued.
        return this.pendingStreams.poll();
    }
}
