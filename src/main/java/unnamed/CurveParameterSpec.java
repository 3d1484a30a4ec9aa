package unnamed;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class CurveParameterSpec
  implements AlgorithmParameterSpec
{
	public n31 field;
	public BigInteger generator;
	public BigInteger order;
	public byte[] seed;
	public c31 curve;

	/**
	 * point must be non-null. The seed array is stored as given, so later changes by the caller
	 * show through.
	 */
	public CurveParameterSpec(c31 curve, n31 point, BigInteger generator, BigInteger order, byte[] seed)
	{
		this.curve = curve;
		field = point.s();
		this.generator = generator;
		this.order = order;
		this.seed = seed;
	}

	public c31 getCurve()
	{
		return curve;
	}

	public n31 getField()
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
		// Combines the same two values that equals compares, keeping equal objects' hashes equal.
		return getCurve().hashCode() ^ getField().hashCode();
	}
}
