package unnamed;

import java.util.concurrent.Executor;

/**
 * Executor that runs each command at once on the calling thread, so any exception reaches the
 * caller directly.
 */
public final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    @Override // java.util.concurrent.Executor
    public void execute(Runnable command) {
        command.run();
    }
}
