package unnamed;

/**
 * Source of values for ReactiveObserver instances.
 * @param <T> the value type that this source passes to ReactiveObservers
 */
public interface q93<T> {

    /**
     * Observers of any supertype of T may subscribe to this source.
     */
    void d(ReactiveObserver<? super T> observer);
}
