/*
 * An iterable progression of characters that starts at start and moves by a fixed non-zero step.
 * At construction the end is clamped to the last character actually reached, and iteration runs
 * through Kotlin's CharProgressionIterator.
 */
package unnamed;

import kotlin.collections.CharIterator;
import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.CharProgressionIterator;
import kotlin.jvm.internal.markers.KMappedMarker;

public class SteppedCharRange implements Iterable<Character>, KMappedMarker {
    public static final Companion Companion = new Companion(null);
    public final char start;
    public final char endInclusive;
    public final int step;

    public final char getStart() {
        return this.start;
    }

    public final char getEndInclusive() {
        return this.endInclusive;
    }

    @Override
    public CharIterator iterator() {
        // Each call builds a new iterator, so the range can be traversed repeatedly.
        return new CharProgressionIterator(start, endInclusive, step);
    }

    public SteppedCharRange(char start, char end, int step) {
        // A zero step would never advance, and Integer.MIN_VALUE cannot be negated without
        // overflow, so both are rejected before any field is set.
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.start = start;
        // last char actually reached when stepping from start towards end
        this.endInclusive = (char)ProgressionUtilKt.getProgressionLastElement((int)start, (int)end, step);
        this.step = step;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
