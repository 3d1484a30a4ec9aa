/*
 * Binary polynomial arithmetic on elements held in four 64-bit words, with eight-word arrays for
 * unreduced products. Addition is word-wise XOR; multiply cuts elements into 59-bit limbs,
 * combines multiplyWord products Karatsuba-style and repacks them, and squaring spreads bits into
 * eight words. Modulo variants reduce that result to four words, AndAdd variants XOR it into an
 * eight-word accumulator, and invert and sqrtElement are built from these steps.
 */
package unnamed;

import java.math.BigInteger;

public class Sect571Field
{
    /**
     * Each z[i] is written only after x[i] and y[i] are read, so z may be the same array as x or
     * y.
     */
    public static void xor(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = y[3] ^ x[3];
    }

    // Same as xor, for the 8-word intermediate products.
    public static void xorExt(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
        z[6] = x[6] ^ y[6];
        z[7] = x[7] ^ y[7];
    }

    public static void addOne(long[] x, long[] z) {
        z[0] = x[0] ^ 1;
        z[1] = x[1];
        z[2] = x[2];
        z[3] = x[3];
    }

    public static long[] fromBigInt(BigInteger x) {
        long[] z = Gf2mArrays.fromBigInteger(x);
        reduceTop(z, 0);
        return z;
    }

    /**
     * Repacks eight 59-bit limbs into packed words: limb i starts at bit 59·i, so limb 2 (bit 118)
     * lands at word 1 bit 54, hence z2 << 54.
     */
    public static void shiftRight5(long[] z) {
        long z0 = z[0];
        long z1 = z[1];
        long z2 = z[2];
        long z3 = z[3];
        long z4 = z[4];
        long z5 = z[5];
        long z6 = z[6];
        long z7 = z[7];
        z[0] = (z1 << 59) ^ z0;
        z[1] = (z2 << 54) ^ (z1 >>> 5);
        z[2] = (z3 << 49) ^ (z2 >>> 10);
        z[3] = (z4 << 44) ^ (z3 >>> 15);
        z[4] = (z5 << 39) ^ (z4 >>> 20);
        z[5] = (z6 << 34) ^ (z5 >>> 25);
        z[6] = (z7 << 29) ^ (z6 >>> 30);
        z[7] = z7 >>> 35;
    }

    /**
     * Limbs start at bits 0, 59, 118 and 177; limb 3 is word 3 shifted by 15, so bits of word 3
     * above bit 48 are lost and inputs should be reduced.
     */
    public static void reduceTo4Words(long[] x, long[] z) {
        long x0 = x[0];
        long x1 = x[1];
        long x2 = x[2];
        long x3 = x[3];
        z[0] = x0 & 576460752303423487L;
        z[1] = ((x1 << 5) ^ (x0 >>> 59)) & 576460752303423487L;
        z[2] = ((x2 << 10) ^ (x1 >>> 54)) & 576460752303423487L;
        z[3] = (x3 << 15) ^ (x2 >>> 49);
    }

    // Carry-less multiplication of two elements into an 8-word product (Karatsuba over 59-bit limbs).
    public static void multiply(long[] x, long[] y, long[] z) {
        long[] a = new long[4];
        long[] b = new long[4];
        reduceTo4Words(x, a);
        reduceTo4Words(y, b);
        // multiplyWord XORs into z rather than storing, so z must be all zero on entry.
        multiplyWord(a[0], b[0], z, 0);
        multiplyWord(a[1], b[1], z, 1);
        multiplyWord(a[2], b[2], z, 2);
        multiplyWord(a[3], b[3], z, 3);
        // Runs downward so each z[i-1] is read before it is itself updated; the stride-two loop
        // below relies on the same order.
        for (int i = 5; i > 0; i--)
            z[i] ^= z[i - 1];
        multiplyWord(a[0] ^ a[1], b[0] ^ b[1], z, 1);
        multiplyWord(a[2] ^ a[3], b[2] ^ b[3], z, 3);
        for (int i2 = 7; i2 > 1; i2--)
            z[i2] ^= z[i2 - 2];
        long a0a2 = a[0] ^ a[2];
        long a1a3 = a[1] ^ a[3];
        long b0b2 = b[0] ^ b[2];
        long b1b3 = b[1] ^ b[3];
        multiplyWord(a0a2 ^ a1a3, b0b2 ^ b1b3, z, 3);
        long[] m = new long[3];
        multiplyWord(a0a2, b0b2, m, 0);
        multiplyWord(a1a3, b1b3, m, 1);
        long m0 = m[0];
        long m1 = m[1];
        long m2 = m[2];
        z[2] ^= m0;
        z[3] ^= m0 ^ m1;
        z[4] ^= m2 ^ m1;
        z[5] ^= m2;
        shiftRight5(z);
    }

