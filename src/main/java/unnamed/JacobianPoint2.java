/*
 * Implements point addition, doubling and negation on the secp160r2 curve in Jacobian coordinates
 * (X, Y, Z), where the affine point is (X/Z², Y/Z³). add and twice work directly on the raw int
 * arrays of Secp160R2FieldElement through Secp160R2Field and Nat160 routines, reusing a few
 * scratch arrays. Every result is a new JacobianPoint2 that carries over the withCompression flag.
 * add falls back to twice when both inputs turn out to be the same point.
 */
package unnamed;

public class JacobianPoint2 extends ECPoint.PointBase
{
    /**
     * Create a point which encodes without point compression.
     *
     * @param curve the curve to use
     * @param x affine x co-ordinate
     * @param y affine y co-ordinate
     */
    public JacobianPoint2(Curve curve, ECFieldElement x, ECFieldElement y)
    {
        this(curve, x, y, false);
    }

    /**
     * Create a point that encodes with or without point compression.
     *
     * @param curve the curve to use
     * @param x affine x co-ordinate
     * @param y affine y co-ordinate
     * @param withCompression if true encode with point compression
     */
    public JacobianPoint2(Curve curve, ECFieldElement x, ECFieldElement y, boolean withCompression)
    {
        super(curve, x, y);

        // A single null coordinate is rejected; both null or both set are accepted.
        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.withCompression = withCompression;
    }

    /**
     * Used by the arithmetic below to attach the computed Z coordinate without the null check.
     */
    public JacobianPoint2(Curve curve, ECFieldElement x, ECFieldElement y, ECFieldElement[] zs,
                            boolean withCompression)
    {
        super(curve, x, y, zs);

        this.withCompression = withCompression;
    }

