/*
 * Represents an element of the binary field used with 239-bit values, stored as an array of 64-bit
 * limbs. Each operation allocates a result array through Gf2mArrays, delegates the arithmetic to
 * Sect239Field and wraps the result in a new element. Because the field has characteristic two,
 * subtraction is the same as addition, negation returns the element itself, and the minus-product
 * form reuses the plus-product form.
 */
package unnamed;

import java.math.BigInteger;

public class BinaryField239Element extends ECFieldElement {
    /**
     * Stored as given by the array constructor, not copied, so changing that array afterwards
     * changes the element.
     */
    public long[] limbs;

    public BinaryField239Element(BigInteger bigInteger) {
        // Accepts values from 0 to 2^239 - 1; for example, 2^239 has bitLength 240 and is
        // rejected, as is any negative value.
        if (bigInteger == null || bigInteger.signum() < 0 || bigInteger.bitLength() > 239) {
            throw new IllegalArgumentException("x value invalid for SecT239FieldElement");
        }
        this.limbs = Sect239Field.fromBigInteger(bigInteger);
    }

    public BinaryField239Element() {
        this.limbs = Gf2mArrays.create();
    }

    public BinaryField239Element(long[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public ECFieldElement add(ECFieldElement other) {
        long[] result = Gf2mArrays.create();
        // The cast assumes other is also a BinaryField239Element; any other ECFieldElement throws
        // ClassCastException.
        Sect239Field.add(this.limbs, ((BinaryField239Element) other).limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement addOne() {
        long[] result = Gf2mArrays.create();
        Sect239Field.addOne(this.limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement divide(ECFieldElement other) {
        // Computes a / b as a times the inverse of b, so it depends entirely on invert for the
        // divisor.
        return multiply(other.invert());
    }

    @Override
    public int getFieldSize() {
        return 239;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BinaryField239Element)) {
            return false;
        }
        return Gf2mArrays.equal(this.limbs, ((BinaryField239Element) obj).limbs);
    }

    @Override
    public ECFieldElement invert() {
        long[] result = Gf2mArrays.create();
        Sect239Field.invert(this.limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public boolean isZero() {
        return Gf2mArrays.isZero(this.limbs);
    }

    @Override
    public boolean isOne() {
        return Gf2mArrays.isOne(this.limbs);
    }

    @Override
    public int hashCode() {
        // Hashes the first four limbs, the same data that equals compares, so equal elements hash
        // alike.
        return ByteArrays2.hash(this.limbs, 0, 4) ^ 0x16caffe;
    }

    @Override
    public ECFieldElement multiply(ECFieldElement other) {
        long[] result = Gf2mArrays.create();
        Sect239Field.multiply(this.limbs, ((BinaryField239Element) other).limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement multiplyMinusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        // Since a - b equals a + b here, a*b - x*y is the same value as a*b + x*y.
        return multiplyPlusProduct(b, x, y);
    }

    @Override
    public ECFieldElement multiplyPlusProduct(ECFieldElement b, ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] bx = ((BinaryField239Element) b).limbs;
        long[] xx = ((BinaryField239Element) x).limbs;
        long[] yx = ((BinaryField239Element) y).limbs;
        // Both products accumulate unreduced in the double-length array, so a*b + x*y needs only
        // one reduction.
        long[] product = Gf2mArrays.createExt();
        Sect239Field.multiplyAddTo(ax, bx, product);
        Sect239Field.multiplyAddTo(xx, yx, product);
        long[] result = Gf2mArrays.create();
        Sect239Field.reduce(product, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement negate() {
        // In characteristic two every element is its own additive inverse, so the same instance is
        // returned.
        return this;
    }

    @Override
    public ECFieldElement square() {
        long[] result = Gf2mArrays.create();
        Sect239Field.square(this.limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement sqrt() {
        long[] result = Gf2mArrays.create();
        Sect239Field.sqrt(this.limbs, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement squarePlusProduct(ECFieldElement x, ECFieldElement y) {
        long[] ax = this.limbs;
        long[] xx = ((BinaryField239Element) x).limbs;
        long[] yx = ((BinaryField239Element) y).limbs;
        long[] product = Gf2mArrays.createExt();
        // a squared goes into the extended array, x*y is added to it, and the sum is reduced once.
        Sect239Field.squareTo(ax, product);
        Sect239Field.multiplyAddTo(xx, yx, product);
        long[] result = Gf2mArrays.create();
        Sect239Field.reduce(product, result);
        return new BinaryField239Element(result);
    }

    @Override
    public ECFieldElement subtract(ECFieldElement other) {
        return add(other);
    }

    @Override
    public boolean testBitZero() {
        // Tests only the lowest bit of limb 0.
        return (this.limbs[0] & 1) != 0;
    }

    @Override
    public BigInteger toBigInteger() {
        return Gf2mArrays.toBigInteger(this.limbs);
    }
}
