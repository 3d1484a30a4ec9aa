/*
 * Static helpers for unsigned values up to 320 bits, stored as five 64-bit limbs with the least
 * significant limb at index 0, with conversion to and from BigInteger. newWideElement gives ten
 * limbs, twice that width.
 */
package unnamed;

import java.math.BigInteger;

public abstract class FieldElementUtil {
    public static long[] newFieldElement() {
        return new long[5];
    }

    public static long[] newWideElement() {
        return new long[10];
    }

    public static boolean equals(long[] x, long[] y) {
        // Compares from the top limb down and stops at the first difference.
        for (int i = 4; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    public static long[] fromBigInteger(BigInteger bigInteger) {
        // Accepts 0 to 2^320−1. Each pass takes the low 64 bits as the next limb and shifts right,
        // so 2^64+5 gives {5,1,0,0,0}. Zero leaves all limbs 0.
        if (bigInteger.signum() < 0 || bigInteger.bitLength() > 320) {
            throw new IllegalArgumentException();
        }
        long[] z = newFieldElement();
        int i = 0;
        while (bigInteger.signum() != 0) {
            z[i] = bigInteger.longValue();
            bigInteger = bigInteger.shiftRight(64);
            i++;
        }
        return z;
    }

    public static boolean isOne(long[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isZero(long[] x) {
        for (int i = 0; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static BigInteger toBigInteger(long[] x) {
        byte[] bytes = new byte[40];
        for (int i = 0; i < 5; i++) {
            long x_i = x[i];
            if (x_i != 0) {
                // Limb i goes at byte offset (4−i)·8, so limb 4 comes first in the 40-byte array,
                // which BigInteger reads as a big-endian non-negative magnitude.
                ByteUtils.writeLong(x_i, bytes, (4 - i) << 3);
            }
        }
        return new BigInteger(1, bytes);
    }
}
