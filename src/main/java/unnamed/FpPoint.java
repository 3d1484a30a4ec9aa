/*
 * Overrides two point operations: a combines this point with b, and w combines this point with
 * itself. Both work on the int arrays inside o45 elements through static helpers in n45, e53 and
 * m53. a returns early when either point's o() is true. It hands off to w when both operands are
 * the same object, or when both H and R pass e53.s, and otherwise builds its result in scratch
 * arrays. Every new point goes through the z-array constructor and carries this point's e flag
 * forward; r replaces only the y element.
 */
package unnamed;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * Elliptic curve point kept in Jacobian coordinates; field elements are stored as int arrays.
 */
public class FpPoint extends ECPoint.AbstractFp {
    public FpPoint(ECCurve curve, ECFieldElement x, ECFieldElement y)
    {
        this(curve, x, y, false);
    }

    /**
     * Rejects inputs where exactly one of x and y is null; both null or both present pass, and the
     * flag is stored in e.
     */
    public FpPoint(ECCurve curve, ECFieldElement x, ECFieldElement y, boolean withCompression)
    {
        super(curve, x, y);

        if ((x == null) != (y == null))
        {
            throw new IllegalArgumentException("Exactly one of the field elements is null");
        }

        this.e = withCompression;
    }

    /**
     * Takes the z elements as given, with no null check; a, r and w build all their results
     * through this form.
     */
    public FpPoint(ECCurve curve, ECFieldElement x, ECFieldElement y,
                   ECFieldElement[] zs, boolean withCompression)
    {
        super(curve, x, y, zs);

        this.e = withCompression;
    }

    @Override
    public ECPoint a(ECPoint b)
    {
        if (this.o())
        {
            return b;
        }
        if (b.o())
        {
            return this;
        }
        if (this == b)
        {
            return this.w();
        }

        ECCurve curve = this.g();

        // Both operands are cast to o45, so b must also be built over o45 elements, or the cast
        // throws ClassCastException.
        o45 X1 = (o45)this.b, Y1 = (o45)this.c;
        o45 X2 = (o45)b.l(), Y2 = (o45)b.m();

        o45 Z1 = (o45)this.d[0];
        o45 Z2 = (o45)b.n(0);

        int[] tt1 = e53.g();
        int[] t2 = e53.e();
        int[] t3 = e53.e();
        int[] t4 = e53.e();

        // When Z1.g() is true, the arrays of X2 and Y2 are used directly and no scratch work is
        // done; otherwise U2 ends up in t2 and S2 in t3.
        boolean Z1IsOne = Z1.g();
        int[] U2, S2;
        if (Z1IsOne)
        {
            U2 = X2.g;
            S2 = Y2.g;
        }
        else
        {
            n45.i(Z1.g, t3);

            n45.d(t3, X2.g, t2);
            n45.d(t3, Z1.g, t3);
            n45.d(t3, Y2.g, t3);
            U2 = t2;
            S2 = t3;
        }

        // Same pattern for the other operand: when Z2.g() is false, U1 lands in tt1 and S1 in t4.
        boolean Z2IsOne = Z2.g();
        int[] U1, S1;
        if (Z2IsOne)
        {
            U1 = X1.g;
            S1 = Y1.g;
        }
        else
        {
            n45.i(Z2.g, t4);

            n45.d(t4, X1.g, tt1);
            n45.d(t4, Z2.g, t4);
            n45.d(t4, Y1.g, t4);
            U1 = tt1;
            S1 = t4;
        }

        int[] H = e53.e();
        n45.k(U1, U2, H);

        // R reuses t2, which may hold U2; this only happens after H has already consumed U2.
        int[] R = t2;
        n45.k(S1, S2, R);

        if (e53.s(H))
        {
            if (e53.s(R))
            {
                // this == b, i.e. this must be doubled
                return this.w();
            }

            // this == -b, i.e. the result is the point at infinity
            return curve.q();
        }

        // t3 is reused twice, first as HSquared and then as V, each time only after its earlier
        // contents were last read.
        int[] HSquared = t3;
        n45.i(H, HSquared);

        int[] G = e53.e();
        n45.d(HSquared, H, G);

        int[] V = t3;
        n45.d(HSquared, U1, V);

        n45.f(G, G);
        e53.v(S1, G, tt1);

        n45.h(e53.b(V, V, G), G);
        // X3 wraps t4, which may still hold S1, so the e53.v call above must read S1 before X3 is
        // written.
        o45 X3 = new o45(t4);
        n45.i(R, X3.g);
        n45.k(X3.g, G, X3.g);

        o45 Y3 = new o45(G);
        n45.k(V, X3.g, Y3.g);
        n45.e(Y3.g, R, tt1);
        n45.g(tt1, Y3.g);

        // Z3 takes over H's array and is combined with each z element whose g() is false, so an
        // operand whose g() is true adds no work here.
        o45 Z3 = new o45(H);
        if (!Z1IsOne)
        {
            n45.d(Z3.g, Z1.g, Z3.g);
        }
        if (!Z2IsOne)
        {
            n45.d(Z3.g, Z2.g, Z3.g);
        }

        ECFieldElement[] zs = new ECFieldElement[]{ Z3 };
        return new FpPoint(curve, X3, Y3, zs, this.e);
    }

    @Override
    public ECPoint r()
    {
        if (o())
        {
            return this;
        }

        // Returns this unchanged when o() is true; otherwise it builds a new point from the same
        // a_4, b, d and e, with c replaced by c.l().
        return new FpPoint(a_4, b, c.l(), d, e);
    }

    @Override
    public ECPoint w()
    {
        if (this.o())
        {
            return this;
        }

        ECCurve curve = this.g();

        o45 Y1 = (o45)this.c;
        // When Y1.h() is true, the curve's q() is returned at once and no scratch arrays are
        // allocated.
        if (Y1.h())
        {
            return curve.q();
        }

        o45 X1 = (o45)this.b;
        o45 Z1 = (o45)this.d[0];

        int[] t1 = e53.e();
        n45.i(Y1.g, t1);

        int[] t2 = e53.e();
        n45.i(t1, t2);

        int[] t3 = e53.e();
        n45.i(X1.g, t3);
        n45.h(e53.b(t3, t3, t3), t3);

        n45.d(t1, X1.g, t1);
        // The int returned by m53.F is passed to n45.h together with t1, and likewise for m53.G
        // and t4, so each pair must stay together.
        int c = m53.F(6, t1, 2, 0);
        n45.h(c, t1);

        int[] t4 = e53.e();
        c = m53.G(6, t2, 3, 0, t4);
        n45.h(c, t4);

        o45 X3 = new o45(t2);
        n45.i(t3, X3.g);
        n45.k(X3.g, t1, X3.g);
        n45.k(X3.g, t1, X3.g);

        o45 Y3 = new o45(t1);
        n45.k(t1, X3.g, Y3.g);
        n45.d(Y3.g, t3, Y3.g);
        n45.k(Y3.g, t4, Y3.g);

        // Z3 wraps t3, which is rewritten only after the Y3 steps above have finished reading it;
        // it is combined with Z1 only when Z1.g() is false.
        o45 Z3 = new o45(t3);
        n45.l(Y1.g, Z3.g);
        if (!Z1.g())
        {
            n45.d(Z3.g, Z1.g, Z3.g);
        }

        return new FpPoint(curve, X3, Y3, new ECFieldElement[]{ Z3 }, this.e);
    }

}
