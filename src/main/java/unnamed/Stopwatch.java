package unnamed;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MICROSECONDS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.NANOSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import java.util.concurrent.TimeUnit;
import com.google.common.base.Preconditions;

public final class Stopwatch {
  public final TimeSource clock;
  public boolean running;
  public long startTime;
  public long accumulated;

  /** Returns a new {@code Stopwatch}. */
  public static Stopwatch create() {
    return new Stopwatch();
  }

  public Stopwatch() {
    clock = TimeSource.system();
  }

  /**
   * Returns the elapsed time in nanoseconds.
   */
  public final long elapsedNanos() {
    // While running, the time since the last start is added to the accumulated total.
    return running ? clock.read() - startTime + accumulated : accumulated;
  }

  /**
   * Returns the elapsed time measured by this stopwatch, in the specified time units, rounded down
   * to the nearest whole unit.
   */
  public long elapsed(TimeUnit desiredUnit) {
    // TimeUnit.convert truncates, so 1,999,999 ns gives 1 ms.
    return desiredUnit.convert(elapsedNanos(), NANOSECONDS);
  }

  /** Clears this stopwatch and returns it for method chaining. */
  public Stopwatch reset() {
    accumulated = 0;
    running = false;
    return this;
  }

  /**
   * Starts the stopwatch, recording the time at which elapsed time will be measured from.
   *
   * @return this {@code Stopwatch} instance
   */
  public Stopwatch start() {
    // Calling start twice without a reset in between fails this check.
    Preconditions.checkState(!running, "This stopwatch is already running.");
    running = true;
    startTime = clock.read();
    return this;
  }

  @Override
  public String toString() {
    long nanos = elapsedNanos();

    TimeUnit unit = bestUnit(nanos);
    // For example, 1,500,000,000 ns picks SECONDS and divides by 1,000,000,000, giving 1.5.
    double value = (double) nanos / NANOSECONDS.convert(1, unit);

    return StringUtil.formatSignificant(value)
        + " "
        + abbreviate(unit);
  }

  /**
   * Picks the largest unit that holds at least one whole unit. 59,999,999,999 ns gives SECONDS,
   * and zero or negative values give NANOSECONDS.
   */
  public static TimeUnit bestUnit(long nanos) {
    if (DAYS.convert(nanos, NANOSECONDS) > 0) {
      return DAYS;
    }
    if (HOURS.convert(nanos, NANOSECONDS) > 0) {
      return HOURS;
    }
    if (MINUTES.convert(nanos, NANOSECONDS) > 0) {
      return MINUTES;
    }
    if (SECONDS.convert(nanos, NANOSECONDS) > 0) {
      return SECONDS;
    }
    if (MILLISECONDS.convert(nanos, NANOSECONDS) > 0) {
      return MILLISECONDS;
    }
    if (MICROSECONDS.convert(nanos, NANOSECONDS) > 0) {
      return MICROSECONDS;
    }
    return NANOSECONDS;
  }

  public static String abbreviate(TimeUnit unit) {
    switch (unit) {
      case NANOSECONDS:
        return "ns";
      case MICROSECONDS:
        return "μs";
      case MILLISECONDS:
        return "ms";
      case SECONDS:
        return "s";
      case MINUTES:
        return "min";
      case HOURS:
        return "h";
      case DAYS:
        return "d";
    }
    // Unreachable for the seven TimeUnit constants. It is required because the switch has no
    // default.
    throw new AssertionError();
  }
}
