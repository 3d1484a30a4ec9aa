/*
 * Configures a binary elliptic curve over a 571-bit field with coefficients a = 0 and b = 1,
 * cofactor 4 and a fixed group order parsed from hex. It creates points as BinaryECPoint
 * instances, all sharing one point at infinity created with the curve, and builds field elements
 * as BinaryFieldElement.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class Sect571r1Curve extends Curve.CurveConfig {
    public BinaryECPoint infinity = new BinaryECPoint(this, null, null);

    public Sect571r1Curve() {
        super(571, 2, 5, 10);

        this.coefficientA = this.fromBigInteger(BigInteger.valueOf(0L));
        this.coefficientB = this.fromBigInteger(BigInteger.valueOf(1L));
        // Signum 1 makes BigInteger treat the decoded bytes as a positive magnitude.
        this.order = new BigInteger(1, oy1.a("020000000000000000000000000000000000000000000000000000000000000000000000131850E1F19A63E4B391A8DB917F4138B630D84BE5D639381E91DEB45CFE778F637C1001"));
        this.cofactor = BigInteger.valueOf(4L);
        this.k = 6;
    }

    @Override
    public Curve copy() {
        // Returns a fresh instance, so the copy gets its own infinity point and coefficients.
        return new Sect571r1Curve();
    }

    @Override
    public ECPoint createPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new BinaryECPoint(this, x, y, withCompression);
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new BinaryFieldElement(x);
    }

    @Override
    public int getFieldSize() {
        return 571;
    }

    @Override
    public ECPoint getInfinity() {
        return infinity;
    }

    @Override
    public boolean isTrinomial(int k) {
        // Only k equal to 6 is reported as trinomial, the same value the constructor stores in k.
        return k == 6;
    }

}
