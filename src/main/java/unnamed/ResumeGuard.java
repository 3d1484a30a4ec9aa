/*
 * Cancellation record for a continuation that can be resumed only once: tryResume atomically
 * changes an int field from 0 to 1, so only the first caller gets true.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeGuard extends AbstractContinuation {
   public static final AtomicIntegerFieldUpdater RESUMED_UPDATER
           = AtomicIntegerFieldUpdater.newUpdater(ResumeGuard.class, "_resumed$volatile");
   private volatile int _resumed$volatile;

   public ResumeGuard(Continuation2<?> cont, Throwable createCause, boolean handleCause) {
      // A null cause is replaced by a CancellationException naming the continuation.
      super(createCause == null ? new CancellationException("Continuation " + cont + " was cancelled normally") : createCause, handleCause);
   }

   public static final AtomicIntegerFieldUpdater getUpdater() {
      return RESUMED_UPDATER;
   }

   public final boolean tryResume() {
      return getUpdater().compareAndSet(this, 0, 1);
   }
}
