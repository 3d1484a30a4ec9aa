/*
 * Builds sequences four ways: from an iterator, as a single-use OnceSequence, as the shared empty
 * sequence, or generated from a seed.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function1;

public class a95 extends SequenceUtilsBase {
    public static <T> LazySequence<T> asSequence(final Iterator<? extends T> it) {
        NullChecks.checkParameter(it, "<this>");
        return constrainOnce(new LazySequence<T>() {
            @Override
            public Iterator<T> iterator() {
                // Each call returns the same iterator that was passed in.
                return (Iterator<T>) it;
            }
        });
    }

    public static <T> LazySequence<T> constrainOnce(LazySequence<? extends T> sequence) {
        NullChecks.checkParameter(sequence, "<this>");
        // A sequence that is already a OnceSequence is returned as is rather than wrapped again.
        return sequence instanceof OnceSequence ? (LazySequence<T>) sequence : new OnceSequence<>(sequence);
    }

    public static <T> LazySequence<T> emptySequence() {
        return EmptyIterable.INSTANCE;
    }

    public static <T> LazySequence<T> generateSequence(final T seed, Function1<? super T, ? extends T> nextFunction) {
        NullChecks.checkParameter(nextFunction, "nextFunction");
        // A null seed gives the empty sequence. Otherwise a SeededSequence is built from a
        // supplier that returns the seed, together with nextFunction.
        return seed == null ? EmptyIterable.INSTANCE : new SeededSequence(() -> identity(seed), nextFunction);
    }

    public static final Object identity(Object obj) {
        return obj;
    }
}
