/*
 * Static helpers over Bouncy Castle curve types, with no state. Two tests classify a curve by its
 * rc1 field. multiplyTable rewrites a slice of field elements in place from their running
 * products, and powerSigned builds a point from the bits of a scalar's absolute value.
 */
package unnamed;

import java.math.BigInteger;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class EcMath {

	public static boolean isLineCurve(rc1 field) {
		return field.b() == 1;
	}

	public static boolean isLinePoint(ECCurve curve) {
		return isLineCurve(curve.o());
	}

	public static boolean isSpecialCurve(rc1 field) {
		return field.b() > 1 && field.c().equals(b31.c)
				&& field instanceof yh3;
	}
	public static boolean isSpecialPoint(ECCurve curve) {
		return isSpecialCurve(curve.o());
	}

	public static void multiplyTable(ECFieldElement[] elements, int offset, int length, ECFieldElement scale) {
		// Running products of the range, then walked back from the f() of the last one.
		ECFieldElement[] products = new ECFieldElement[length];
		// length must be at least 1, because with 0 this index throws.
		products[0] = elements[offset];
		for (int i = 1; i < length; ++i)
			products[i] = products[i - 1].i(elements[offset + i]);

		int j = length - 1;
		if (scale != null)
			products[j] = products[j].i(scale);

		ECFieldElement inverse = products[j].f();
		while (j > 0) {
			// i is the slot written on this pass and j the prefix just before it. With length 3,
			// slot 2 is written first, then slot 1, and slot 0 last, after the loop.
			int i = j--;
			ECFieldElement product = products[j].i(inverse);
			inverse = inverse.i(elements[offset + i]);
			elements[offset + i] = product;
		}
		elements[offset] = inverse;
	}
	public static ECPoint powerSigned(ECPoint p, BigInteger n) {
		BigInteger n0 = n.abs();
		ECPoint result = p.g().q();
		int bits = n0.bitLength();
		if (bits > 0) {
			// Bit 0 seeds result with p, and bit i uses p0 after i calls of w(). So n = 5 (binary
			// 101) combines p with the point after two w() calls, and n = 0 returns p.g().q()
			// untouched.
			if (n0.testBit(0)) {
				result = p;
			}
			ECPoint p0 = p;
			for (int i = 1; i < bits; i++) {
				p0 = p0.w();
				if (n0.testBit(i)) {
					result = result.a(p0);
				}
			}
		}

		return (n.signum() < 0)
				? result.r()
				: result;
	}
}
