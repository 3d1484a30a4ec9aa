/*
 * Static helpers that read and write an AtomicReference's value by calling its own get and set.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicRefs {
    public static final <T> T getValue(AtomicReference<T> reference) {
        return reference.get();
    }

    public static final <T> void setValue(AtomicReference<T> reference, T value) {
        reference.set(value);
    }
}
