/*
 * Multiplies and squares multi-word integers in int arrays, Karatsuba style. The low and high half
 * products go into zz, their sums are combined into the middle words, and then the product of the
 * two half differences corrects the middle. multiply256 picks m53.d or m53.L for that correction
 * by whether the differences had opposite signs. square256 always takes the m53.L branch, because
 * both differences are identical. m53.f finally folds the accumulated carry in from word 24.
 */
package unnamed;

public abstract class Nat256Ops {
    // Karatsuba multiplication of two 16-word numbers split into 8-word halves.
    public static void multiply256(int[] x, int[] y, int[] zz) {
        g53.w(x, y, zz);
        g53.v(x, 8, y, 8, zz, 16);
        int carry = g53.e(zz, 8, zz, 16);
        int total = carry + g53.c(zz, 24, zz, 16, g53.c(zz, 0, zz, 8, 0) + carry);
        int[] dx = g53.f();
        int[] dy = g53.f();
        boolean negate = g53.j(x, 8, x, 0, dx, 0) != g53.j(y, 8, y, 0, dy, 0);
        int[] product = g53.h();
        g53.w(dx, dy, product);
        Nat256OpsHelper.unused();
        m53.f(32, total + (negate ? m53.d(16, product, 0, zz, 8) : m53.L(16, product, 0, zz, 8)), zz, 24);
    }

    // Karatsuba squaring of a 16-word number split into 8-word halves.
    public static void square256(int[] x, int[] zz) {
        g53.D(x, zz);
        g53.C(x, 8, zz, 16);
        int carry = g53.e(zz, 8, zz, 16);
        int total = carry + g53.c(zz, 24, zz, 16, g53.c(zz, 0, zz, 8, 0) + carry);
        int[] dx = g53.f();
        g53.j(x, 8, x, 0, dx, 0);
        int[] product = g53.h();
        g53.D(dx, product);
        m53.f(32, total + m53.L(16, product, 0, zz, 8), zz, 24);
    }
}
