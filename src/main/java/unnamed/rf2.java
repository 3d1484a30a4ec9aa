/*
 * Singleton holder whose static a() builds a new qf2 from 2, 1 and 10 on each call.
 */
package unnamed;

public final class rf2 {
    public static final rf2 a = new rf2();

    public static final qf2 a() {
        return new qf2(2, 1, 10);
    }
}
