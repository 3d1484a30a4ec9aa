/*
 * Three one-bit flags are ORed into one int; the helpers test it, and cache and store count as
 * allowed only while their NO_ bit is clear.
 */
package unnamed;

public enum CacheControlFlag {
    NO_CACHE(0x1),
    NO_STORE(0x2),
    OFFLINE(0x4);

    CacheControlFlag(int value) {
        this.value = value;
    }

    public final int value;

    public static boolean isOffline(int flags) {
        return (flags & OFFLINE.value) != 0;
    }

    public static boolean allowsCache(int flags) {
        return (flags & NO_CACHE.value) == 0;
    }

    public static boolean allowsStore(int flags) {
        return (flags & NO_STORE.value) == 0;
    }
}
