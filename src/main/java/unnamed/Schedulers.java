/*
 * Static registry of the shared schedulers: single, computation, io, trampoline and new-thread.
 * Four of them are built by handing ErrorHandlers a supplier whose call() returns a scheduler from
 * a nested holder class, and the trampoline one comes from TrampolineSchedulers. computation() and
 * io() pass their static scheduler through ErrorHandlers before returning it.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class Schedulers {
   /**
    * Static fields initialise top to bottom when Schedulers is first used, so the single
    * scheduler's init call runs first.
    */
   public static final Scheduler SINGLE = ErrorHandlers.initSingle(new SingleSupplier());
   public static final Scheduler COMPUTATION = ErrorHandlers.initComputation(new ComputationSupplier());
   public static final Scheduler IO = ErrorHandlers.initIo(new IoSupplier());
   public static final Scheduler TRAMPOLINE = TrampolineSchedulers.get();
   public static final Scheduler NEW_THREAD = ErrorHandlers.initNewThread(new NewThreadSupplier());

   public static Scheduler computation() {
      return ErrorHandlers.onComputation(COMPUTATION);
   }

   public static Scheduler io() {
      return ErrorHandlers.onIo(IO);
   }

   public static final class ComputationHolder {
      /**
       * Each holder class delays building its scheduler until the class is first touched, which in
       * the code shown happens only from the matching supplier's call().
       */
      public static final Scheduler INSTANCE = new ComputationPoolScheduler();
   }

   public static final class ComputationSupplier implements Callable<Scheduler> {
      @Override
      public Scheduler call() throws Exception {
         return ComputationHolder.INSTANCE;
      }
   }

   public static final class IoHolder {
      public static final Scheduler INSTANCE = new IoPoolScheduler();
   }

   public static final class IoSupplier implements Callable<Scheduler> {
      @Override
      public Scheduler call() throws Exception {
         return IoHolder.INSTANCE;
      }
   }

   public static final class NewThreadHolder {
      public static final Scheduler INSTANCE = new NewThreadWorkerScheduler();
   }

   public static final class NewThreadSupplier implements Callable<Scheduler> {
      @Override
      public Scheduler call() throws Exception {
         return NewThreadHolder.INSTANCE;
      }
   }

   public static final class SingleHolder {
      public static final Scheduler INSTANCE = new SingleThreadScheduler();
   }

   public static final class SingleSupplier implements Callable<Scheduler> {
      @Override
      public Scheduler call() throws Exception {
         return SingleHolder.INSTANCE;
      }
   }
}
