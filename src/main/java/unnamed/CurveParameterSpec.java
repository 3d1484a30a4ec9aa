/*
 * Holds elliptic-curve parameters as an AlgorithmParameterSpec. The constructor stores the curve,
 * two big integers and a seed exactly as given. It does not keep the point argument; it keeps the
 * result of calling s() on it, in field, and getField returns that stored value.
 */
package unnamed;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

public class CurveParameterSpec
  implements AlgorithmParameterSpec
{
	public ECPoint field;
	public BigInteger generator;
	public BigInteger order;
	public byte[] seed;
	public ECCurve curve;

	public CurveParameterSpec(ECCurve curve, ECPoint point, BigInteger generator, BigInteger order, byte[] seed)
	{
		this.curve = curve;
		field = point.s();
		this.generator = generator;
		this.order = order;
		this.seed = seed;
	}

	public ECCurve getCurve()
	{
		return curve;
	}

	public ECPoint getField()
	{
		return field;
	}

	public BigInteger getGenerator()
	{
		return generator;
	}

	// Only the curve and the point take part in equality.
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof CurveParameterSpec))
			return false;
		CurveParameterSpec other = (CurveParameterSpec)obj;
		return getCurve().i(other.getCurve()) && getField().d(other.getField());
	}

	@Override
	public int hashCode()
	{
		// Combines the curve and field hashes with XOR, so only the two members that equals
		// compares affect the hash.
		return getCurve().hashCode() ^ getField().hashCode();
	}
}
