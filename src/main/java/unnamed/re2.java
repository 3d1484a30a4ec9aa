/*
 * Adds a two-argument method e and narrows getGetter to the nested a type.
 */
package unnamed;

public interface re2<D, E, V> extends oe2<V>, bp1<D, E, V> {
    V e(D d, E e);

    @Override // unnamed.oe2
    re2.a<D, E, V> getGetter();

    public interface a<D, E, V> extends oe2.a<V>, bp1<D, E, V> {
    }
}
