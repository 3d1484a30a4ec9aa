/*
 * Defines a binary-field elliptic curve of degree 409 on Bouncy Castle's AbstractF2m with the
 * single reduction term 87; the two zeros select a trinomial basis. The constructor fills the
 * curve constants from fixed values. j wraps field values as j75, f builds points as l75, and q
 * returns one shared l75 with null coordinates. b returns a fresh copy, and v accepts only 6,
 * matching f.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class Binary409Curve extends ECCurve.AbstractF2m {
    public l75 infinity = new l75(this, null, null);

    public Binary409Curve() {
        super(409, 87, 0, 0);
        this.b_3 = j(BigInteger.valueOf(0));
        this.c = j(BigInteger.valueOf(1));
        this.d = new BigInteger(1, oy1.a("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE5F83B2D4EA20400EC4557D5ED3E3E7CA5B4B5C83B8E01E5FCF"));
        this.e = BigInteger.valueOf(4);
        this.f = 6;
    }

    @Override
    public ECCurve b() {
        return new Binary409Curve();
    }

    @Override
    public ECPoint f(ECFieldElement x, ECFieldElement y, boolean z) {
        return new l75(this, x, y, z);
    }

    @Override
    public ECFieldElement j(BigInteger x) {
        return new j75(x);
    }

    @Override
    public int p() {
        return 409;
    }

    @Override
    public ECPoint q() {
        return this.infinity;
    }

    @Override
    public boolean v(int i) {
        return i == 6;
    }
}
