/*
 * Executor that runs tasks on the calling thread, one at a time. When execute is called while a
 * task is already running, the new task is queued instead of run. The queue is drained in FIFO
 * order after the current task ends. Exceptions from any task are logged at SEVERE and swallowed,
 * so one failing task does not stop the rest.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.google.common.base.Preconditions;

public class SerializingExecutor implements Executor {
    public static final Logger logger = Logger.getLogger(SerializingExecutor.class.getName());
    public boolean running;
    public ArrayDeque<Runnable> queue;

    public final void drainQueue() {
        while (true) {
            // The loop keeps polling until the queue is empty, so tasks enqueued by tasks in this
            // drain also run before it returns.
            Runnable runnable = queue.poll();

            if (runnable == null) {
                return;
            }

            try {
                runnable.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception while executing runnable " + runnable, e);
            }
        }
    }

    public final void enqueue(Runnable runnable) {
        if (queue == null) {
            // The queue is created lazily on the first nested submission.
            queue = new ArrayDeque<Runnable>(4);
        }
        queue.add(runnable);
    }

    @Override public void execute(Runnable runnable) {
        Preconditions.checkNotNull(runnable, "'task' must not be null.");
        if (!running) {
            running = true;
            try {
                runnable.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception while executing runnable " + runnable, e);
            } finally {
                // running stays true while the queue is drained, so nested execute calls enqueue
                // instead of running immediately. The flag is cleared only after the queue is
                // empty.
                if (queue != null) {
                    drainQueue();
                }
                running = false;
            }
        } else {
            enqueue(runnable);
        }
    }
}