    // Carry-less product of two 59-bit words, added into zz at zzOff and zzOff + 1.
    public static void multiplyWord(long x, long y, long[] zz, int zzOff) {
        // u[i] is y times the 3-bit polynomial i, so each 3-bit chunk of x costs one lookup.
        long[] u = new long[8];
        u[1] = y;
        u[2] = u[1] << 1;
        u[3] = u[2] ^ y;
        u[4] = u[2] << 1;
        u[5] = u[4] ^ y;
        u[6] = u[3] << 1;
        u[7] = u[6] ^ y;
        // Bits 0 to 5 of x are taken here and the loop takes 6-bit chunks at k = 54 down to 6, so
        // x must fit in 60 bits.
        int j = (int) x;
        long l = u[j & 7];
        long l2 = (u[(j >>> 3) & 7] << 3) ^ l;
        long h = 0;
        int k = 54;
        do {
            int j2 = (int) (x >>> k);
            long g = u[j2 & 7] ^ (u[(j2 >>> 3) & 7] << 3);
            l2 ^= g << k;
            // >>> (-k) shifts by 64 − k because Java masks shift counts; at k = 54 that is 10,
            // recovering what g << 54 pushed past bit 63.
            h ^= g >>> (-k);
            k -= 6;
        } while (k > 0);
        zz[zzOff] = (576460752303423487L & l2) ^ zz[zzOff];
        zz[zzOff + 1] = ((h << 5) ^ (l2 >>> 59)) ^ zz[zzOff + 1];
    }

    public static void spreadBits(long[] x, long[] z) {
        Interleave.spreadInto(x[0], z, 0);
        Interleave.spreadInto(x[1], z, 2);
        Interleave.spreadInto(x[2], z, 4);
        long x3 = x[3];
        z[6] = Interleave.spreadLong((int) x3);
        z[7] = Interleave.spreadInt((int) (x3 >>> 32)) & 4294967295L;
    }

    public static void invert(long[] x, long[] z) {
        if (Gf2mArrays.isZero(x))
            throw new IllegalStateException();
        long[] t0 = Gf2mArrays.create();
        long[] t1 = Gf2mArrays.create();
        // t stays x^(2^k − 1) as k goes 1, 2, 3, 6, 7, 14, 28, 29, 58, 116, 232, via t^(2^j)·t or
        // t²·x; the final square gives x^(2^233 − 2).
        squareModulo(x, t0);
        multiplyModulo(t0, x, t0);
        squareModulo(t0, t0);
        multiplyModulo(t0, x, t0);
        squareRepeated(t0, 3, t1);
        multiplyModulo(t1, t0, t1);
        squareModulo(t1, t1);
        multiplyModulo(t1, x, t1);
        squareRepeated(t1, 7, t0);
        multiplyModulo(t0, t1, t0);
        squareRepeated(t0, 14, t1);
        multiplyModulo(t1, t0, t1);
        squareModulo(t1, t1);
        multiplyModulo(t1, x, t1);
        squareRepeated(t1, 29, t0);
        multiplyModulo(t0, t1, t0);
        squareRepeated(t0, 58, t1);
        multiplyModulo(t1, t0, t1);
        squareRepeated(t1, 116, t0);
        multiplyModulo(t0, t1, t0);
        squareModulo(t0, z);
    }

    public static void multiplyModulo(long[] x, long[] y, long[] z) {
        // The product is built in scratch before z is written, so z may alias x or y, which invert
        // relies on.
        long[] zz = Gf2mArrays.createScratch();
        multiply(x, y, zz);
        reduce(zz, z);
    }

    public static void multiplyAndAdd(long[] x, long[] y, long[] z) {
        long[] zz = Gf2mArrays.createScratch();
        multiply(x, y, zz);
        xorExt(z, zz, z);
    }

