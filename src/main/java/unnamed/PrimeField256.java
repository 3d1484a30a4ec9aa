/*
 * Does arithmetic modulo the 256-bit value P, with each field value held in eight 32-bit int
 * words, least significant word first, and results written into the caller's output array.
 * Additions, doubling and increments detect overflow or a result of at least P and then subtract P
 * once through reduceCarry; subtraction adds P back through subtractOne on a borrow.
 * Multiplication and squaring produce a 16-word product through UInt256 and fold it with reduce,
 * which passes its leftover top word to reduce32, which may finish with reduceCarry. One
 * subtraction only yields a result below P when the inputs are already below P.
 */
package unnamed;

import java.math.BigInteger;

public class PrimeField256
{
    /**
     * The top word of P is all ones, so a value can reach P only if its own top word is -1; the
     * z[7] == -1 tests use that as a cheap filter before the full UInt256.gte comparison.
     */
    public static final int[] P = new int[]{ -1, -1, -1, 0, 0, 0, 1, -1 };
    public static final int[] PExtInv = new int[]{ 1, 0, 0, -2, -1, -1, -2, 1, -2, 1, -2, 1, 1, -2, 2, -2 };

    public static void add(int[] x, int[] y, int[] z)
    {
        // A carry out of the eight words means the true sum passed 2^256; reduceCarry then
        // subtracts P, and the dropped carry completes the wrap.
        if (UInt256.add(x, y, z) != 0
            || (z[7] == -1 && UInt256.gte(z, P)))
        {
            reduceCarry(z);
        }
    }

    public static void addExt(int[] xx, int[] yy, int[] zz)
    {
        // The unsigned shift test passes only when the top word is 0xFFFFFFFE or 0xFFFFFFFF, a
        // cheap filter before the full 16-word comparison.
        if (UInt256.addExt(xx, yy, zz) != 0
            || (zz[15] >>> 1 >= Integer.MAX_VALUE && UIntN.gte(16, zz, PExtInv)))
        {
            UIntN.subtractFrom(16, PExtInv, zz);
        }
    }

    public static void addOne(int[] x, int[] z)
    {
        if (UIntN.increment(8, x, z) != 0
            || (z[7] == -1 && UInt256.gte(z, P)))
        {
            reduceCarry(z);
        }
    }

    public static int[] fromBigInteger(BigInteger x)
    {
        int[] r = UInt256.fromBigInteger(x);
        // One subtraction of P is enough: P's top word is all ones, so 2·P exceeds 2^256 and any
        // eight-word value is below 2·P.
        if (r[7] == -1 && UInt256.gte(r, P))
        {
            UInt256.subtractFrom(P, r);
        }
        return r;
    }

    public static void multiply(int[] x, int[] y, int[] z)
    {
        int[] tt = UInt256.createExt();
        UInt256.multiply(x, y, tt);
        reduce(tt, z);
    }

    public static void negate(int[] x, int[] z)
    {
        // Zero maps to zero rather than to P, which keeps the result below P.
        if (UInt256.isZero(x))
        {
            UInt256.zero(z);
        }
        else
        {
            UInt256.subtract(P, x, z);
        }
    }

    // Reduces a 512-bit product modulo P.
    public static void reduce(int[] xx, int[] z)
    {
        // the low word is biased by -6; the bias is added back before the final reduction
        long xx08 = (xx[ 8] & 0xFFFFFFFFL) - 6;
        long xx09 = xx[ 9] & 0xFFFFFFFFL;
        long xx10 = xx[10] & 0xFFFFFFFFL;
        long xx11 = xx[11] & 0xFFFFFFFFL;
        long xx12 = xx[12] & 0xFFFFFFFFL;
        long xx13 = xx[13] & 0xFFFFFFFFL;
        long xx14 = xx[14] & 0xFFFFFFFFL;
        long xx15 = xx[15] & 0xFFFFFFFFL;

        // t0 to t6 collect the high-word combinations each low output word needs; the sums can go
        // negative, and the arithmetic shift cc >>= 32 carries that borrow into the next word.
        long t0 = xx09 + xx10;
        long t1 = xx10 + xx11 - xx15;
        long t2 = xx11 + xx12;
        long t3 = xx12 + xx13;
        long t4 = xx13 + xx14;
        long t5 = xx14 + xx15;
        long t6 = t4 - (xx08 + xx09);

        long cc = 0;
        cc += (xx[0] & 0xFFFFFFFFL) - t2 - t6;
        z[0] = (int)cc;

        cc >>= 32;
        cc += (xx[1] & 0xFFFFFFFFL) + t0 - t3 - t5;
        z[1] = (int)cc;

        cc >>= 32;
        cc += (xx[2] & 0xFFFFFFFFL) + t1 - t4;
        z[2] = (int)cc;

        cc >>= 32;
        cc += (xx[3] & 0xFFFFFFFFL) + (t2 << 1) + t6 - t5;
        z[3] = (int)cc;

        cc >>= 32;
        cc += (xx[4] & 0xFFFFFFFFL) + (t3 << 1) + xx14 - t0;
        z[4] = (int)cc;

        cc >>= 32;
        cc += (xx[5] & 0xFFFFFFFFL) + (t4 << 1) - t1;
        z[5] = (int)cc;

        cc >>= 32;
        cc += (xx[6] & 0xFFFFFFFFL) + (t5 << 1) + t6;
        z[6] = (int)cc;

        cc >>= 32;
        cc += (xx[7] & 0xFFFFFFFFL) + (xx15 << 1) + xx08 - t1 - t3;
        z[7] = (int)cc;

        cc >>= 32;
        // What remains in cc after word 7, plus the bias, is a further top word handed to reduce32
        // as an int.
        cc += 6;

        reduce32((int)cc, z);
    }

