package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Represents an execution facility for tasks that can be run immediately or
 * after a delay, managed by Workers that host such tasks.
 */
public abstract class Scheduler {

    /** The tolerance for a clock drift in nanoseconds, read in minutes from the "rx2.scheduler.drift-tolerance" property. */
    public static final long CLOCK_DRIFT_TOLERANCE_NANOSECONDS;
    static {
        // The property is read in minutes and converted to nanoseconds. With the default of 15,
        // the result is 900,000,000,000 ns. A missing or unparsable property falls back to 15.
        CLOCK_DRIFT_TOLERANCE_NANOSECONDS = TimeUnit.MINUTES.toNanos(
            Long.getLong("rx2.scheduler.drift-tolerance", 15));
    }

    /**
     * Retrieves or creates a new Scheduler.Worker.
     *
     * @return a Worker to schedule actions on
     */
    public abstract Worker createWorker();

    /**
     * Schedules the given task on a new Worker without delay.
     */
    public sz0 scheduleDirect(Runnable run) {
        // A zero delay means the task runs as soon as the new worker allows.
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /**
     * Schedules the given task on a new Worker after the given delay.
     * The Worker is disposed once the task has run.
     */
    public sz0 scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        // Every call gets its own worker. The ScheduledRunnable disposes it after the task, so a
        // worker is never shared between direct tasks.
        final Worker w = createWorker();

        // The wrapper runs the task returned by oy4.s, not the original run.
        final Runnable decoratedRun = oy4.s(run);

        ScheduledRunnable sr = new ScheduledRunnable(decoratedRun, w);

        // The handle from w.schedule is not returned. Disposing sr disposes the whole worker
        // instead.
        w.schedule(sr, delay, unit);

        return sr;
    }

    /**
     * An individual worker that runs scheduled actions.
     */
    public abstract static class Worker implements sz0 {

        /**
         * Returns the 'current time' of the Worker in the specified time unit,
         * based on {@link System#currentTimeMillis()}.
         *
         * @param unit the time unit to use for the returned time value
         * @return the 'current time' of the Worker
         */
        public long now(TimeUnit unit) {
            // This is wall-clock time with millisecond resolution. Coarser units truncate: 1,999
            // ms becomes 1 second.
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * Schedules an action for execution after the given delay.
         *
         * @param run the Runnable to schedule
         * @param delay time to wait before executing the action
         * @param unit the time unit of delay
         * @return a handle to cancel the action
         */
        public abstract sz0 schedule(Runnable run, long delay, TimeUnit unit);

        /**
         * Schedules an action on the Worker without delay.
         *
         * @param run the Runnable to schedule
         * @return a handle to cancel the action
         */
        public sz0 scheduleNow(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

    }

    /** 
     * Runnable wrapper that disposes its Worker once the task has run. When disposed
     * from the thread that is running the task, a thread worker is shut down instead.
     */
    public static final class ScheduledRunnable implements sz0, Runnable {

        public final Runnable delegate;
        public final Worker worker;

        
        /**
         * This holds the thread executing the delegate, and is null before and after run().
         * dispose() compares it against the calling thread.
         */
        public Thread runner;

        public ScheduledRunnable(Runnable delegate, Worker worker) {
            this.delegate = delegate;
            this.worker = worker;
        }
        
        @Override
        public void dispose() {
            // Only a dispose from the running thread on a w63 worker calls g() and returns early.
            // Every other case disposes the worker.
            if (runner == Thread.currentThread() && worker instanceof w63) {
                final w63 ww = (w63) worker;
                ww.g();
                return;
            }
            worker.dispose();
        }

        @Override
        public boolean e() {
            // The disposed state is the worker's own, so disposing the worker elsewhere also shows
            // here.
            return worker.e();
        }

        @Override
        public void run() {
            // This is set before the delegate runs, so a dispose from inside the task sees its own
            // thread.
            runner = Thread.currentThread();
            
            try {
                delegate.run();
            } finally {
                // The worker is disposed even if the delegate throws, and the exception still
                // propagates. runner is cleared only after dispose, so the same-thread path
                // applies.
                dispose();
                runner = null;
            }
        }
        
    }
}
