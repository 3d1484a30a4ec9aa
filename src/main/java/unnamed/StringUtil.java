/*
 * Helpers that treat null and empty strings alike and format doubles to four significant digits.
 * SINK is always a NoOpSink, which adds no methods of its own.
 */
package unnamed;

import java.util.Locale;
import java.util.logging.Logger;

public final class StringUtil {
    public static final Logger LOGGER = Logger.getLogger(StringUtil.class.getName());
    public static final Logger3 SINK = createSink();

    public static final class NoOpSink implements Logger3 {
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static String nullIfEmpty(String str) {
        return isNullOrEmpty(str) ? null : str;
    }

    public static String formatSignificant(double value) {
        // Locale.ROOT keeps a dot as the decimal point; for example, 3.14159 becomes "3.142".
        return String.format(Locale.ROOT, "%.4g", value);
    }

    public static Logger3 createSink() {
        return new NoOpSink();
    }
}