    // Reduces an 8-word product back to a 4-word element.
    public static void reduce(long[] xx, long[] z) {
        long x0 = xx[0];
        long x1 = xx[1];
        long x2 = xx[2];
        long x3 = xx[3];
        long x4 = xx[4];
        long x5 = xx[5];
        long x6 = xx[6];
        long x7 = xx[7];
        // Top words are folded first so the bits they push into x5 and x4 are folded too; a bit at
        // position n ≥ 233 returns at n − 233 and n − 159, e.g. word 4 bit 0 (position 256) goes
        // to word 0 bit 23 and word 1 bit 33.
        long x5n = x5 ^ (x7 >>> 31);
        long x4n = (x4 ^ ((x7 << 33) ^ (x7 >>> 41))) ^ (x6 >>> 31);
        long x3n = ((x3 ^ (x7 << 23)) ^ ((x6 << 33) ^ (x6 >>> 41))) ^ (x5n >>> 31);
        long u = x3n >>> 41;
        z[0] = (x0 ^ (x4n << 23)) ^ u;
        z[1] = (u << 10) ^ ((x1 ^ (x5n << 23)) ^ ((x4n << 33) ^ (x4n >>> 41)));
        z[2] = ((x2 ^ (x6 << 23)) ^ ((x5n << 33) ^ (x5n >>> 41))) ^ (x4n >>> 31);
        z[3] = 2199023255551L & x3n;
    }

    public static void reduceTop(long[] z, int zOff) {
        // Word 3 bit 41 is element bit 3·64 + 41 = 233; those bits return at bit 0 and at word 1
        // bit 10 (element bit 74).
        long u = z[zOff + 3] >>> 41;
        int i2 = zOff + 1;
        z[zOff] = z[zOff] ^ u;
        z[i2] = z[i2] ^ (u << 10);
        z[zOff + 3] = z[zOff + 3] & 2199023255551L;
    }

    public static void squareModulo(long[] x, long[] z) {
        long[] zz = Gf2mArrays.createScratch();
        spreadBits(x, zz);
        reduce(zz, z);
    }

    public static void squareAndAdd(long[] x, long[] z) {
        long[] zz = Gf2mArrays.createScratch();
        spreadBits(x, zz);
        xorExt(z, zz, z);
    }

    /**
     * Always squares at least once: n = 3 squares, loops at n = 2 and 1, returns at 0; n ≤ 1 still
     * squares once.
     */
    public static void squareRepeated(long[] x, int n, long[] z) {
        long[] zz = Gf2mArrays.createScratch();
        spreadBits(x, zz);
        reduce(zz, z);
        while (true) {
            n--;
            if (n > 0) {
                spreadBits(z, zz);
                reduce(zz, z);
            } else
                return;
        }
    }

    public static void sqrtElement(long[] x, long[] z) {
        long xQ = Interleave.deinterleave(x[0]);
        long xZ = Interleave.deinterleave(x[1]);
        long x0 = (xZ << 32) | (xQ & 4294967295L);
        long x1 = (xZ & -4294967296L) | (xQ >>> 32);
        long xQ2 = Interleave.deinterleave(x[2]);
        long xZ2 = Interleave.deinterleave(x[3]);
        long x2 = (xZ2 << 32) | (xQ2 & 4294967295L);
        long x3 = (xZ2 & -4294967296L) | (xQ2 >>> 32);
        // t, u2 and u form the high halves x1, x3 times 1 + x^37 as a three-word value, added at
        // each bit offset in powers.
        long u = x3 >>> 27;
        long u2 = x3 ^ ((x1 >>> 27) | (x3 << 37));
        long t = x1 ^ (x1 << 37);
        long[] zz = Gf2mArrays.createScratch();
        // Bit positions at which the shifted odd half is added back in.
        int[] powers = {32, 117, 191};
        for (int i = 0; i < 3; i++) {
            int iz = powers[i];
            // 117 gives word 1, bit 53; no offset is a multiple of 64, which the >>> (-k) terms
            // need.
            int j = iz >>> 6;
            int k = iz & 63;
            zz[j] = (t << k) ^ zz[j];
            zz[j + 1] = zz[j + 1] ^ ((t >>> (-k)) | (u2 << k));
            zz[j + 2] = ((u2 >>> (-k)) | (u << k)) ^ zz[j + 2];
            zz[j + 3] = zz[j + 3] ^ (u >>> (-k));
        }
        reduce(zz, z);
        z[0] = z[0] ^ x0;
        z[1] = z[1] ^ x2;
    }
}
