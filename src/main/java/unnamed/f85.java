/*
 * Holds a state object and two dp1 callbacks, all fixed at construction, plus a sentinel taken
 * from k85.c(). A second constructor takes a bit mask and can leave the cancellation callback
 * null.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class f85 implements e85 {
   public final Object __state;
   public final dp1<Object, j85<?>, Object, Unit> __onSelected;
   public final dp1<j85<?>, Object, Object, dp1<Throwable, Object, CoroutineContext, Unit>> __onCancellation;
   public final dp1<Object, Object, Object, Object> sentinel;

   public f85(Object state, dp1<Object, ? super j85<?>, Object, Unit> onSelected, dp1<? super j85<?>, Object, Object, ? extends dp1<? super Throwable, Object, ? super CoroutineContext, Unit>> onCancellation) {
      this.__state = state;
      // The casts only narrow the wildcard types to the field types. Generic casts are unchecked,
      // so nothing is verified at runtime.
      this.__onSelected = (dp1)onSelected;
      this.__onCancellation = (dp1)onCancellation;
      // The sentinel is not a parameter: each instance gets whatever k85.c() returns while it is
      // being built.
      this.sentinel = k85.c();
   }

   // Default-argument form: bit 4 of the mask means onCancellation was left out
   public f85(Object state, dp1 onSelected, dp1 onCancellation, int mask, DefaultConstructorMarker marker) {
      // For example, mask 5 gives 5 & 4 = 4, so null is passed; mask 3 gives 0, so the supplied
      // callback is kept.
      this(state, onSelected, (mask & 4) != 0 ? null : onCancellation);
   }
}
