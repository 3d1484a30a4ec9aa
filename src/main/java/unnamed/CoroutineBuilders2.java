/*
 * Starts coroutines and switches context. async and launch build a scope context from the provider
 * and the given context, create a lazy or an eager coroutine according to the start mode, and
 * start it with the block. The WithDefaults variants first swap in defaults chosen by a bit mask.
 * withContext picks one of three start paths by comparing the merged context with the caller's.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.ContinuationInterceptor;
import kotlinx.coroutines.Job;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class CoroutineBuilders2 {
  /**
   * Fills in the default context and start mode for the parameters flagged in {@code mask}.
   */
  static public DeferredResult asyncWithDefaults(CoroutineContextProvider coroutineContextProvider, CoroutineContext coroutineContext, CoroutineStartMode start, Function2 block, int mask, Object obj) {
    // Bit 1 replaces the context with DefaultCoroutineContext.INSTANCE and bit 2 replaces the
    // start mode with DEFAULT. Mask 3 replaces both, and mask 0 keeps both arguments as given.
    return CoroutineBuilders.async(coroutineContextProvider, (mask & 1) != 0 ? DefaultCoroutineContext.INSTANCE : coroutineContext, (mask & 2) != 0 ? CoroutineStartMode.DEFAULT : start, block);
  }

  /**
   * Fills in the default context and start mode for the parameters flagged in {@code mask}.
   */
  static public Job launchWithDefaults(CoroutineContextProvider coroutineContextProvider, CoroutineContext coroutineContext, CoroutineStartMode start, Function2 block, int mask, Object obj) {
    return CoroutineBuilders.launch(coroutineContextProvider, (mask & 1) != 0 ? DefaultCoroutineContext.INSTANCE : coroutineContext, (mask & 2) != 0 ? CoroutineStartMode.DEFAULT : start, block);
  }

  /**
   * Runs the block with the given context merged into the caller's context.
   */
  static public final <T> Object withContext(CoroutineContext coroutineContext, Function2<? super CoroutineContextProvider, ? super Continuation<? super T>, ? extends Object> block, Continuation<? super T> continuation) {
    CoroutineContext callerContext = continuation.getContext();
    CoroutineContext newContext = CoroutineContextUtils.newChildContext(callerContext, coroutineContext);
    // The merged context is checked before any of the three paths starts the block.
    JobChecks.ensureActive(newContext);
    Object result;
    // Identity comparison: when the merge produced the caller's own context, the block runs
    // undispatched in it.
    if(newContext == callerContext) {
      ResumableContinuation coroutineImpl = new ResumableContinuation(newContext, continuation);
      result = CoroutineStarts.startUndispatched(coroutineImpl, coroutineImpl, block);
    } else {
      // Same interceptor but a different context: the block starts at once on the current thread.
      // The new context's thread-local elements are installed first and restored in finally, even
      // if the block throws.
      if(Intrinsics.areEqual(newContext.get(ContinuationInterceptor.ContinuationInterceptorKey), callerContext.get(ContinuationInterceptor.ContinuationInterceptorKey))) {
        SameDispatcherCoroutine scopeCoroutine = new SameDispatcherCoroutine(newContext, continuation);
        CoroutineContext context = scopeCoroutine.getContext();
        Object oldValue = ThreadContexts.updateThreadContext(context, null);
        try {
          result = CoroutineStarts.startUndispatched(scopeCoroutine, scopeCoroutine, block);
        } finally {
          ThreadContexts.restoreThreadContext(context, oldValue);
        }
      } else {
        // Different interceptor: the block is started through the new dispatcher. getResult yields
        // either a value produced already or the suspended marker.
        RedispatchingCoroutine dispatchedCoroutine = new RedispatchingCoroutine(newContext, continuation);
        CancellableStarts.startCancellable(block, dispatchedCoroutine, dispatchedCoroutine);
        result = dispatchedCoroutine.getResult();
      }
    }
    // The probe is told of a suspension only when the result is the suspended marker, which the
    // caller then receives as the suspension signal.
    if(result == CoroutineIntrinsics.suspendedMarker()) {
      SuspensionProbes.probeSuspended(continuation);
    }
    return result;
  }

  /**
   * Starts a coroutine that produces a deferred result.
   */
  static public final <T> DeferredResult<T> async(CoroutineContextProvider coroutineContextProvider, CoroutineContext coroutineContext, CoroutineStartMode start, Function2<? super CoroutineContextProvider, ? super Continuation<? super T>, ? extends Object> block) {
    CoroutineContext coroutineContext2 = CoroutineContextUtils.newScopeContext(coroutineContextProvider, coroutineContext);
    // A lazy start mode gets a coroutine that keeps the block to run later. Otherwise the
    // coroutine is created active and receives the block through start.
    DeferredCoroutine lazyDeferredCoroutine = start.isLazy() ?
        new LazyDeferred<T>(coroutineContext2, block) :
        new DeferredCoroutine<T>(coroutineContext2, true);
    lazyDeferredCoroutine.start(start, lazyDeferredCoroutine, block);
    return lazyDeferredCoroutine;
  }

  /**
   * Starts a coroutine that produces no result.
   */
  static public final Job launch(CoroutineContextProvider coroutineContextProvider, CoroutineContext coroutineContext, CoroutineStartMode start, Function2<? super CoroutineContextProvider, ? super Continuation<? super Unit>, ? extends Object> block) {
    BaseCoroutine standaloneCoroutine;
    CoroutineContext coroutineContext2 = CoroutineContextUtils.newScopeContext(coroutineContextProvider, coroutineContext);
    // Same lazy-or-active choice as async, but for a job that produces no result.
    if(start.isLazy()) {
      standaloneCoroutine = new LazyLaunchJob(coroutineContext2, block);
    } else {
      standaloneCoroutine = new LaunchJob(coroutineContext2, true);
    }
    standaloneCoroutine.start(start, standaloneCoroutine, block);
    return standaloneCoroutine;
  }
}
