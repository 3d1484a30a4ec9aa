/*
 * Builds packed duration longs from a count and a unit, choosing between the nanosecond and
 * millisecond forms described on the class. The raw helpers shift the value left one bit and add
 * the low bit, and the unit-based methods pick the form by comparing the value with a bound
 * obtained through o21.b.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Packs a value into a duration long: the lowest bit is 0 for a value in
 * nanoseconds and 1 for a value in milliseconds.
 */
public final class DurationEncoding {
    public static final long toDurationNanosOffset(long ofNanos, int offset) {
        return durationOfNanosOffset(ofNanos, offset);
    }

    public static final long toDurationMillis(long ofMillis) {
        return durationOfMillisRaw(ofMillis);
    }

    public static final long millisToNanos(long millis) {
        return millisToNanosScaled(millis);
    }

    public static final long durationOfNanosOffset(long nanosValue, int fracNanosOffset) {
        return k21.e((nanosValue << 1) + fracNanosOffset);
    }

    /**
     * For example, 5 ms becomes (5 << 1) + 1 = 11 before k21.e, while durationOfNanosRaw turns 5
     * ns into 10.
     */
    public static final long durationOfMillisRaw(long millisValue) {
        return k21.e((millisValue << 1) + 1);
    }

    public static final long durationOfNanosRaw(long nanos) {
        return k21.e(nanos << 1);
    }

    public static final long millisToNanosScaled(long millis) {
        // No overflow check: inputs above Long.MAX_VALUE / 1000000 wrap around.
        return millis * 1000000;
    }

    public static final long durationOfInt(int value, n21 unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        // Units ordered at or before SECONDS skip the range check and always take the nanosecond
        // form.
        if (unit.compareTo(n21.SECONDS) <= 0) {
            return durationOfNanosRaw(o21.b(value, unit, n21.NANOSECONDS));
        }
        return durationOfLong(value, unit);
    }

    public static final long durationOfLong(long value, n21 unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        long maxNanos = o21.b(4611686018426999999L, n21.NANOSECONDS, unit);
        // Values too large for nanoseconds are stored as clamped milliseconds
        if (!(-maxNanos <= value && value <= maxNanos)) {
            return durationOfMillisRaw(RangesKt.i(o21.a(value, unit, n21.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
        }
        return durationOfNanosRaw(o21.b(value, unit, n21.NANOSECONDS));
    }
}
