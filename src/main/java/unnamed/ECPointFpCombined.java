/*
 * Represents points on a prime-field curve as Jacobian coordinates, with field elements of type
 * Secp256r1FieldElement and a single Z value in zs[0]. The add and twice methods work directly on
 * int limb arrays through Secp256r1Field and Nat2562. They reuse temporary arrays as outputs
 * wherever an earlier value is no longer needed, and wrap the final arrays in new field elements.
 * Each operation first handles infinity, so the coordinate casts only run on finite points. Every
 * result carries this point's withCompression flag.
 */
package unnamed;

public class ECPointFpCombined extends ECPoint.PointBase {

    public ECPointFpCombined(Curve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public ECPointFpCombined(Curve curve, ECFieldElement x, ECFieldElement y, boolean withCompression) {
        super(curve, x, y);
        if ((x == null) != (y == null)) {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }
        this.withCompression = withCompression;
    }

    /**
     * Takes the Z coordinates as given and skips the null-pair check. add, twice and negate build
     * their results through this constructor.
     */
    public ECPointFpCombined(Curve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs, boolean withCompression) {
        super(curve, x, y, zs);
        this.withCompression = withCompression;
    }

    // Jacobian point addition; a Z coordinate equal to one skips its scaling step.
    @Override
    public ECPoint add(ECPoint other) {
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        // For the same object, the general formula would only reach twice() after its full scaling
        // work, so this shortcut calls it at once.
        if (this == other) {
            return twice();
        }
        Curve curve = getCurve();
        // These casts assume that both points use Secp256r1FieldElement. Any other element type
        // throws ClassCastException here.
        Secp256r1FieldElement x1 = (Secp256r1FieldElement) x;
        Secp256r1FieldElement y1 = (Secp256r1FieldElement) this.y;
        Secp256r1FieldElement x2 = (Secp256r1FieldElement) other.getXCoord();
        Secp256r1FieldElement y2 = (Secp256r1FieldElement) other.getYCoord();
        Secp256r1FieldElement z1 = (Secp256r1FieldElement) zs[0];
        Secp256r1FieldElement z2 = (Secp256r1FieldElement) other.getZCoord(0);
        int[] tt1 = Nat2562.createExt();
        int[] t2 = Nat2562.create();
        int[] t3 = Nat2562.create();
        int[] t4 = Nat2562.create();
        boolean z1IsOne = z1.isOne();
        int[] u2;
        int[] s2;
        // U2 = X2*Z1^2 and S2 = Y2*Z1^3 bring the other point onto this point's scale. When Z1 is
        // 1, these equal X2 and Y2, and the other point's limb arrays are read directly.
        if (z1IsOne) {
            u2 = x2.limbs;
            s2 = y2.limbs;
        } else {
            Secp256r1Field.square(z1.limbs, t3);
            Secp256r1Field.multiply(t3, x2.limbs, t2);
            Secp256r1Field.multiply(t3, z1.limbs, t3);
            Secp256r1Field.multiply(t3, y2.limbs, t3);
            u2 = t2;
            s2 = t3;
        }
        boolean z2IsOne = z2.isOne();
        int[] u1;
        int[] s1;
        // In the same way, U1 = X1*Z2^2 and S1 = Y1*Z2^3 are kept in tt1 and t4, or are read from
        // this point's limbs when Z2 is 1.
        if (z2IsOne) {
            u1 = x1.limbs;
            s1 = y1.limbs;
        } else {
            Secp256r1Field.square(z2.limbs, t4);
            Secp256r1Field.multiply(t4, x1.limbs, tt1);
            Secp256r1Field.multiply(t4, z2.limbs, t4);
            Secp256r1Field.multiply(t4, y1.limbs, t4);
            u1 = tt1;
            s1 = t4;
        }
        int[] h = Nat2562.create();
        // H = U1 - U2 is kept in h, and R = S1 - S2 overwrites t2, which held U2. U2 is not needed
        // again after this point.
        Secp256r1Field.subtract(u1, u2, h);
        Secp256r1Field.subtract(s1, s2, t2);
        // Equal X: either the same point (double it) or its inverse (infinity).
        if (Nat2562.isZero(h)) {
            if (Nat2562.isZero(t2)) {
                return twice();
            }
            return curve.getInfinity();
        }
        // t3 = H^2 and g = H^3, then t3 becomes V = U1*H^2.
        Secp256r1Field.square(h, t3);
        int[] g = Nat2562.create();
        Secp256r1Field.multiply(t3, h, g);
        Secp256r1Field.multiply(t3, u1, t3);
        // g is negated to -H^3 so that tt1 receives the unreduced double-width product -S1*H^3.
        // That is the last use of S1.
        Secp256r1Field.negate(g, g);
        Nat2562.mul(s1, g, tt1);
        // addBothTo adds t3 twice onto g, giving 2V - H^3. reduce32 folds the returned carry word
        // back into the field.
        Secp256r1Field.reduce32(Nat2562.addBothTo(t3, t3, g), g);
        // X3 = R^2 - (2V - H^3) is written into t4's array, since S1 was already consumed into
        // tt1.
        Secp256r1FieldElement x3 = new Secp256r1FieldElement(t4);
        Secp256r1Field.square(t2, x3.limbs);
        Secp256r1Field.subtract(x3.limbs, g, x3.limbs);
        // Y3 = (V - X3)*R - S1*H^3. The product is accumulated onto tt1 in double width and
        // reduced only once.
        Secp256r1FieldElement y3 = new Secp256r1FieldElement(g);
        Secp256r1Field.subtract(t3, x3.limbs, y3.limbs);
        Secp256r1Field.multiplyAddToExt(y3.limbs, t2, tt1);
        Secp256r1Field.reduce(tt1, y3.limbs);
        // Z3 = H*Z1*Z2 is built in H's array, and each factor equal to one is skipped.
        Secp256r1FieldElement z3 = new Secp256r1FieldElement(h);
        if (!z1IsOne) {
            Secp256r1Field.multiply(z3.limbs, z1.limbs, z3.limbs);
        }
        if (!z2IsOne) {
            Secp256r1Field.multiply(z3.limbs, z2.limbs, z3.limbs);
        }
        ECFieldElement[] zs = {z3};
        return new ECPointFpCombined(curve, x3, y3, zs, withCompression);
    }

    @Override
    public ECPoint negate() {
        if (isInfinity()) {
            return this;
        }
        // Only Y is negated. X and this point's zs array are passed to the new point as they are.
        return new ECPointFpCombined(curve, x, this.y.negate(), this.zs, this.withCompression);
    }

    @Override
    public ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        Curve curve = getCurve();
        Secp256r1FieldElement y1 = (Secp256r1FieldElement) this.y;
        // A zero Y means the tangent is vertical, so doubling gives infinity.
        if (y1.isZero()) {
            return curve.getInfinity();
        }
        Secp256r1FieldElement x1 = (Secp256r1FieldElement) x;
        Secp256r1FieldElement z1 = (Secp256r1FieldElement) this.zs[0];
        int[] t1 = Nat2562.create();
        int[] t2 = Nat2562.create();
        int[] y1Squared = Nat2562.create();
        Secp256r1Field.square(y1.limbs, y1Squared);
        int[] t = Nat2562.create();
        Secp256r1Field.square(y1Squared, t);
        boolean z1IsOne = z1.isOne();
        // When Z1 is 1, its own limbs serve as Z1^2, since one squared is one. Otherwise t2 holds
        // the square.
        int[] z1Squared = z1.limbs;
        if (!z1IsOne) {
            Secp256r1Field.square(z1Squared, t2);
            z1Squared = t2;
        }
        // M = 3 * (X1 - Z1^2) * (X1 + Z1^2)
        Secp256r1Field.subtract(x1.limbs, z1Squared, t1);
        Secp256r1Field.add(x1.limbs, z1Squared, t2);
        Secp256r1Field.multiply(t2, t1, t2);
        // addBothTo adds t2 twice more onto itself, which triples the product. t2 now holds M.
        Secp256r1Field.reduce32(Nat2562.addBothTo(t2, t2, t2), t2);
        // S = 4 * X1 * Y1^2, and 8 * Y1^4 into t1
        Secp256r1Field.multiply(y1Squared, x1.limbs, y1Squared);
        // Shifting up by 2 bits multiplies by four. The bits shifted out come back as a carry
        // word, and reduce32 folds that into the field.
        Secp256r1Field.reduce32(Nat.shiftUpBits(8, y1Squared, 2, 0), y1Squared);
        // Shifting Y1^4 up by 3 bits gives 8*Y1^4 in t1, which frees t for reuse as X3.
        Secp256r1Field.reduce32(Nat.shiftUpBitsTo(8, t, 3, 0, t1), t1);
        // X3 = M^2 - 2S, with S subtracted twice.
        Secp256r1FieldElement x3 = new Secp256r1FieldElement(t);
        Secp256r1Field.square(t2, x3.limbs);
        Secp256r1Field.subtract(x3.limbs, y1Squared, x3.limbs);
        Secp256r1Field.subtract(x3.limbs, y1Squared, x3.limbs);
        // Y3 = M*(S - X3) - 8*Y1^4 is computed in place over the array that held S.
        Secp256r1FieldElement y3 = new Secp256r1FieldElement(y1Squared);
        Secp256r1Field.subtract(y1Squared, x3.limbs, y3.limbs);
        Secp256r1Field.multiply(y3.limbs, t2, y3.limbs);
        Secp256r1Field.subtract(y3.limbs, t1, y3.limbs);
        // Z3 = 2*Y1*Z1 reuses t2, because M was last read on the line before.
        Secp256r1FieldElement z3 = new Secp256r1FieldElement(t2);
        Secp256r1Field.twice(y1.limbs, z3.limbs);
        if (!z1IsOne) {
            Secp256r1Field.multiply(z3.limbs, z1.limbs, z3.limbs);
        }
        return new ECPointFpCombined(curve, x3, y3, new ECFieldElement[]{z3}, this.withCompression);
    }
}
