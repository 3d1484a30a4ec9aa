/*
 * Elliptic-curve point arithmetic in Jacobian coordinates (X, Y, Z) over a 160-bit field, using
 * Field160 for modular operations and Uint160 for raw five-word buffers. add scales both operands
 * to a common base with Z² and Z³. It falls back to twice when the points coincide and returns the
 * curve's infinity for opposite points. twice and negate work from this point alone. Scratch int
 * arrays are allocated per call.
 */
package unnamed;

public class JacobianPoint extends CurvePoint.PointBase {
    public JacobianPoint(Curve curve, FieldElement x, FieldElement y) {
        this(curve, x, y, false);
    }

    public JacobianPoint(Curve curve, FieldElement x, FieldElement y, boolean flag) {
        super(curve, x, y);
        // Both coordinates null, or both set, is accepted; exactly one null is rejected.
        if((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        } else {
            this.withCompression = flag;
            return;
        }
    }

    public JacobianPoint(Curve curve, FieldElement x, FieldElement y, FieldElement[] zs, boolean flag) {
        super(curve, x, y, zs);
        this.withCompression = flag;
    }

    @Override
    public CurvePoint add(CurvePoint other) {
        if(isInfinity()) {
            return other;
        }
        if(other.isInfinity()) {
            return this;
        }
        // Identity check only. An equal point held in a different object is caught below, when
        // both differences turn out zero.
        if(this == other) {
            return twice();
        }
        Curve curve = getCurve();
        Field160Element x1 = (Field160Element)x;
        Field160Element y1 = (Field160Element)y;
        Field160Element x2 = (Field160Element)other.getRawX();
        Field160Element y2 = (Field160Element)other.getRawY();
        Field160Element z1 = (Field160Element)zs[0];
        Field160Element z2 = (Field160Element)other.getRawZ(0);
        int[] ext = Uint160.createExt();
        int[] t1 = Uint160.create();
        int[] t2 = Uint160.create();
        int[] t3 = Uint160.create();
        boolean z1IsOne = z1.isOne();
        int[] s2;
        int[] u2;
        // With Z1 = 1 the other point's coordinates are used as they are. Otherwise U2 = X2·Z1²
        // and S2 = Y2·Z1³, which brings the other point to this point's scale.
        if(z1IsOne) {
            u2 = x2.value;
            s2 = y2.value;
        } else {
            Field160.square(z1.value, t2);
            Field160.multiply(t2, x2.value, t1);
            Field160.multiply(t2, z1.value, t2);
            Field160.multiply(t2, y2.value, t2);
            s2 = t2;
            u2 = t1;
        }
        boolean z2IsOne = z2.isOne();
        int[] s1;
        int[] u1;
        // Likewise U1 = X1·Z2² and S1 = Y1·Z2³, skipped when Z2 = 1.
        if(z2IsOne) {
            u1 = x1.value;
            s1 = y1.value;
        } else {
            Field160.square(z2.value, t3);
            Field160.multiply(t3, x1.value, ext);
            Field160.multiply(t3, z2.value, t3);
            Field160.multiply(t3, y1.value, t3);
            s1 = t3;
            u1 = ext;
        }
        int[] h = Uint160.create();
        // H = U1 − U2, and R = S1 − S2 is held in t1. H = 0 means equal X: with R = 0 the points
        // are the same and are doubled, otherwise they are negatives and sum to infinity.
        Field160.subtract(u1, u2, h);
        Field160.subtract(s1, s2, t1);
        if(Uint160.isZero(h)) {
            if(Uint160.isZero(t1)) {
                return twice();
            }
            return curve.getInfinity();
        }
        // t2 = H², g = −H³, then t2 = V = U1·H². ext holds the unreduced wide product S1·(−H³),
        // which is kept for Y3.
        Field160.square(h, t2);
        int[] g = Uint160.create();
        Field160.multiply(t2, h, g);
        Field160.multiply(t2, u1, t2);
        Field160.negate(g, g);
        Uint160.mul(s1, g, ext);
        // g becomes 2V − H³, with any carry out of the 160-bit sum folded back by reduce32.
        Field160.reduce32(Uint160.addBothTo(t2, t2, g), g);
        Field160Element x3 = new Field160Element(t3);
        // X3 = R² − g. Y3 = (V − X3)·R + S1·(−H³) is accumulated in ext before a single reduction.
        // Z3 = H·Z1·Z2, skipping any factor equal to 1.
        Field160.square(t1, x3.value);
        Field160.subtract(x3.value, g, x3.value);
        Field160Element y3 = new Field160Element(g);
        Field160.subtract(t2, x3.value, y3.value);
        Field160.multiplyAddToExt(y3.value, t1, ext);
        Field160.reduce(ext, y3.value);
        Field160Element z3 = new Field160Element(h);
        if(!z1IsOne) {
            Field160.multiply(z3.value, z1.value, z3.value);
        }
        if(!z2IsOne) {
            Field160.multiply(z3.value, z2.value, z3.value);
        }
        return new JacobianPoint(curve, x3, y3, new FieldElement[] {
            z3
        }, withCompression);
    }

    @Override
    public CurvePoint negate() {
        if(isInfinity()) {
            return this;
        } else {
            // Only Y is negated; X and the Z array are kept, since (X, −Y, Z) is the inverse point
            // in Jacobian form.
            return new JacobianPoint(curve, x, y.negate(), zs, withCompression);
        }
    }

    @Override
    public CurvePoint twice() {
        if(isInfinity()) {
            return this;
        }
        Curve curve = getCurve();
        Field160Element y1 = (Field160Element)y;
        // Y = 0 gives a vertical tangent, so doubling yields infinity.
        if(y1.isZero()) {
            return curve.getInfinity();
        }
        Field160Element x1 = (Field160Element)x;
        Field160Element z1 = (Field160Element)zs[0];
        int[] t1 = Uint160.create();
        int[] t2 = Uint160.create();
        int[] y1Squared = Uint160.create();
        Field160.square(y1.value, y1Squared);
        int[] t = Uint160.create();
        Field160.square(y1Squared, t);
        boolean z1IsOne = z1.isOne();
        int[] z1Squared;
        if(z1IsOne) {
            z1Squared = z1.value;
        } else {
            Field160.square(z1.value, t2);
            z1Squared = t2;
        }
        // M = 3·(X1 − Z1²)·(X1 + Z1²). The product is tripled by adding t2 to itself twice, with
        // the carry folded back. When Z1 = 1, Z1 itself serves as Z1².
        Field160.subtract(x1.value, z1Squared, t1);
        Field160.add(x1.value, z1Squared, t2);
        Field160.multiply(t2, t1, t2);
        Field160.reduce32(Uint160.addBothTo(t2, t2, t2), t2);
        // S = 4·X1·Y1², from a 2-bit left shift of X1·Y1². t1 = 8·Y1⁴, from a 3-bit shift of Y1⁴.
        // Bits shifted out are folded back by reduce32.
        Field160.multiply(y1Squared, x1.value, y1Squared);
        Field160.reduce32(MultiWordMath.shiftUpBits(5, y1Squared, 2, 0), y1Squared);
        Field160.reduce32(MultiWordMath.shiftUpBits(5, t, 3, 0, t1), t1);
        // X3 = M² − 2S, Y3 = M·(S − X3) − 8Y1⁴ and Z3 = 2·Y1·Z1, with the last factor skipped when
        // Z1 = 1.
        Field160Element x3 = new Field160Element(t);
        Field160.square(t2, x3.value);
        Field160.subtract(x3.value, y1Squared, x3.value);
        Field160.subtract(x3.value, y1Squared, x3.value);
        Field160Element y3 = new Field160Element(y1Squared);
        Field160.subtract(y1Squared, x3.value, y3.value);
        Field160.multiply(y3.value, t2, y3.value);
        Field160.subtract(y3.value, t1, y3.value);
        Field160Element z3 = new Field160Element(t2);
        Field160.twice(y1.value, z3.value);
        if(!z1IsOne) {
            Field160.multiply(z3.value, z1.value, z3.value);
        }
        return new JacobianPoint(curve, x3, y3, new FieldElement[] {
            z3
        }, withCompression);
    }
}
