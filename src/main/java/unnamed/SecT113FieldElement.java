/*
 * Represents an element of a binary field with 113-bit values stored in a long limb array. Each
 * operation delegates to SecT113Field and Nat128 and returns a new element, leaving this one
 * unchanged. Because addition in characteristic two needs no sign, subtract equals add, negate
 * returns the same instance, and the minus-product form equals the plus-product form. The fused
 * methods accumulate double-width products and reduce once.
 */
package unnamed;

import java.math.BigInteger;

public class SecT113FieldElement extends ECFieldElement {
    public long[] limbs;

    public SecT113FieldElement(BigInteger bigInteger) {
        // Rejects null, negative and over-long values. 2^113 - 1 has bitLength 113 and passes,
        // while 2^113 has bitLength 114 and is rejected.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 113) {
            throw new IllegalArgumentException("x value invalid for SecT113FieldElement");
        }
        this.limbs = SecT113Field.fromBigInteger(bigInteger);
    }

    public SecT113FieldElement() {
        this.limbs = Nat128.create();
    }

    /**
     * Stores the given array itself. Later writes to that array through another reference would
     * change this element.
     */
    public SecT113FieldElement(long[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public ECFieldElement add(ECFieldElement other) {
        long[] result = Nat128.create();
        SecT113Field.add(this.limbs, ((SecT113FieldElement) other).limbs, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement addOne() {
        long[] result = Nat128.create();
        SecT113Field.addOne(this.limbs, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement divide(ECFieldElement other) {
        // Division multiplies by the inverse, and a zero divisor reaches invert without a check
        // here.
        return multiply(other.invert());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecT113FieldElement)) {
            return false;
        }
        SecT113FieldElement element = (SecT113FieldElement) obj;
        // Compares values limb by limb, so distinct instances holding the same limbs are equal.
        return Nat128.equal(this.limbs, element.limbs);
    }

    @Override
    public int getFieldSize() {
        return 113;
    }

    @Override
    public int hashCode() {
        // XORs the hash of limbs 0 and 1 with a fixed constant. Equal elements have equal limbs,
        // so they get equal hashes, in line with equals.
        return ArrayUtils.hashCode(this.limbs, 0, 2) ^ 113009;
    }

    @Override
    public ECFieldElement invert() {
        long[] result = Nat128.create();
        SecT113Field.invert(this.limbs, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public boolean isOne() {
        return Nat128.isOne(this.limbs);
    }

    @Override
    public boolean isZero() {
        return Nat128.isZero(this.limbs);
    }

    @Override
    public ECFieldElement multiply(ECFieldElement other) {
        long[] result = Nat128.create();
        SecT113Field.multiply(this.limbs, ((SecT113FieldElement) other).limbs, result);
        return new SecT113FieldElement(result);
    }

    // In characteristic two every element is its own negation.
    @Override
    public ECFieldElement negate() {
        return this;
    }

    @Override
    public ECFieldElement sqrt() {
        long[] result = Nat128.create();
        SecT113Field.sqrt(this.limbs, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement square() {
        long[] result = Nat128.create();
        SecT113Field.square(this.limbs, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement multiplyMinusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        // Forwards to the plus form, since minus and plus are the same operation in this field.
        return multiplyPlusProduct(b, x, y);
    }

    @Override
    public ECFieldElement multiplyPlusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] bx = ((SecT113FieldElement) b).limbs;
        long[] xx = ((SecT113FieldElement) x).limbs;
        long[] yx = ((SecT113FieldElement) y).limbs;
        // Both products are summed into one double-width accumulator and reduced only once, which
        // saves the second reduction that two separate multiplies would need.
        long[] tt = Nat128.createExt();
        SecT113Field.multiplyAddToExt(ax, bx, tt);
        SecT113Field.multiplyAddToExt(xx, yx, tt);
        long[] result = Nat128.create();
        SecT113Field.reduce(tt, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement squarePlusProduct(ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] xx = ((SecT113FieldElement) x).limbs;
        long[] yx = ((SecT113FieldElement) y).limbs;
        long[] tt = Nat128.createExt();
        // Squaring into the accumulator and then adding x*y gives a^2 + x*y with a single
        // reduction.
        SecT113Field.squareAddToExt(ax, tt);
        SecT113Field.multiplyAddToExt(xx, yx, tt);
        long[] result = Nat128.create();
        SecT113Field.reduce(tt, result);
        return new SecT113FieldElement(result);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement other) {
        // Subtraction reuses addition, for the same reason that negate returns this element.
        return add(other);
    }

    @Override
    public boolean testBitZero() {
        // The lowest bit of limb 0 is the element's constant term.
        return (this.limbs[0] & 1L) != 0L;
    }

    @Override
    public BigInteger toBigInteger() {
        // Converts the limbs to a non-negative BigInteger through Nat128.
        return Nat128.toBigInteger(this.limbs);
    }
}
