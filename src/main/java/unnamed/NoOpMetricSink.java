/*
 * Abstract LogBuffer base whose record method ignores its name and value.
 */
package unnamed;

public abstract class NoOpMetricSink implements LogBuffer {
    public void record(String name, long value) {
        // Intentionally blank
    }
}