    public static void reduce32(int x, int[] z)
    {
        long cc;

        // reduce32 adds x times the adjustment reduceCarry adds once: +x at word 0, -x at words 3
        // and 6, +x at word 7; with x zero only the final range check runs.
        if (x != 0)
        {
            long xx07 = x & 0xFFFFFFFFL;

            cc = 0;
            cc += (z[0] & 0xFFFFFFFFL) + xx07;
            z[0] = (int)cc;
    
            cc >>= 32;
            // Words 1-2 and 4-5 are touched only when a carry or borrow has to pass through them.
            if (cc != 0L)
            {
                cc += (z[1] & 0xFFFFFFFFL);
                z[1] = (int)cc;
    
                cc >>= 32;
                cc += (z[2] & 0xFFFFFFFFL);
                z[2] = (int)cc;

                cc >>= 32;
            }

            cc += (z[3] & 0xFFFFFFFFL) - xx07;
            z[3] = (int)cc;

            cc >>= 32;
            if (cc != 0L)
            {
                cc += (z[4] & 0xFFFFFFFFL);
                z[4] = (int)cc;

                cc >>= 32;
                cc += (z[5] & 0xFFFFFFFFL);
                z[5] = (int)cc;

                cc >>= 32;
            }

            cc += (z[6] & 0xFFFFFFFFL) - xx07;
            z[6] = (int)cc;

            cc >>= 32;
            cc += (z[7] & 0xFFFFFFFFL) + xx07;
            z[7] = (int)cc;

            cc >>= 32;
        }
        else
        {
            cc = 0;
        }

        // A remaining carry or a result still at or above P costs one more subtraction of P.
        if (cc != 0L || (z[7] == -1 && UInt256.gte(z, P)))
        {
            reduceCarry(z);
        }
    }

    // Adds 2^256 - P, i.e. subtracts P modulo 2^256.
    public static void reduceCarry(int[] z)
    {
        long cc = 0;

        // The final carry out of word 7 is not kept; dropping it is the modulo 2^256 step.
        cc += (z[0] & 0xFFFFFFFFL) + 1;
        z[0] = (int)cc;

        cc >>= 32;
        if (cc != 0L)
        {
            cc += (z[1] & 0xFFFFFFFFL);
            z[1] = (int)cc;

            cc >>= 32;
            cc += (z[2] & 0xFFFFFFFFL);
            z[2] = (int)cc;

            cc >>= 32;
        }

        cc += (z[3] & 0xFFFFFFFFL) - 1;
        z[3] = (int)cc;

        cc >>= 32;
        if (cc != 0L)
        {
            cc += (z[4] & 0xFFFFFFFFL);
            z[4] = (int)cc;

            cc >>= 32;
            cc += (z[5] & 0xFFFFFFFFL);
            z[5] = (int)cc;

            cc >>= 32;
        }

        cc += (z[6] & 0xFFFFFFFFL) - 1;
        z[6] = (int)cc;

        cc >>= 32;
        cc += (z[7] & 0xFFFFFFFFL) + 1;
        z[7] = (int)cc;
    }

    public static void square(int[] x, int[] z)
    {
        int[] tt = UInt256.createExt();
        UInt256.square(x, tt);
        reduce(tt, z);
    }

    public static void squareN(int[] x, int n, int[] z)
    {
        int[] tt = UInt256.createExt();
        UInt256.square(x, tt);
        reduce(tt, z);

        // n counts squarings, so n = 3 computes x to the 8th power; n of 1 or less squares once.
        while (--n > 0)
        {
            UInt256.square(z, tt);
            reduce(tt, z);
        }
    }

    public static void subtract(int[] x, int[] y, int[] z)
    {
        // On a borrow the eight-word result is x - y + 2^256; subtractOne adds P and drops the
        // carry, leaving x - y + P.
        if (UInt256.subtract(x, y, z) != 0)
        {
            subtractOne(z);
        }
    }

    public static void twice(int[] x, int[] z)
    {
        // A nonzero return from the one-bit shift is treated as a carry out of the top word, the
        // same way add treats its carry.
        if (UIntN.shiftUpBit(8, x, 0, z) != 0
            || (z[7] == -1 && UInt256.gte(z, P)))
        {
            reduceCarry(z);
        }
    }

    // Adds P modulo 2^256 after a borrow.
    public static void subtractOne(int[] z)
    {
        long cc = 0;
        cc += (z[0] & 0xFFFFFFFFL) - 1;
        z[0] = (int)cc;
        cc >>= 32;
        if (cc != 0L)
        {
            cc += (z[1] & 0xFFFFFFFFL);
            z[1] = (int)cc;
            cc >>= 32;
            cc += (z[2] & 0xFFFFFFFFL);
            z[2] = (int)cc;
            cc >>= 32;
        }
        cc += (z[3] & 0xFFFFFFFFL) + 1;
        z[3] = (int)cc;
        cc >>= 32;
        if (cc != 0L)
        {
            cc += (z[4] & 0xFFFFFFFFL);
            z[4] = (int)cc;
            cc >>= 32;
            cc += (z[5] & 0xFFFFFFFFL);
            z[5] = (int)cc;
            cc >>= 32;
        }
        cc += (z[6] & 0xFFFFFFFFL) + 1;
        z[6] = (int)cc;
        cc >>= 32;
        cc += (z[7] & 0xFFFFFFFFL) - 1;
        z[7] = (int)cc;
    }
}
