/*
 * Implements point addition, doubling and negation on an elliptic curve whose field arithmetic
 * goes through FieldElement, storing x, a second coordinate and one z value in zs[0]. The second
 * coordinate is not the affine y: getAffineYCoord rebuilds y as (y + x)·x, divided by z unless z
 * is one. add, twice and negate treat infinity and the point with x equal to zero as special
 * cases, and every point they construct is a new F2mPoint on the same curve carrying this point's
 * withCompression flag. add first scales each point's coordinates by the other's z so the two can
 * be compared over a common denominator.
 */
package unnamed;

public class F2mPoint extends ECPoint.ECPointBase {
   public F2mPoint(Curve curve, FieldElement x, FieldElement y) {
      this(curve, x, y, false);
   }

   /**
    * Both coordinates null is accepted, as is neither; only a single null is rejected, and the
    * five-argument constructor below performs no such check.
    */
   public F2mPoint(Curve curve, FieldElement x, FieldElement y, boolean withCompression) {
      super(curve, x, y);
      if((x == null) != (y == null)) {
         throw new IllegalArgumentException("Exactly one of the field elements is null");
      }

      this.withCompression = withCompression;
   }

   public F2mPoint(Curve curve, FieldElement x, FieldElement y, FieldElement[] zs, boolean withCompression) {
      super(curve, x, y, zs);
      this.withCompression = withCompression;
   }

   @Override
   public ECPoint add(ECPoint b) {
      if(this.isInfinity()) {
         return b;
      } else if(b.isInfinity()) {
         return this;
      } else {
         Curve curve = this.getCurve();
         FieldElement X1 = this.x;
         FieldElement X2 = b.getRawXCoord();
         // A zero-x receiver swaps the operands, so the branch below only ever runs with a nonzero
         // x1; two zero-x points give infinity, matching what twice() returns for that point.
         if(X1.isZero()) {
            return X2.isZero()?curve.getInfinity():b.add(this);
         } else {
            FieldElement Y1 = this.y;
            FieldElement Z1 = this.zs[0];
            FieldElement Y2 = b.getRawYCoord();
            FieldElement Z2 = b.getZCoord(0);
            boolean Z1IsOne = Z1.isOne();
            FieldElement X2Z1;
            FieldElement Y2Z1;
            if(!Z1IsOne) {
               X2Z1 = X2.multiply(Z1);
               Y2Z1 = Y2.multiply(Z1);
            } else {
               X2Z1 = X2;
               Y2Z1 = Y2;
            }

            boolean Z2IsOne = Z2.isOne();
            FieldElement Y1Z2;
            FieldElement X1Z2;
            if(!Z2IsOne) {
               X1Z2 = X1.multiply(Z2);
               Y1Z2 = Y1.multiply(Z2);
            } else {
               X1Z2 = X1;
               Y1Z2 = Y1;
            }

            // The code treats a zero B as equal x values: a zero A then means the same point,
            // which is doubled, and otherwise the two points are negatives and the sum is
            // infinity.
            FieldElement A = Y1Z2.add(Y2Z1);
            FieldElement B = X1Z2.add(X2Z1);
            if(B.isZero()) {
               return A.isZero()?this.twice():curve.getInfinity();
            } else {
               FieldElement L32;
               FieldElement X3;
               FieldElement Y3;
               FieldElement L3Z3;
               FieldElement Z3;
               // When the other point has x zero, this point is normalized to affine form and the
               // result gets z set to one; in this branch L3Z3 holds that affine y and L32 is
               // reused for the new second coordinate.
               if(X2.isZero()) {
                  ECPoint t2 = this.normalize();
                  FieldElement x = t2.getAffineXCoord();
                  L3Z3 = t2.getAffineYCoord();
                  FieldElement L2 = L3Z3.add(Y2).divide(x);
                  FieldElement L3 = L2.square().add(L2).add(x).addOne();
                  // A zero new x takes its second coordinate from curve.getYForZeroX(), the same
                  // special case used in the general branch and in twice().
                  if(L3.isZero()) {
                     return new F2mPoint(curve, L3, curve.getYForZeroX(), this.withCompression);
                  } else {
                     L32 = L2.multiply(x.add(L3)).add(L3).add(L3Z3).divide(L3).add(L3);
                     Z3 = curve.fromBigInteger(BigIntegerConstants.ONE);
                     return new F2mPoint(curve, L3, L32, new FieldElement[]{Z3}, this.withCompression);
                  }
               } else {
                  L32 = B.square();
                  FieldElement L2 = A.multiply(X1Z2);
                  L3Z3 = A.multiply(X2Z1);
                  X3 = L2.multiply(L3Z3);
                  if(X3.isZero()) {
                     return new F2mPoint(curve, X3, curve.getYForZeroX(), this.withCompression);
                  } else {
                     Y3 = A.multiply(L32);
                     // Y3 takes an extra factor of z2 when z2 is not one; it then feeds the new
                     // second coordinate and, times z1, becomes the new z.
                     if(!Z2IsOne) {
                        Y3 = Y3.multiply(Z2);
                     }

                     FieldElement L3 = L3Z3.add(L32).squarePlusProduct(Y3, Y1.add(Z1));
                     Z3 = !Z1IsOne?Y3.multiply(Z1):Y3;
                     return new F2mPoint(curve, X3, L3, new FieldElement[]{Z3}, this.withCompression);
                  }
               }
            }
         }
      }
   }

