/*
 * Holds what a PureeProcessor needs: filter lists per log class, a serializer, a log buffer and a
 * scheduled executor. The Builder collects filters through addFilter, and build() requires a
 * serializer and creates a DefaultLogBuffer and a single-thread executor for whichever of those
 * two were left unset. createProcessor passes these same objects, not copies, to each new
 * PureeProcessor.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class PureeConfiguration {
    public final Context context;
    /**
     * Maps each log class to its filters in the order addFilter added them; a class only appears
     * once a filter has been added for it.
     */
    public final Map<Class<?>, List<PureeFilter>> filters;

    public final PureeSerializer serializer;

    public final LogBuffer buffer;

    public final ScheduledExecutorService executor;

    public PureeConfiguration(Context context, Map<Class<?>, List<PureeFilter>> filters, PureeSerializer serializer, LogBuffer buffer, ScheduledExecutorService executor) {
        this.context = context;
        this.serializer = serializer;
        this.filters = filters;
        this.buffer = buffer;
        this.executor = executor;
    }

    public static ScheduledExecutorService createExecutor() {
        // Core size one, so scheduled tasks run one at a time on a single low-priority thread
        // named puree.
        return Executors.newScheduledThreadPool(1, new PureeThreadFactory());
    }

    public void flush() {
        // Empties the map object itself, which is the same instance the Builder filled, so every
        // holder of that map sees it empty.
        filters.clear();
    }

    /**
     * Logs which filters each log class goes to.
     */
    public void printMapping() {
        for (Map.Entry<Class<?>, List<PureeFilter>> entry : filters.entrySet()) {
            for (PureeFilter filter : entry.getValue()) {
                Logger2.info("Puree: " + entry.getKey().getSimpleName() + " -> " + filter.getClass().getSimpleName());
            }
        }
    }

    public PureeProcessor createProcessor() {
        return new PureeProcessor(filters, serializer, buffer, executor);
    }

    public static class PureeThreadFactory implements ThreadFactory {

        @Override public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "puree");
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        }
    }

    /**
     * Fluent API for creating {@link PureeConfiguration} instances.
     */
    public static class Builder {
        public Context context;
        public Map<Class<?>, List<PureeFilter>> filters = new HashMap<>();
        public PureeSerializer serializer;
        public LogBuffer buffer;
        public ScheduledExecutorService executor;

        public Builder(Context context) {
            // Only the application context is kept, so the configuration and the DefaultLogBuffer
            // built from it do not hold on to an Activity.
            this.context = context.getApplicationContext();
        }

        public PureeConfiguration build() {
            if (serializer == null) {
                throw new IllegalStateException("A PureeSerializer is required to build PureeConfiguration");
            }
            // Defaults are written back into the Builder's fields, so a second build() reuses the
            // same buffer and executor instead of making new ones.
            if (buffer == null) {
                buffer = new DefaultLogBuffer(context);
            }
            if (executor == null) {
                executor = createExecutor();
            }
            return new PureeConfiguration(context, filters, serializer, buffer, executor);
        }

        /**
         * Set the scheduled executor service to send log entries.
         * @param executor a scheduled executor service
         * @return builder to set up
         */
        public Builder setExecutor(ScheduledExecutorService executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Set the serializer of log entries.
         * @param serializer a puree serializer
         * @return builder to set up
         */
        public Builder setSerializer(PureeSerializer serializer) {
            this.serializer = serializer;
            return this;
        }

        /**
         * Set the filter to be used for Puree.
         * @param filter a puree filter
         * @return builder to set up
         */
        public Builder addFilter(Class<?> eventClass, PureeFilter filter) {
            // The same filter added twice for one class is stored twice; put is only needed when
            // the list was just created, but it is harmless otherwise.
            List<PureeFilter> pureeFilterList = filters.get(eventClass);
            if (pureeFilterList == null) {
                pureeFilterList = new ArrayList<>();
            }
            pureeFilterList.add(filter);
            filters.put(eventClass, pureeFilterList);
            return this;
        }

    }
}
