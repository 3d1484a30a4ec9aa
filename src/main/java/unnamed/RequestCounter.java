/*
 * Counts successful and failed requests in atomic counters, so increments from several threads are
 * not lost. Failures can be reset to zero while successes keep accumulating.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * リクエストの成功失敗を記録する
 */
public final class RequestCounter {

  public final AtomicInteger successCount;
  public final AtomicInteger failureCount;

  public RequestCounter() {
    this.successCount = new AtomicInteger();
    this.failureCount = new AtomicInteger();
  }

  public void recordFailure() {
    failureCount.getAndIncrement();
  }

  public void recordSuccess() {
    successCount.getAndIncrement();
  }

  public void resetFailures() {
    failureCount.set(0);
  }
}
