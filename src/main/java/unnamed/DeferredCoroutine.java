/*
 * Coroutine that is also a deferred result. await runs through awaitSuspend into the base class's
 * internal wait, and getCompleted casts the stored completion to T.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

public class DeferredCoroutine<T> extends BaseCoroutine<T> implements DeferredResult<T> {
  public DeferredCoroutine(CoroutineContext parentContext, boolean active) {
    // The second superclass argument is always true; only the active flag comes from the caller.
    super(parentContext, true, active);
  }

  @Override
  public T getCompleted() {
    return (T) getCompletedInternal();
  }

  /**
   * Waits for the result of the given coroutine.
   */
  public static <T> Object awaitSuspend(DeferredCoroutine<T> self, Continuation<? super T> continuation) {
    Object result = self.awaitInternal((Continuation) continuation);
    CoroutineIntrinsics.suspendedMarker();
    return result;
  }

  @Override
  public Object await(Continuation<? super T> continuation) {
    return awaitSuspend(this, continuation);
  }
}
