package unnamed;

/**
 * Wall-clock milliseconds since the epoch; it jumps if the device clock is changed.
 */
public class SystemTimeProvider implements TimeSource {
  @Override
  public long getTime() {
    return System.currentTimeMillis();
  }
}
