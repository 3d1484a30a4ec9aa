package unnamed;

/**
 * How a BaseBridgeApi sends its buffered logs: at most maxCount logs a request, a flush
 * flushIntervalMillis after a log arrives, and up to maxRetryCount retries of a failed request.
 */
public class ApiConfig {
    public int maxCount = 100;
    public long flushIntervalMillis = 2 * 60 * 1000;
    public int maxRetryCount = 5;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
