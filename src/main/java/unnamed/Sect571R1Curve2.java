/*
 * Curve configuration for a binary curve with field size 571: coefficient a is 1, b is the fixed
 * constant generatorPoint, with a fixed order, cofactor 2 and only coordinate system 6. Field
 * elements are BinaryFieldElement values and points are Sect571R1Point instances; each curve
 * instance owns one point-at-infinity object.
 */
package unnamed;

import java.math.BigInteger;

public class Sect571R1Curve2 extends Curve.CurveConfig
{
    public static final BinaryFieldElement generatorPoint = new BinaryFieldElement(new BigInteger(1, HexUtil.decode("02F40E7E2221F295DE297117B7F3D62F5C6A97FFCB8CEFF1CD6BA8CE4A9A18AD84FFABBD8EFA59332BE7AD6756A66E294AFD185A78FF12AA520E4DE739BACA0C7FFEFF7F2955727A")));
    /**
     * Evaluated once at class load by inverting generatorPoint.
     */
    public static final BinaryFieldElement precomputedInfinity = (BinaryFieldElement) generatorPoint.invert();
    public Sect571R1Point infinityPoint;

    public Sect571R1Curve2() {
        super(571, 2, 5, 10);
        // Created before a and b are set; it keeps a reference to this curve.
        this.infinityPoint = new Sect571R1Point(this, null, null);
        this.a = fromBigInteger(BigInteger.valueOf(1L));
        this.b = generatorPoint;
        this.order = new BigInteger(1, HexUtil.decode("03FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE661CE18FF55987308059B186823851EC7DD9CA1161DE93D5174D66E8382E9BB2FE84E47"));
        this.cofactor = BigInteger.valueOf(2L);
        this.coordinate = 6;
    }

    @Override
    public Curve cloneCurve() {
        // Builds a fresh instance instead of copying, so the clone gets its own infinity point.
        return new Sect571R1Curve2();
    }

    @Override
    public int getFieldSize() {
        return 571;
    }

    @Override
    public ECFieldElement fromBigInteger(BigInteger bigInteger) {
        return new BinaryFieldElement(bigInteger);
    }

    @Override
    public ECPoint createRawPoint(ECFieldElement x, ECFieldElement y, boolean withCompression) {
        return new Sect571R1Point(this, x, y, withCompression);
    }

    @Override
    public ECPoint getInfinity() {
        return this.infinityPoint;
    }

    @Override
    public boolean supportsCoordinateSystem(int coord) {
        return coord == 6;
    }
}
