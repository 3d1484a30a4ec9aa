/*
 * Represents an element of a binary field with 233-bit values stored in a long limb array handled
 * by Gf2mArrays. Arithmetic delegates to SecT233Field, and each call returns a fresh element
 * without modifying its inputs. As in any characteristic-two field, adding and subtracting
 * coincide, so subtract and the minus-product form forward to add and the plus form, and negate
 * returns this. The fused products build an unreduced double-width sum and reduce it at the end.
 */
package unnamed;

import java.math.BigInteger;

public class SecT233FieldElement extends ECFieldElement {
    public long[] limbs;

    public SecT233FieldElement(BigInteger bigInteger) {
        // Accepts only non-negative values of at most 233 bits. 2^233 - 1 passes, while 2^233,
        // with bitLength 234, throws IllegalArgumentException.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 233) {
            throw new IllegalArgumentException("x value invalid for SecT233FieldElement");
        }
        this.limbs = SecT233Field.fromBigInteger(bigInteger);
    }

    public SecT233FieldElement() {
        this.limbs = Gf2mArrays.create();
    }

    /**
     * Uses the passed array directly, so whoever supplied it must stop writing to it.
     */
    public SecT233FieldElement(long[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public ECFieldElement add(ECFieldElement other) {
        long[] result = Gf2mArrays.create();
        SecT233Field.add(this.limbs, ((SecT233FieldElement) other).limbs, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement addOne() {
        long[] result = Gf2mArrays.create();
        SecT233Field.addOne(this.limbs, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement divide(ECFieldElement other) {
        // Computed as this times the inverse. Dividing by zero hands a zero element to invert
        // unchecked.
        return multiply(other.invert());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SecT233FieldElement)) {
            return false;
        }
        SecT233FieldElement element = (SecT233FieldElement) obj;
        // Equality is by limb contents, not identity, and holds only between two SecT233 elements.
        return Gf2mArrays.equal(this.limbs, element.limbs);
    }

    @Override
    public int getFieldSize() {
        return 233;
    }

    @Override
    public int hashCode() {
        // Hashes limbs 0 through 3 and XORs a fixed constant, which keeps the hash consistent with
        // equals.
        return ArrayUtils.hashCode(this.limbs, 0, 4) ^ 2330074;
    }

    @Override
    public ECFieldElement invert() {
        long[] result = Gf2mArrays.create();
        SecT233Field.invert(this.limbs, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public boolean isOne() {
        return Gf2mArrays.isOne(this.limbs);
    }

    @Override
    public boolean isZero() {
        return Gf2mArrays.isZero(this.limbs);
    }

    @Override
    public ECFieldElement multiply(ECFieldElement other) {
        long[] result = Gf2mArrays.create();
        SecT233Field.multiply(this.limbs, ((SecT233FieldElement) other).limbs, result);
        return new SecT233FieldElement(result);
    }

    // In characteristic two every element is its own negation.
    @Override
    public ECFieldElement negate() {
        return this;
    }

    @Override
    public ECFieldElement sqrt() {
        long[] result = Gf2mArrays.create();
        SecT233Field.sqrt(this.limbs, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement square() {
        long[] result = Gf2mArrays.create();
        SecT233Field.square(this.limbs, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement multiplyMinusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        // Identical to the plus form, since subtraction equals addition here.
        return multiplyPlusProduct(b, x, y);
    }

    @Override
    public ECFieldElement multiplyPlusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] bx = ((SecT233FieldElement) b).limbs;
        long[] xx = ((SecT233FieldElement) x).limbs;
        long[] yx = ((SecT233FieldElement) y).limbs;
        // ax*bx and xx*yx are added without reduction into one extended array, and a single reduce
        // then brings the sum back to field size.
        long[] tt = Gf2mArrays.createExt();
        SecT233Field.multiplyAddToExt(ax, bx, tt);
        SecT233Field.multiplyAddToExt(xx, yx, tt);
        long[] result = Gf2mArrays.create();
        SecT233Field.reduce(tt, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement squarePlusProduct(ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] xx = ((SecT233FieldElement) x).limbs;
        long[] yx = ((SecT233FieldElement) y).limbs;
        long[] tt = Gf2mArrays.createExt();
        // Computes a^2 + x*y by squaring into the accumulator first, with one reduction at the
        // end.
        SecT233Field.squareAddToExt(ax, tt);
        SecT233Field.multiplyAddToExt(xx, yx, tt);
        long[] result = Gf2mArrays.create();
        SecT233Field.reduce(tt, result);
        return new SecT233FieldElement(result);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement other) {
        // Delegates to add, because subtraction and addition are the same operation in this field.
        return add(other);
    }

    @Override
    public boolean testBitZero() {
        // Tests the constant term, held in the lowest bit of limb 0.
        return (this.limbs[0] & 1L) != 0L;
    }

    @Override
    public BigInteger toBigInteger() {
        // Returns a non-negative BigInteger built from the limbs by Gf2mArrays.
        return Gf2mArrays.toBigInteger(this.limbs);
    }
}
