package unnamed;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * 通信タスクを実行するExecutor。
 */
public final class ExecutorProvider {

    private ExecutorProvider() {
    }

    /**
     * Requests run in parallel on the shared AsyncTask pool, so one slow call does not hold back
     * the others.
     */
    public static Executor getExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
