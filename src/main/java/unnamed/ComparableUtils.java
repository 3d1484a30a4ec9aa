/*
 * Returns the larger or smaller of two comparable values, rejecting null arguments through Kotlin
 * parameter checks.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * 比較
 */
public class ComparableUtils extends FloatCompare {

    /**
     * 大きい方を返す
     */
    public static <T extends Comparable<? super T>> T max(T a, T b) {
        Intrinsics.checkNotNullParameter(a, "");
        Intrinsics.checkNotNullParameter(b, "");
        // On a tie compareTo returns 0, so a is returned.
        return a.compareTo(b) < 0 ? b : a;
    }

    /**
     * 小さい方を返す
     */
    public static <T extends Comparable<? super T>> T min(T a, T b) {
        Intrinsics.checkNotNullParameter(a, "");
        Intrinsics.checkNotNullParameter(b, "");
        // Ties also return a.
        return a.compareTo(b) > 0 ? b : a;
    }

}
