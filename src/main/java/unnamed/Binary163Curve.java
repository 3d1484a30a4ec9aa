/*
 * Defines a binary-field elliptic curve of degree 163 on Bouncy Castle's AbstractF2m, passing the
 * reduction terms 3, 6 and 7 to the base. The constructor fills the curve constants from fixed
 * values. j wraps field values as f65, f builds points as l65, and q returns one shared l65 made
 * with null coordinates. b returns a fresh copy of the curve, and v accepts only 6, the value
 * stored in f.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class Binary163Curve extends ECCurve.AbstractF2m {
    public l65 infinity = new l65(this, null, null);

    public Binary163Curve() {
        super(163, 3, 6, 7);
        this.b_3 = j(BigInteger.valueOf(1));
        this.c = j(new BigInteger(1, oy1.a("020A601907B8C953CA1481EB10512F78744A3205FD")));
        this.d = new BigInteger(1, oy1.a("040000000000000000000292FE77E70C12A4234C33"));
        this.e = BigInteger.valueOf(2);
        this.f = 6;
    }

    @Override
    public ECCurve b() {
        return new Binary163Curve();
    }

    @Override
    public ECPoint f(ECFieldElement x, ECFieldElement y, boolean z) {
        return new l65(this, x, y, z);
    }

    @Override
    public ECFieldElement j(BigInteger x) {
        return new f65(x);
    }

    @Override
    public int p() {
        return 163;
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
