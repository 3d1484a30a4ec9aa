/*
 * Supplies three Scheduler instances, each fetched from Schedulers.computation(), Schedulers.io()
 * or FallbackScheduler.get() on every call.
 */
package unnamed;

public class ProviderHolder {

    public Scheduler getPrimaryProvider() {
        return Schedulers.computation();
    }

    public Scheduler getSecondaryProvider() {
        return Schedulers.io();
    }

    public Scheduler getFallbackProvider() {
        return FallbackScheduler.get();
    }
}
