/*
 * Lists three cache-handling modes, and getModes returns a new array of all three in declaration
 * order.
 */
package unnamed;

public enum CacheMode {
    USE_CACHE,
    SKIP_CACHE_LOOKUP,
    IGNORE_CACHE_EXPIRATION;

    public static CacheMode[] getModes() {
        return new CacheMode[]{USE_CACHE, SKIP_CACHE_LOOKUP, IGNORE_CACHE_EXPIRATION};
    }

    private CacheMode() {
    }
}
