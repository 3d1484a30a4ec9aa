/*
 * Builds an ExecutorService from a thread factory and an ExecutorConfig supplied by the caller.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
  ExecutorService newExecutor(ThreadFactory threadFactory, ExecutorConfig executorConfig);
}
