/*
 * Routes log objects to outputs by their exact runtime class. process serializes a log once and
 * hands the same JSON string to each filter registered for that class, and flush asks every
 * distinct filter to send what it holds. Every filter is initialized with this processor inside
 * the constructor, so it is ready before the first process call.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Serializes each log and passes it to the filters registered for its class; flush asks every
 * filter to send what it holds.
 */
public class PureeProcessor {
    public final Map<Class<?>, List<PureeFilter>> filters;
    public final PureeSerializer serializer;
    public final LogBuffer buffer;
    public final ScheduledExecutorService executor;

    public PureeProcessor(Map<Class<?>, List<PureeFilter>> filters, PureeSerializer serializer, LogBuffer buffer, ScheduledExecutorService executor) {
        this.filters = filters;
        this.serializer = serializer;
        this.buffer = buffer;
        this.executor = executor;
        // Runs while the constructor is still running, so a filter's initialize sees this
        // processor with all four fields already set.
        for (PureeFilter filter : allFilters()) {
            filter.initialize(this);
        }
    }

    public void process(Object log) {
        // Matches on getClass() only, so an instance of a subclass does not reach filters
        // registered for its parent class; a null log throws here.
        List<PureeFilter> registered = filters.get(log.getClass());
        // An unregistered class is dropped with a warning before serializing, so no JSON is built
        // for it.
        if (registered == null || registered.isEmpty()) {
            Logger2.warn("No filter is registered for " + log.getClass().getName());
            return;
        }
        String jsonLog = serializer.serialize(log);
        for (PureeFilter filter : registered) {
            filter.receive(jsonLog);
        }
    }

    public void flush() {
        for (PureeFilter filter : allFilters()) {
            filter.flush();
        }
    }

    /**
     * A filter registered for several classes is counted once.
     */
    public Set<PureeFilter> allFilters() {
        // LinkedHashSet drops duplicates by equals and keeps first-seen order, so a filter listed
        // under two classes is initialized and flushed once.
        Set<PureeFilter> all = new LinkedHashSet<>();
        for (List<PureeFilter> list : filters.values()) {
            all.addAll(list);
        }
        return all;
    }
}
