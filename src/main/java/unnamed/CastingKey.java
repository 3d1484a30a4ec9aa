/*
 * Coroutine context key for a subtype E of a base element type B, which matches either itself or
 * its base key. The constructor stores the caller's safeCast function and the base key, and
 * matchesKey and cast together let a lookup through the base key narrow an element to E.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class CastingKey<B extends CoroutineContext.CoroutineContextElement, E extends B> implements CoroutineContext.CoroutineContextKey<E> {
   
  
        public final CoroutineContext.CoroutineContextKey<?> baseKey;
   
        public final Function1<CoroutineContext.CoroutineContextElement, E> safeCast;
   
        public CastingKey(CoroutineContext.CoroutineContextKey<B> baseKey, Function1<? super CoroutineContext.CoroutineContextElement, ? extends E> safeCast) {
            Intrinsics.checkNotNullParameter(baseKey, "baseKey");
            Intrinsics.checkNotNullParameter(safeCast, "safeCast");
         this.safeCast = (Function1<CoroutineContext.CoroutineContextElement, E>) safeCast;
         // Flattens chains so only one level is kept: if K1 wraps plain key A and K2 is built from
         // K1, then K2.baseKey is A, and K2 matches A but not K1.
         this.baseKey = baseKey instanceof CastingKey ? ((CastingKey) baseKey).baseKey : baseKey;
      }

      public final boolean matchesKey(CoroutineContext.CoroutineContextKey<?> key) {
         Intrinsics.checkNotNullParameter(key, "key");
         return key == this || this.baseKey == key;
      }

      public final E cast(CoroutineContext.CoroutineContextElement element) {
         Intrinsics.checkNotNullParameter(element, "element");
         return (E)this.safeCast.invoke(element);
      }
   }
