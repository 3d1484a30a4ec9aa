/*
 * Lazy sequence that yields only the source items whose predicate result equals the negate flag.
 * With negate false it keeps items that fail the predicate, and with negate true it keeps items
 * that pass it. Each iterator pulls from its own source iterator and holds at most one matching
 * item ahead, tracked by a three-valued state.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class NegatingSequence<T> implements Sequence<T> {
    public final Function1<T, Boolean> predicate;
    public final boolean negate;
    public final Sequence<T> sequence;

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            private final Iterator<T> iterator = NegatingSequence.this.sequence.iterator();
            // -1 means no lookahead has happened yet, 1 means nextItem holds a match, and 0 means
            // the source is exhausted.
            private int state = -1;
            private T nextItem;

            // Advances the source until an item matches and stashes it. Reaching the end sets
            // state 0, after which hasNext keeps returning false without touching the source
            // again.
            private final void calcNext() {
                while (this.iterator.hasNext()) {
                    T item = this.iterator.next();
                    // Example: with negate false and the predicate "is even", the source 1, 2, 3
                    // yields 1 and then 3.
                    if (((Boolean) NegatingSequence.this.predicate.invoke(item)).booleanValue() == NegatingSequence.this.negate) {
                        this.nextItem = item;
                        state = 1;
                        return;
                    }
                }

                this.state = 0;
            }

            @Override
            public boolean hasNext() {
                // Looks ahead only when nothing is pending, so repeated hasNext calls never skip
                // an item.
                if (this.state == -1) {
                    this.calcNext();
                }

                return this.state == 1;
            }

            @Override
            public T next() {
                if (this.state == -1) {
                    this.calcNext();
                }

                // State 0 means calcNext found no match, so calling next past the end throws.
                if (this.state == 0) {
                    throw new NoSuchElementException();
                } else {
                    T result = this.nextItem;
                    // Clearing the slot drops the reference to the returned item, and resetting to
                    // -1 makes the following hasNext or next search again.
                    this.nextItem = null;
                    this.state = -1;
                    return result;
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }

    /**
     * Both the source and the predicate must be non-null. The unchecked casts only narrow the
     * wildcard types for storage.
     */
    public NegatingSequence(Sequence<? extends T> sequence, boolean negate, Function1<? super T, Boolean> predicate) {
        super();
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(predicate, "predicate");
        this.sequence = (Sequence<T>) sequence;
        this.negate = negate;
        this.predicate = (Function1<T, Boolean>) predicate;
    }
}
