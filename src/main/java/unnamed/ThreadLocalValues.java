/*
 * Wraps a ThreadLocal and a value together in a ThreadLocalValue.
 */
package unnamed;

public final class ThreadLocalValues {

    public static final <T> ThreadLocalReference<T> wrap(final ThreadLocal<T> local, final T value) {
        return new ThreadLocalValue<T>(value, local);
    }

}
