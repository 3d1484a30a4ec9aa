/*
 * Adapts a Kotlin Continuation to e0. State given to v or L0 is converted by ac0.a and passed to
 * the wrapped continuation: through uy0.b on za2.c of it in v, and by a direct resumeWith in L0.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public class ResumableContinuation<T> extends e0<T> implements ij0 {
	public final Continuation<T> continuation;
	
	public ResumableContinuation(CoroutineContext parentContext, Continuation<? super T> uCont) {
		super(parentContext, true, true);
		this.continuation = (Continuation<T>)uCont;
	}
	
	@Override
	public final ij0 getCallerFrame() {
		// Reports the wrapped continuation as caller frame only when it is an ij0; otherwise
		// returns null.
		return this.continuation instanceof ij0 ? (ij0) this.continuation : null;
	}
	
	@Override
	public final boolean g0() {
		return true;
	}
	
	@Override
	public void v(Object state) {
		uy0.b(za2.c(this.continuation), ac0.a(state, this.continuation));
	}

	@Override
	public void L0(Object state) {
		Continuation<T> continuation = this.continuation;
		continuation.resumeWith(ac0.a(state, continuation));
	}

	public void onCancellation() {
	}
}
