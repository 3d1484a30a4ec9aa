/*
 * Provides one coroutine context element that is also its own key, so INSTANCE is both what gets
 * added to a context and what looks it up. Every context operation is handed to the shared default
 * element helpers. The class adds no state of its own.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** A context element that serves as its own key. */
public final class ContextMarker implements CoroutineContext.CoroutineContextElement, CoroutineContext.CoroutineContextKey<ContextMarker> {
  public static final ContextMarker INSTANCE = new ContextMarker();

  @Override
  public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.CoroutineContextElement, ? extends R> operation) {
    return CoroutineContext.CoroutineContextElement.CoroutineContextElementFolds.fold(this, initial, operation);
  }

  @Override
  public <E extends CoroutineContext.CoroutineContextElement> E get(CoroutineContext.CoroutineContextKey<E> key) {
    return CoroutineContext.CoroutineContextElement.CoroutineContextElementFolds.get(this, key);
  }

  @Override
  public CoroutineContext.CoroutineContextKey<?> getKey() {
    // Returning this is what lets INSTANCE act as the lookup key for itself.
    return this;
  }

  @Override
  public CoroutineContext minusKey(CoroutineContext.CoroutineContextKey<?> key) {
    return CoroutineContext.CoroutineContextElement.CoroutineContextElementFolds.minusKey(this, key);
  }

  @Override
  public CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.CoroutineContextElement.CoroutineContextElementFolds.plus(this, context);
  }
}
