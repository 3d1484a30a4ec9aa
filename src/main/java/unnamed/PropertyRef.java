/*
 * Property reference over a receiver type: get reads the value from a receiver, and both the
 * reference and its getter can be invoked as functions of that receiver.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KProperty;

public interface PropertyRef<T, V> extends KProperty<V>, Function1<T, V> {
    V get(T receiver);

    Object getDelegate(T receiver);

    PropertyRef.Getter<T, V> getGetter();

    public interface Getter<T, V> extends KProperty.Getter<V>, Function1<T, V> {
    }
}
