/*
 * Supplies wall-clock time in epoch milliseconds as a datatransport Clock.
 */
package unnamed;

import com.google.android.datatransport.runtime.time.Clock;

public class SystemTimeProvider implements Clock {
  @Override
  public long getTime() {
    return System.currentTimeMillis();
  }
}
