/*
 * Represents a point on a binary-field elliptic curve in lambda-projective form: x holds X, y
 * holds the lambda value L, and zs[0] holds the shared Z denominator. add and twice work on these
 * projective values directly, and normalize is used only when the other point has X == 0. The
 * point with X == 0 is kept in affine form (0, sqrt(b)) because lambda is undefined there; every
 * method checks for it before using L. getYCoord converts L back to an affine-style y on request,
 * and negate only changes L.
 */
package unnamed;

public class BinaryCurvePoint extends ECPoint.AbstractF2m {
    public BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y) {
        this(curve, x, y, false);
    }

    public BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y,
                     boolean withCompression) {
        super(curve, x, y);

        // Both coordinates null means the point at infinity; a null in just one coordinate is
        // rejected.
        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.withCompression = withCompression;
    }

    /**
     * Takes explicit Z coordinates for projective results and skips the null-pairing check.
     */
    public BinaryCurvePoint(ECCurve curve, ECFieldElement x, ECFieldElement y,
                     ECFieldElement[] zs, boolean withCompression) {
        super(curve, x, y, zs);

        this.withCompression = withCompression;
    }

    @Override public ECPoint add(ECPoint b) {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }

        ECCurve curve = getCurve();

        ECFieldElement X1 = this.x;
        ECFieldElement X2 = b.getRawXCoord();
        // When this point has X == 0 the work is handed to b.add(this), so the X2 == 0 branch
        // below handles it. If both X are zero, both are the single X == 0 point, which is its own
        // negative (see negate), so the sum is infinity.
        if (X1.isZero())
        {
            if (X2.isZero())
            {
                return curve.getInfinity();
            }

            return b.add(this);
        }

        ECFieldElement Y1 = this.y;
        ECFieldElement Z1 = this.zs[0];
        ECFieldElement Y2 = b.getRawYCoord();
        ECFieldElement Z2 = b.getZCoord(0);

        boolean Z1IsOne = Z1.isOne();
        // Each side is multiplied by the other point's Z so that both points' X and L share one
        // denominator; the multiply is skipped when Z is one.
        ECFieldElement X2Z1 = X2, Y2Z1 = Y2;
        if (!Z1IsOne)
        {
            X2Z1 = X2Z1.multiply(Z1);
            Y2Z1 = Y2Z1.multiply(Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        ECFieldElement X1Z2 = X1, Y1Z2 = Y1;
        if (!Z2IsOne)
        {
            X1Z2 = X1Z2.multiply(Z2);
            Y1Z2 = Y1Z2.multiply(Z2);
        }

        ECFieldElement A = Y1Z2.add(Y2Z1);
        ECFieldElement B = X1Z2.add(X2Z1);

        // B == 0 means equal X values. If A is also zero the points are identical and doubling is
        // used; otherwise b is the negative of this, so the sum is infinity.
        if (B.isZero())
        {
            if (A.isZero())
            {
                return twice();
            }
            return curve.getInfinity();
        }

        ECFieldElement X3, Y3, Z3;

        // Here b is the affine X == 0 point, so its raw Y is a plain y. This point is normalized
        // so that division by its affine X (L1) gives the slope G.
        if (X2.isZero())
        {
            // Other point has X == 0: add in affine form using this point normalized
            ECPoint p = normalize();

            ECFieldElement L1 = p.getXCoord(), W1 = p.getYCoord();
            ECFieldElement M1 = W1.add(Y2);

            ECFieldElement G = M1.divide(L1);

            X3 = G.square().add(G).add(L1).addOne();
            // A zero X3 means the sum is the X == 0 point, which is built directly as (0, sqrt(b))
            // because no lambda exists for it.
            if (X3.isZero())
            {
                return new BinaryCurvePoint(curve, X3, curve.getB().sqrt(), this.withCompression);
            }

            Y3 = G.multiply(L1.add(X3)).add(X3).add(W1).divide(X3).add(X3);

            Z3 = curve.fromBigInteger(ECConstants.ONE);
        }
        else
        {
            ECFieldElement BSquared = B.square();
            ECFieldElement C = A.multiply(X1Z2);
            ECFieldElement D = A.multiply(X2Z1);

            X3 = C.multiply(D);
            if (X3.isZero())
            {
                return new BinaryCurvePoint(curve, X3, curve.getB().sqrt(), this.withCompression);
            }

            ECFieldElement E = A.multiply(BSquared);
            if (!Z2IsOne)
            {
                E = E.multiply(Z2);
            }

            // Computes Y3 = (D + B²)² + E·(Y1 + Z1); E already carries Z2, and Z3 picks up Z1 only
            // when Z1 is not one.
            Y3 = D.add(BSquared).squarePlusProduct(E, Y1.add(Z1));
            if (!Z1IsOne)
            {
                Z3 = E.multiply(Z1);
            }
            else
            {
                Z3 = E;
            }
        }

        return new BinaryCurvePoint(curve, X3, Y3, new ECFieldElement[] { Z3 }, this.withCompression);
    }

    @Override public ECFieldElement getYCoord() {
        ECFieldElement X = this.x, L = this.y;
        // At infinity, or at the X == 0 point, the field already holds the affine y, so no
        // conversion is done.
        if (isInfinity() || X.isZero())
        {
            return L;
        }

        // Y is actually Lambda (X + Y/X) here; convert to affine value on the fly
        ECFieldElement Y = L.add(X).multiply(X);

        ECFieldElement Z = this.zs[0];
        if (!Z.isOne())
        {
            Y = Y.divide(Z);
        }

        return Y;
    }

    @Override public ECPoint negate() {
        if (isInfinity())
        {
            return this;
        }

        ECFieldElement X = this.x;
        if (X.isZero())
        {
            return this;
        }

        // Negation keeps X and Z and adds Z to L, the lambda-form equivalent of replacing y by x +
        // y.
        ECFieldElement L = this.y, Z = this.zs[0];
        return new BinaryCurvePoint(this.curve, X, L.add(Z), new ECFieldElement[]{ Z }, this.withCompression);
    }

    @Override public ECPoint twice() {
        if (isInfinity())
        {
            return this;
        }

        ECCurve curve = getCurve();

        ECFieldElement X1 = this.x;
        if (X1.isZero())
        {
            return curve.getInfinity();
        }

        ECFieldElement L1 = this.y, Z1 = this.zs[0];

        boolean Z1IsOne = Z1.isOne();

        ECFieldElement L1Z1 = Z1IsOne ? L1 : L1.multiply(Z1);

        ECFieldElement Z1Squared = Z1IsOne ? Z1 : Z1.square();

        // T = L1² + L1·Z1 + Z1². A zero T means the double lands on the X == 0 point, which is
        // returned in affine form.
        ECFieldElement T = L1.square().add(L1Z1).add(Z1Squared);
        if (T.isZero())
        {
            return new BinaryCurvePoint(curve, T, curve.getB().sqrt(), this.withCompression);
        }

        ECFieldElement X3 = T.square();

        ECFieldElement Z3;
        if (Z1IsOne)
        {
            Z3 = T;
        }
        else
        {
            Z3 = T.multiply(Z1Squared);
        }

        ECFieldElement X1Z1 = Z1IsOne ? X1 : X1.multiply(Z1);
        // Y3 = (X1·Z1)² + T·(L1·Z1) + X3 + Z3, all over the new denominator Z3 = T·Z1².
        ECFieldElement Y3 = X1Z1.squarePlusProduct(T, L1Z1).add(X3).add(Z3);

        return new BinaryCurvePoint(curve, X3, Y3, new ECFieldElement[] { Z3 }, this.withCompression);
    }
}
