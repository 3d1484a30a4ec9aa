/*
 * Set helpers: newBuilder returns a new qb5 typed as a Set, build calls c() on that builder to
 * produce the result, and singletonSet wraps Collections.singleton.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public class SetBuildersKt {
    public static <E> Set<E> build(Set<E> builder) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Throws ClassCastException unless builder is a qb5, such as one returned by newBuilder.
        return ((qb5) builder).c();
    }

    public static <E> Set<E> newBuilder() {
        return new qb5<>();
    }

    public static <T> Set<T> singletonSet(T element) {
        Set set = Collections.singleton(element);
        Intrinsics.checkNotNullExpressionValue(set, "singleton(...)");
        return set;
    }
}
