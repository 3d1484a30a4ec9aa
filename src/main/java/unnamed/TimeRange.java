/*
 * Holds a start and an end time; nothing here checks their order.
 */
package unnamed;

public abstract class TimeRange {
    public long startTime;
    public long endTime;
}
