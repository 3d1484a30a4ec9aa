/*
 * Static helpers for 576-bit unsigned numbers held as nine 64-bit limbs, least significant limb
 * first, including double-width 18-limb arrays and conversion to and from BigInteger.
 */
package unnamed;

import java.math.BigInteger;

public abstract class Nat576
{

    public static long[] create9()
    {
        return new long[9];
    }

    public static long[] create18()
    {
        return new long[18];
    }

    public static boolean isEqual(long[] x, long[] y)
    {
        // Compares from the top limb down; both arrays need at least nine entries.
        for (int i = 8; i >= 0; --i)
        {
            if (x[i] != y[i])
                return false;
        }
        return true;
    }

    public static long[] fromBigInteger(BigInteger x)
    {
        // Negative values and values wider than 576 bits are rejected, so the loop below fills at
        // most nine limbs.
        if (x.signum() < 0 || x.bitLength() > 576)
            throw new IllegalArgumentException();

        long[] z = Nat576.create9();
        int i = 0;
        while (x.signum() != 0)
        {
            // longValue keeps the low 64 bits. For 2^64 + 5 the limbs become 5, then 1, and the
            // rest stay zero.
            z[i++] = x.longValue();
            x = x.shiftRight(64);
        }
        return z;
    }

    public static boolean isOne(long[] x)
    {
        if (x[0] != 1L)
        {
            return false;
        }
        for (int i = 1; i < 9; ++i)
        {
            if (x[i] != 0L)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(long[] x)
    {
        for (int i = 0; i < 9; ++i)
        {
            if (x[i] != 0L)
            {
                return false;
            }
        }
        return true;
    }

    public static BigInteger toBigInteger(long[] x)
    {
        byte[] bs = new byte[72];
        for (int i = 0; i < 9; ++i)
        {
            long x_i = x[i];
            if (x_i != 0L)
            {
                // Limb i goes to byte offset (8 − i) × 8, so limb 0 fills the last eight bytes.
                // Zero limbs are skipped because the array starts zeroed.
                ByteUtils.writeLong(x_i, bs, 8 - i << 3);
            }
        }
        // Signum 1 makes the result non-negative even when the top bit is set.
        return new BigInteger(1, bs);
    }
}
