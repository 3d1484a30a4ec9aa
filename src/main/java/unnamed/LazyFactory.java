/*
 * Chooses a Lazy implementation from a LazyMode: SYNCHRONIZED, PUBLICATION and NONE each map to
 * their own class. lazySynchronized is the shortcut for the first of these.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class LazyFactory {
    public static <T> Lazy<T> lazyWithMode(LazyMode mode, Function0<? extends T> initializer) {
        // Null arguments fail here, naming the parameter, before any Lazy is built.
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        Lazy<T> lazy;
        switch (mode) {
            case SYNCHRONIZED:
                lazy = new SynchronizedLazy<>(initializer, null, 2, null);
                break;
            case PUBLICATION:
                lazy = new PublicationLazy<>(initializer);
                break;
            case NONE:
                lazy = new UnsafeLazy<>(initializer);
                break;
            default:
                // Only a mode constant not listed above reaches this line. It fails rather than
                // returning null.
                throw new AppRuntimeException();
        }
        return lazy;
    }

    public static <T> Lazy<T> lazySynchronized(Function0<? extends T> initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new SynchronizedLazy<>(initializer, null, 2, null);
    }
}
