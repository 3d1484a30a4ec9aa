package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A filter that keeps its logs in the processor's LogBuffer under getApiName() and sends them
 * in batches through sendRequest. A batch is deleted from the buffer only once the server has
 * taken it; a failed batch stays and is sent again after the flush interval, up to
 * maxRetryCount times in a row, then waits for the next log or flush.
 */
public abstract class BaseBridgeApi implements PureeFilter {
    public ApiConfig config;
    public LogBuffer buffer;
    public ScheduledExecutorService executor;
    public ScheduledFuture<?> pendingFlush;
    public int retryCount;
    public final AtomicBoolean sending = new AtomicBoolean();

    public abstract ApiConfig configure(ApiConfig apiConfig);

    public abstract String getApiName();

    public abstract void sendRequest(List<String> logs, AsyncCallback callback);

    @Override
    public void initialize(PureeProcessor processor) {
        buffer = processor.buffer;
        executor = processor.executor;
        config = configure(new ApiConfig());
    }

    @Override
    public void receive(final String jsonLog) {
        executor.execute(() -> {
            buffer.insert(getApiName(), jsonLog);
            scheduleFlush();
        });
    }

    @Override
    public void flush() {
        executor.execute(this::flushSync);
    }

    public synchronized void scheduleFlush() {
        if (pendingFlush == null || pendingFlush.isDone()) {
            pendingFlush = executor.schedule(this::flushSync, config.flushIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sends the oldest batch unless a batch is already on its way.
     */
    public void flushSync() {
        synchronized (this) {
            pendingFlush = null;
        }
        if (!sending.compareAndSet(false, true)) {
            return;
        }
        final List<LogBuffer.Record> records = buffer.select(getApiName(), config.maxCount);
        if (records.isEmpty()) {
            sending.set(false);
            return;
        }
        List<String> logs = new ArrayList<>();
        for (LogBuffer.Record record : records) {
            logs.add(record.jsonLog);
        }
        sendRequest(logs, new AsyncCallback() {
            @Override
            public void onSuccess() {
                executor.execute(() -> {
                    buffer.delete(records);
                    retryCount = 0;
                    sending.set(false);
                    if (!buffer.select(getApiName(), 1).isEmpty()) {
                        flushSync();
                    }
                });
            }

            @Override
            public void onFailure() {
                executor.execute(() -> {
                    sending.set(false);
                    if (retryCount < config.maxRetryCount) {
                        retryCount++;
                        scheduleFlush();
                    } else {
                        retryCount = 0;
                    }
                });
            }
        });
    }
}