   @Override
   public FieldElement getAffineYCoord() {
      FieldElement x = this.x;
      FieldElement y = this.y;
      // Infinity and the zero-x point return the stored coordinate unchanged.
      if(!this.isInfinity() && !x.isZero()) {
         FieldElement YZ = y.add(x).multiply(x);
         FieldElement Z = this.zs[0];
         return !Z.isOne()?YZ.divide(Z):YZ;
      } else {
         return y;
      }
   }

   @Override
   public ECPoint negate() {
      if(this.isInfinity()) {
         return this;
      } else {
         FieldElement x = this.x;
         // The zero-x point is returned as its own negative; other points keep x and z and add z
         // into the second coordinate.
         if(x.isZero()) {
            return this;
         } else {
            FieldElement y = this.y;
            FieldElement Z = this.zs[0];
            return new F2mPoint(this.curve, x, y.add(Z), new FieldElement[]{Z}, this.withCompression);
         }
      }
   }

   @Override
   public ECPoint twice() {
      if(this.isInfinity()) {
         return this;
      } else {
         Curve curve = this.getCurve();
         FieldElement X1 = this.x;
         // Doubling the zero-x point gives infinity, consistent with negate() returning that point
         // itself.
         if(X1.isZero()) {
            return curve.getInfinity();
         } else {
            FieldElement Y1 = this.y;
            FieldElement Z1 = this.zs[0];
            boolean Z1IsOne = Z1.isOne();
            FieldElement T = Z1IsOne?Y1:Y1.multiply(Z1);
            FieldElement Z1Squared = Z1IsOne?Z1:Z1.square();
            // X3 is L2 squared and Z3 is L2 times z1 squared, so a zero L2 cannot go on and
            // instead yields the zero-x point.
            FieldElement L2 = Y1.square().add(T).add(Z1Squared);
            if(L2.isZero()) {
               return new F2mPoint(curve, L2, curve.getYForZeroX(), this.withCompression);
            } else {
               FieldElement X3 = L2.square();
               FieldElement Z3 = Z1IsOne?L2:L2.multiply(Z1Squared);
               FieldElement sumSquared = Y1.add(X1).square();
               FieldElement L3 = sumSquared.add(L2).add(Z1Squared).multiply(sumSquared).add(X3);
               return new F2mPoint(curve, X3, L3, new FieldElement[]{Z3}, this.withCompression);
            }
         }
      }
   }
}
