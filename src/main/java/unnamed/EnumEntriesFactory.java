package unnamed;

public final class EnumEntriesFactory {
    public static final <E extends Enum<E>> j61<E> fromValues(E[] entries) {
        // Fails through ya2.f if entries is null, then hands the array to l61.
        ya2.f(entries, "entries");
        return new l61<>(entries);
    }
}
