/*
 * Formats a long with comma thousands separators using the Japanese locale, regardless of the
 * device locale.
 */
package unnamed;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 数値を 3 桁区切りの文字列にする（12345 → "12,345"）。
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(long value) {
        return NumberFormat.getNumberInstance(Locale.JAPAN).format(value);
    }
}
