/*
 * Describes an elliptic curve over a 239-bit binary field with a = 0, b = 1, a fixed group order
 * and cofactor 4. Its factory overrides build points as BinaryCurve239Point and field values as
 * BinaryField239Element.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class BinaryCurve239 extends Curve.CurveConfig {
    /**
     * This point is created after the superclass constructor and before the constructor body, so
     * it exists before the coefficients are assigned. getInfinity returns this one instance.
     */
    public BinaryCurve239Point infinity = new BinaryCurve239Point(this, null, null);

    public BinaryCurve239() {
        super(239, 158, 0, 0);
        this.coeffA = fromBigInteger(BigInteger.valueOf(0));
        this.coeffB = fromBigInteger(BigInteger.valueOf(1));
        this.order = new BigInteger(1, HexUtil.decode("2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5"));
        this.cofactor = BigInteger.valueOf(4);
        this.coordinate = 6;
    }

    @Override
    public Curve cloneCurve() {
        return new BinaryCurve239();
    }

    @Override
    public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new BinaryCurve239Point(this, x, y, withCompression);
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger x) {
        return new BinaryField239Element(x);
    }

    @Override
    public int getFieldSize() {
        return 239;
    }

    @Override
    public ECPoint getInfinity() {
        return infinity;
    }

    @Override
    public boolean supportsCoordinate(int coord) {
        return coord == 6;
    }
}
