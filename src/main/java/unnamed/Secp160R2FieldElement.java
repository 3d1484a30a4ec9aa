/*
 * Prime-field element with modulus i45.i, stored as an int array. It implements Bouncy Castle's
 * ECFieldElement operations by delegating word arithmetic to j45, d53 and m23. Each operation
 * allocates a result array with d53.c, computes into it and wraps it in a new element. The square
 * root runs a fixed exponentiation chain and then checks the candidate by squaring it.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECFieldElement;

/**
 * When built from a BigInteger, a value lies between 0 and modulus minus 1. Binary operations cast
 * other and throw ClassCastException for any other ECFieldElement type.
 */
public class Secp160R2FieldElement extends ECFieldElement {
    public static final BigInteger modulus = i45.i;
    public int[] value;

    public Secp160R2FieldElement(BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(modulus) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP160R2FieldElement");
        }
        this.value = j45.c(x);
    }

    public Secp160R2FieldElement() {
        this.value = d53.c();
    }

    /**
     * Keeps the given array itself without copying, so later writes to that array change this
     * element.
     */
    public Secp160R2FieldElement(int[] value) {
        this.value = value;
    }

    @Override
    public ECFieldElement a(ECFieldElement other) {
        int[] result = d53.c();
        j45.a(this.value, ((Secp160R2FieldElement) other).value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public ECFieldElement b() {
        int[] result = d53.c();
        j45.b(this.value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public ECFieldElement d(ECFieldElement other) {
        int[] result = d53.c();
        // m23.d processes other's words against the constant j45.a into result. j45.d then
        // combines result with this.value, writing back into the same array.
        m23.d(j45.a, ((Secp160R2FieldElement) other).value, result);
        j45.d(result, this.value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public int e() {
        // Reports the bit length of the modulus as the field size.
        return modulus.bitLength();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Secp160R2FieldElement)) {
            return false;
        }
        Secp160R2FieldElement other = (Secp160R2FieldElement) obj;
        // Equality depends only on the value words compared by d53.e, not on identity.
        return d53.e(this.value, other.value);
    }

    @Override
    public ECFieldElement f() {
        int[] result = d53.c();
        // Applies the same m23.d step as d, to this element alone.
        m23.d(j45.a, this.value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public boolean g() {
        return d53.i(this.value);
    }

    @Override
    public boolean h() {
        return d53.j(this.value);
    }

    @Override
    public int hashCode() {
        // XORs the modulus hash with wh.j over the five value words from index 0.
        return modulus.hashCode() ^ wh.j(this.value, 0, 5);
    }

    @Override
    public ECFieldElement i(ECFieldElement other) {
        int[] result = d53.c();
        j45.d(this.value, ((Secp160R2FieldElement) other).value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public ECFieldElement l() {
        int[] result = d53.c();
        j45.f(this.value, result);
        return new Secp160R2FieldElement(result);
    }

    // Square root by a fixed chain of squarings and multiplications; null if none exists.
    @Override
    public ECFieldElement m() {
        int[] x = this.value;
        // Values for which d53.j or d53.i holds are returned as they are, without running the
        // chain.
        if (d53.j(x) || d53.i(x)) {
            return this;
        }
        int[] t1 = d53.c();
        // Taking j45.i as one squaring and j45.d as a multiply, t1 becomes x^3, t2 becomes x^7 and
        // t3 becomes x^15. Each j45.j call then squares repeatedly by its count before the next
        // multiply.
        j45.i(x, t1);
        j45.d(t1, x, t1);
        int[] t2 = d53.c();
        j45.i(t1, t2);
        j45.d(t2, x, t2);
        int[] t3 = d53.c();
        j45.i(t2, t3);
        j45.d(t3, x, t3);
        int[] t4 = d53.c();
        j45.j(t3, 3, t4);
        j45.d(t4, t2, t4);
        j45.j(t4, 7, t3);
        j45.d(t3, t4, t3);
        j45.j(t3, 3, t4);
        j45.d(t4, t2, t4);
        int[] t5 = d53.c();
        j45.j(t4, 14, t5);
        j45.d(t5, t3, t5);
        j45.j(t5, 31, t3);
        j45.d(t3, t5, t3);
        j45.j(t3, 62, t5);
        j45.d(t5, t3, t5);
        j45.j(t5, 3, t3);
        j45.d(t3, t2, t3);
        j45.j(t3, 18, t3);
        j45.d(t3, t4, t3);
        j45.j(t3, 2, t3);
        j45.d(t3, x, t3);
        j45.j(t3, 3, t3);
        j45.d(t3, t1, t3);
        j45.j(t3, 6, t3);
        j45.d(t3, t2, t3);
        j45.j(t3, 2, t3);
        j45.d(t3, x, t3);
        // The chain no longer needs t1, so it holds the square of the candidate, which is compared
        // with x to accept or reject t3.
        j45.i(t3, t1);
        if (d53.e(x, t1)) {
            return new Secp160R2FieldElement(t3);
        }
        return null;
    }

    @Override
    public ECFieldElement n() {
        int[] result = d53.c();
        j45.i(this.value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public ECFieldElement p(ECFieldElement other) {
        int[] result = d53.c();
        j45.k(this.value, ((Secp160R2FieldElement) other).value, result);
        return new Secp160R2FieldElement(result);
    }

    @Override
    public boolean q() {
        return d53.g(this.value, 0) == 1;
    }

    @Override
    public BigInteger r() {
        return d53.t(this.value);
    }
}