    @Override
    public ECPoint add(ECPoint b)
    {
        if (this.isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }
        // Reference identity only; an equal but distinct point is caught later, when both H and R
        // come out zero.
        if (this == b)
        {
            return twice();
        }
        final Curve curve = this.getCurve();

        Secp160R2FieldElement X1 = (Secp160R2FieldElement)this.x;
        Secp160R2FieldElement Y1 = (Secp160R2FieldElement)this.y;
        Secp160R2FieldElement X2 = (Secp160R2FieldElement)b.getRawXCoord();
        Secp160R2FieldElement Y2 = (Secp160R2FieldElement)b.getRawYCoord();

        Secp160R2FieldElement Z1 = (Secp160R2FieldElement)this.zs[0];
        Secp160R2FieldElement Z2 = (Secp160R2FieldElement)b.getZCoord(0);

        final int[] tt1 = Nat160.createExt();
        int[] t2 = Nat160.create();
        int[] t3 = Nat160.create();
        int[] t4 = Nat160.create();

        // When Z1 is 1 the scaled terms are just b's raw coordinates, which saves a squaring and
        // three multiplications.
        boolean Z1IsOne = Z1.isOne();
        int[] U2, S2;
        if (Z1IsOne)
        {
            U2 = X2.value;
            S2 = Y2.value;
        }
        else
        {
            // S2 = Y2·Z1³ and U2 = X2·Z1², which brings b onto this point's Z.
            S2 = t3;
            Secp160R2Field.square(Z1.value, S2);

            U2 = t2;
            Secp160R2Field.multiply(S2, X2.value, U2);

            Secp160R2Field.multiply(S2, Z1.value, S2);
            Secp160R2Field.multiply(S2, Y2.value, S2);
        }

        boolean Z2IsOne = Z2.isOne();
        int[] U1, S1;
        if (Z2IsOne)
        {
            U1 = X1.value;
            S1 = Y1.value;
        }
        else
        {
            // Symmetrically, S1 = Y1·Z2³ and U1 = X1·Z2². U1 may live in tt1, which must stay
            // untouched until V is formed.
            S1 = t4;
            Secp160R2Field.square(Z2.value, S1);

            U1 = tt1;
            Secp160R2Field.multiply(S1, X1.value, U1);

            Secp160R2Field.multiply(S1, Z2.value, S1);
            Secp160R2Field.multiply(S1, Y1.value, S1);
        }

        int[] H = Nat160.create();
        // H and R are taken as U1 − U2 and S1 − S2, the negatives of the usual differences. The
        // signs cancel: X3 is unchanged, while Y3 and Z3 both come out negated, which describes
        // the same point because Y/Z³ is unchanged.
        Secp160R2Field.subtract(U1, U2, H);

        int[] R = t2;
        Secp160R2Field.subtract(S1, S2, R);

        // Check if b == this or b == -this
        if (Nat160.isZero(H))
        {
            if (Nat160.isZero(R))
            {
                // this == b, i.e. this must be doubled
                return this.twice();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.getInfinity();
        }

        int[] HSquared = t3;
        Secp160R2Field.square(H, HSquared);

        int[] G = Nat160.create();
        Secp160R2Field.multiply(HSquared, H, G);

        // V = U1·H² is written into t3 over H², which G has already consumed.
        int[] V = t3;
        Secp160R2Field.multiply(HSquared, U1, V);

        Secp160R2Field.negate(G, G);
        // S1·(−H³) is kept unreduced in the double-width tt1 so that Y3 can add R·(V − X3) to it
        // and reduce once. This overwrites U1 when U1 lives in tt1, which is why V is computed
        // first.
        Nat160.mul(S1, G, tt1);

        // G becomes 2V − H³, and reduce32 folds the carry word returned by addBothTo back into the
        // field.
        Secp160R2Field.reduce32(Nat160.addBothTo(V, V, G), G);

        // X3 = R² − (2V − H³) is written into t4, which S1 no longer needs once its product sits
        // in tt1.
        Secp160R2FieldElement X3 = new Secp160R2FieldElement(t4);
        Secp160R2Field.square(R, X3.value);
        Secp160R2Field.subtract(X3.value, G, X3.value);

        Secp160R2FieldElement Y3 = new Secp160R2FieldElement(G);
        Secp160R2Field.subtract(V, X3.value, Y3.value);
        Secp160R2Field.multiplyAddToExt(Y3.value, R, tt1);
        Secp160R2Field.reduce(tt1, Y3.value);

        // Z3 = H·Z1·Z2, skipping any factor that is 1.
        Secp160R2FieldElement Z3 = new Secp160R2FieldElement(H);
        if (!Z1IsOne)
        {
            Secp160R2Field.multiply(Z3.value, Z1.value, Z3.value);
        }
        if (!Z2IsOne)
        {
            Secp160R2Field.multiply(Z3.value, Z2.value, Z3.value);
        }

        ECFieldElement[] zs = new ECFieldElement[]{ Z3 };

        return new JacobianPoint2(curve, X3, Y3, zs, withCompression);
    }

    @Override
    public ECPoint negate()
    {
        if (this.isInfinity())
        {
            return this;
        }

        // Only Y changes sign; x, the Z array and the compression flag are reused.
        return new JacobianPoint2(curve, x, y.negate(), zs, withCompression);
    }

    @Override
    public ECPoint twice()
    {
        if (this.isInfinity())
        {
            return this;
        }

        final Curve curve = this.getCurve();

        final Secp160R2FieldElement Y1 = (Secp160R2FieldElement)this.y;
        // A point with zero Y doubles to infinity because its tangent is vertical.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        final Secp160R2FieldElement X1 = (Secp160R2FieldElement)this.x;
        final Secp160R2FieldElement Z1 = (Secp160R2FieldElement)this.zs[0];

        int[] t1 = Nat160.create();
        int[] t2 = Nat160.create();

        int[] Y1Squared = Nat160.create();
        Secp160R2Field.square(Y1.value, Y1Squared);

        int[] T = Nat160.create();
        Secp160R2Field.square(Y1Squared, T);

        boolean Z1IsOne = Z1.isOne();
        int[] Z1Squared = Z1.value;
        if (!Z1IsOne)
        {
            Secp160R2Field.square(Z1Squared, t2);
            Z1Squared = t2;
        }

        // M = 3(X1 − Z1²)(X1 + Z1²) = 3X1² − 3Z1⁴, the tangent numerator for a curve whose a
        // coefficient is −3, as it is for secp160r2.
        Secp160R2Field.subtract(X1.value, Z1Squared, t1);

        int[] M = t2;
        Secp160R2Field.add(X1.value, Z1Squared, M);
        Secp160R2Field.multiply(M, t1, M);
        // addBothTo adds M + M into M, giving 3M; reduce32 folds the carry.
        Secp160R2Field.reduce32(Nat160.addBothTo(M, M, M), M);

        int[] S = Y1Squared;
        Secp160R2Field.multiply(Y1Squared, X1.value, S);
        // S = 4·X1·Y1², formed by a left shift of 2 over five 32-bit words, with the spilled bits
        // reduced.
        Secp160R2Field.reduce32(Nat.shiftUpBits(5, S, 2, 0), S);

        // t1 = 8·Y1⁴; the shift by 3 is written into t1 so that T stays free for X3.
        Secp160R2Field.reduce32(Nat.shiftUpBitsTo(5, T, 3, 0, t1), t1);

        // X3 = M² − 2S, built in T now that 8Y1⁴ has been taken out of it.
        Secp160R2FieldElement X3 = new Secp160R2FieldElement(T);
        Secp160R2Field.square(M, X3.value);
        Secp160R2Field.subtract(X3.value, S, X3.value);
        Secp160R2Field.subtract(X3.value, S, X3.value);

        // Y3 = M(S − X3) − 8Y1⁴, computed in place over S.
        Secp160R2FieldElement Y3 = new Secp160R2FieldElement(S);
        Secp160R2Field.subtract(S, X3.value, Y3.value);
        Secp160R2Field.multiply(Y3.value, M, Y3.value);
        Secp160R2Field.subtract(Y3.value, t1, Y3.value);

        Secp160R2FieldElement Z3 = new Secp160R2FieldElement(M);
        // Z3 = 2·Y1·Z1, reusing M's array now that Y3 no longer needs M.
        Secp160R2Field.twice(Y1.value, Z3.value);
        if (!Z1IsOne)
        {
            Secp160R2Field.multiply(Z3.value, Z1.value, Z3.value);
        }

        return new JacobianPoint2(curve, X3, Y3, new ECFieldElement[]{ Z3 }, withCompression);
    }
}
