/*
 * Represents a point on a prime-field elliptic curve in Jacobian coordinates (X, Y, Z) and
 * implements addition, doubling and negation with SecP160R2Field arithmetic on the raw int arrays
 * inside SecP160R2FieldElement values. add and twice return new points whose single Z coordinate
 * carries the combined denominator, and both pass the compression flag on. Both methods
 * short-circuit on infinity before casting any coordinate.
 */
package unnamed;

public class ProjectiveCurvePoint extends ECPoint.AbstractFp {
    public ProjectiveCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public ProjectiveCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y);
        // Rejects a half-specified point: x and y must both be null or both be present.
        if ((x == null) != (y == null))
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        this.withCompression = withCompression;
    }

    public ProjectiveCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
        super(curve, x, y, zs);
        this.withCompression = withCompression;
    }

    // Point addition in Jacobian coordinates
    @Override
    public ECPoint add(ECPoint other) {
        // The identity check only catches the same object. An equal but distinct point reaches the
        // H == 0 and R == 0 branch below and is doubled there.
        if (isInfinity())
            return other;
        if (other.isInfinity())
            return this;
        if (this == other)
            return twice();
        ECCurve curve = getCurve();
        SecP160R2FieldElement x1 = (SecP160R2FieldElement) this.x;
        SecP160R2FieldElement y1 = (SecP160R2FieldElement) this.y;
        SecP160R2FieldElement x2 = (SecP160R2FieldElement) other.getXCoord();
        SecP160R2FieldElement y2 = (SecP160R2FieldElement) other.getYCoord();
        SecP160R2FieldElement z1 = (SecP160R2FieldElement) this.zs[0];
        SecP160R2FieldElement z2 = (SecP160R2FieldElement) other.getZCoord(0);
        int[] ext = Nat160.createExt();
        int[] t2 = Nat160.create();
        int[] t3 = Nat160.create();
        int[] t4 = Nat160.create();
        boolean z1IsOne = z1.isOne();
        int[] u2;
        int[] s2;
        // Puts the other point on this point's denominator: U2 = X2·Z1² and S2 = Y2·Z1³. When Z1
        // is one, the raw coordinates are used directly, which saves the multiplications.
        if (z1IsOne) {
            u2 = x2.x;
            s2 = y2.x;
        } else {
            SecP160R2Field.square(z1.x, t3);
            SecP160R2Field.multiply(t3, x2.x, t2);
            SecP160R2Field.multiply(t3, z1.x, t3);
            SecP160R2Field.multiply(t3, y2.x, t3);
            u2 = t2;
            s2 = t3;
        }
        boolean z2IsOne = z2.isOne();
        int[] u1;
        int[] s1;
        // Symmetrically, U1 = X1·Z2² and S1 = Y1·Z2³. U1 may live in ext, so ext must not be
        // overwritten until U1 has been read in the V step.
        if (z2IsOne) {
            u1 = x1.x;
            s1 = y1.x;
        } else {
            SecP160R2Field.square(z2.x, t4);
            SecP160R2Field.multiply(t4, x1.x, ext);
            SecP160R2Field.multiply(t4, z2.x, t4);
            SecP160R2Field.multiply(t4, y1.x, t4);
            u1 = ext;
            s1 = t4;
        }
        int[] h = Nat160.create();
        // H = U1 − U2, and R = S1 − S2 is kept in t2. A zero H means equal x; then a zero R means
        // the same point, and a non-zero R means opposite points, whose sum is infinity.
        SecP160R2Field.subtract(u1, u2, h);
        SecP160R2Field.subtract(s1, s2, t2);
        if (Nat160.isZero(h)) {
            if (Nat160.isZero(t2))
                return twice();
            return curve.getInfinity();
        }
        // t3 = H² and g = H³, then t3 = V = U1·H². That is the last read of U1 before ext is
        // overwritten with S1·(−H³).
        SecP160R2Field.square(h, t3);
        int[] g = Nat160.create();
        SecP160R2Field.multiply(t3, h, g);
        SecP160R2Field.multiply(t3, u1, t3);
        SecP160R2Field.negate(g, g);
        Nat160.mul(s1, g, ext);
        // g becomes 2V − H³. addBothTo returns the carry out of the 160-bit sum, and reduce32
        // folds it back into the field.
        SecP160R2Field.reduce32(Nat160.addBothTo(t3, t3, g), g);
        // X3 = R² − H³ − 2V. t4 may hold S1 here, but S1 has already been consumed into ext.
        SecP160R2FieldElement x3 = new SecP160R2FieldElement(t4);
        SecP160R2Field.square(t2, x3.x);
        SecP160R2Field.subtract(x3.x, g, x3.x);
        // Y3 = R·(V − X3) + S1·(−H³), accumulated at double width in ext and reduced once.
        SecP160R2FieldElement y3 = new SecP160R2FieldElement(g);
        SecP160R2Field.subtract(t3, x3.x, y3.x);
        SecP160R2Field.multiplyAddToExt(y3.x, t2, ext);
        SecP160R2Field.reduce(ext, y3.x);
        // Z3 = H·Z1·Z2, skipping any factor that equals one.
        SecP160R2FieldElement z3 = new SecP160R2FieldElement(h);
        if (!z1IsOne)
            SecP160R2Field.multiply(z3.x, z1.x, z3.x);
        if (!z2IsOne)
            SecP160R2Field.multiply(z3.x, z2.x, z3.x);
        ECFieldElement[] zCoords = new ECFieldElement[1];
        zCoords[0] = z3;
        return new ProjectiveCurvePoint(curve, x3, y3, zCoords, this.withCompression);
    }

    @Override
    public ECPoint negate() {
        // Negation flips only Y; X and the Z array are passed on to the new point.
        if (isInfinity())
            return this;
        return new ProjectiveCurvePoint(this.curve, this.x, this.y.negate(), this.zs, this.withCompression);
    }

    // Point doubling in Jacobian coordinates for a curve with a = 0
    @Override
    public ECPoint twice() {
        if (isInfinity())
            return this;
        ECCurve curve = getCurve();
        SecP160R2FieldElement y1 = (SecP160R2FieldElement) this.y;
        // A zero Y gives a vertical tangent, so the doubled point is infinity.
        if (y1.isZero())
            return curve.getInfinity();
        SecP160R2FieldElement x1 = (SecP160R2FieldElement) this.x;
        SecP160R2FieldElement z1 = (SecP160R2FieldElement) this.zs[0];
        // Computes t1 = Y², t2 = Y⁴ and m = M = 3·X².
        int[] t1 = Nat160.create();
        SecP160R2Field.square(y1.x, t1);
        int[] t2 = Nat160.create();
        SecP160R2Field.square(t1, t2);
        int[] m = Nat160.create();
        SecP160R2Field.square(x1.x, m);
        SecP160R2Field.reduce32(Nat160.addBothTo(m, m, m), m);
        // t1 becomes S = 4·X·Y² by shifting X·Y² left two bits, and t3 = 8·Y⁴ by a three-bit
        // shift. The bits shifted out at the top go through reduce32.
        SecP160R2Field.multiply(t1, x1.x, t1);
        SecP160R2Field.reduce32(Nat.shiftUpBits(5, t1, 2, 0), t1);
        int[] t3 = Nat160.create();
        SecP160R2Field.reduce32(Nat.shiftUpBits(5, t2, 3, 0, t3), t3);
        // X3 = M² − 2S. The Y⁴ in t2 is no longer needed once 8Y⁴ sits in t3.
        SecP160R2FieldElement x3 = new SecP160R2FieldElement(t2);
        SecP160R2Field.square(m, x3.x);
        SecP160R2Field.subtract(x3.x, t1, x3.x);
        SecP160R2Field.subtract(x3.x, t1, x3.x);
        // Y3 = M·(S − X3) − 8Y⁴.
        SecP160R2FieldElement y3 = new SecP160R2FieldElement(t1);
        SecP160R2Field.subtract(t1, x3.x, y3.x);
        SecP160R2Field.multiply(y3.x, m, y3.x);
        SecP160R2Field.subtract(y3.x, t3, y3.x);
        // Z3 = 2·Y·Z, omitting the multiply when Z is one.
        SecP160R2FieldElement z3 = new SecP160R2FieldElement(m);
        SecP160R2Field.twice(y1.x, z3.x);
        if (!z1.isOne())
            SecP160R2Field.multiply(z3.x, z1.x, z3.x);
        ECFieldElement[] zCoords = new ECFieldElement[1];
        zCoords[0] = z3;
        return new ProjectiveCurvePoint(curve, x3, y3, zCoords, this.withCompression);
    }
}
