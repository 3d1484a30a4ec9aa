package unnamed;

/**
 * A property read from a receiver, also usable as a one-argument function of that receiver.
 */
public interface PropertyRef<T, V> extends Property2<V>, OneArgFunction<T, V> {
    V get(T receiver);

    Object getDelegate(T receiver);

    PropertyRef.Getter<T, V> getGetter();

    public interface Getter<T, V> extends Property2.Getter<V>, OneArgFunction<T, V> {
    }
}
