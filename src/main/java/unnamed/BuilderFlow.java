/*
 * Subclasses supply collect; collectResult runs it with a new HandleCollector and returns that
 * collector's handle field once collect returns.
 */
package unnamed;

public abstract class BuilderFlow<T> extends FlowSource<T> {
    public final ConnectionHandle collectResult() {
        HandleCollector collector = new HandleCollector();
        this.collect(collector);
        return collector.handle;
    }

    public abstract void collect(ItemConsumer<? super ConnectionHandle> consumer);
}
