/*
 * Computes a modular inverse over multi-word naturals held as int arrays, lowest word first, plus
 * a random value masked to a modulus's bit length. modInverse runs a binary GCD-style loop on
 * copies of x and m, pairing each with an accumulator (v and b) and a signed carry;
 * inverseAccumulate strips trailing zero bits from one side and adjusts its accumulator once per
 * bit. The loop ends when one side passes the m53.u test, and copyOrNegate writes the matching
 * accumulator to z, branching on the carry's sign.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Random;

public abstract class NatInverse
{
    /** Number of trailing zero bits; v must not be 0. */
    public static int countTrailingZeros(int v)
    {
        // Example: v = 12 (binary 1100) shifts twice and returns 2; the unsigned shift keeps
        // negative inputs finite, but v = 0 never exits.
        int count = 0;
        while ((v & 1) == 0)
        {
            v >>>= 1;
            ++count;
        }
        return count;
    }

    public static void copyOrNegate(int[] u, int uLen, int[] x, int[] z)
    {
        if (uLen < 0)
        {
            m53.a(u.length, x, u, z);
        }
        else
        {
            System.arraycopy(x, 0, z, 0, u.length);
        }
    }

    /** Removes the trailing zero bits of u and halves x modulo m once for each; returns the new carry. */
    public static int inverseAccumulate(int[] m, int[] u, int uLen, int[] x, int uc)
    {
        int mLen = m.length;

        int s = 0;
        int x0;
        // Each all-zero low word is removed whole and counts 32 bits; u must not be all zero or
        // this never ends.
        while (true)
        {
            x0 = u[0];
            if (x0 != 0)
            {
                break;
            }

            m53.B(uLen, u, 0);
            s += 32;
        }

        int eat = countTrailingZeros(x0);
        if (eat > 0)
        {
            m53.z(uLen, u, eat, 0);
            s += eat;
        }

        // x is adjusted once per removed bit, each pass folding the carry returned by m53.e or
        // m53.M, chosen by uc's sign, into uc.
        for (int i = 0; i < s; ++i)
        {
            if ((x[0] & 1) != 0)
            {
                uc += uc < 0
                    ?   m53.e(mLen, m, x)
                    :   m53.M(mLen, m, x);
            }

            m53.y(mLen, x, uc);
        }

        return uc;
    }

    /** Writes the inverse of x modulo m to z. */
    public static void modInverse(int[] m, int[] x, int[] z)
    {
        int len = m.length;

        if (m53.v(len, x))
        {
            throw new IllegalArgumentException("'x' cannot be 0");
        }
        if (m53.u(len, x))
        {
            System.arraycopy(x, 0, z, 0, len);
            return;
        }

        int[] u = m53.h(len, x);
        int[] v = m53.i(len);
        v[0] = 1;
        int uc = 0;

        if ((u[0] & 1) == 0)
        {
            uc = inverseAccumulate(m, u, len, v, 0);
        }
        if (m53.u(len, u))
        {
            copyOrNegate(m, uc, v, z);
            return;
        }

        int[] a = m53.h(len, m);
        int[] b = m53.i(len);
        int vc = 0;

        // usz shrinks while the top words of both u and a are zero, so later comparisons and
        // subtractions touch fewer words; v and b keep the full length len.
        int usz = len;
        while (true)
        {
            if (u[usz - 1] == 0 && a[usz - 1] == 0)
            {
                --usz;
                continue;
            }

            if (m53.p(usz, u, a))
            {
                m53.M(usz, a, u);
                uc += m53.M(len, b, v) - vc;
                uc = inverseAccumulate(m, u, usz, v, uc);
                if (m53.u(usz, u))
                {
                    copyOrNegate(m, uc, v, z);
                    return;
                }
            }
            else
            {
                m53.M(usz, u, a);
                vc += m53.M(len, v, b) - uc;
                vc = inverseAccumulate(m, a, usz, b, vc);
                if (m53.u(usz, a))
                {
                    copyOrNegate(m, vc, b, z);
                    return;
                }
            }
        }
    }

    /** Random value masked to the bit length of mod, drawn again while m53.p(len, result, mod) holds. */
    public static int[] randomNat(int[] mod)
    {
        int len = mod.length;
        Random rand = new SecureRandom();
        int[] result = m53.i(len);
        int msw = len - 1;
        int top = mod[msw];
        // The shifts copy the top set bit into every lower bit: a top word 0x00050000 becomes mask
        // 0x0007FFFF, so no draw has a bit above the modulus's highest one.
        top |= (top >>> 1);
        top |= (top >>> 2);
        top |= (top >>> 4);
        top |= (top >>> 8);
        top |= (top >>> 16);
        do
        {
            for (int i = 0; i != len; ++i)
            {
                result[i] = rand.nextInt();
            }

            result[msw] &= top;
        }
        while (m53.p(len, result, mod));
        return result;
    }
}
