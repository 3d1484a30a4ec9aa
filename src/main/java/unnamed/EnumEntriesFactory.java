package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;

public final class EnumEntriesFactory {
    public static final <E extends Enum<E>> EnumEntries<E> fromValues(E[] entries) {
        // Fails through Intrinsics.f if entries is null, then hands the array to l61.
        Intrinsics.checkNotNullParameter(entries, "entries");
        return new l61<>(entries);
    }
}
