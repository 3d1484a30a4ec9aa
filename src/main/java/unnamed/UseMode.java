/*
 * Three use modes; all builds a new array on each call, in declaration order.
 */
package unnamed;

public enum UseMode {
    AUTOMATIC,
    ENABLED,
    DISABLED;

    public static UseMode[] all() {
        return new UseMode[] {AUTOMATIC, ENABLED, DISABLED};
    }
}
