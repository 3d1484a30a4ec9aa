/*
 * Static helpers for empty checks, whitespace trimming, substring search, substrings over an
 * inclusive range, and left padding.
 */
package unnamed;

import kotlin.ranges.IntRange;

/**
 * 文字列の小さな補助。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** null または空文字のとき true。 */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** 前後の空白（Character.isWhitespace）を除く。 */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        // Both loops stop when start meets end, so text made only of whitespace gives an empty
        // sequence.
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    /** text が keyword を含むとき true。 */
    public static boolean contains(CharSequence text, CharSequence keyword, boolean ignoreCase) {
        if (ignoreCase) {
            // Both sides are lower-cased with the default locale before the search.
            return text.toString().toLowerCase().contains(keyword.toString().toLowerCase());
        }
        return text.toString().contains(keyword);
    }

    /** range の先頭から末尾まで（末尾を含む）の部分文字列。 */
    public static String substring(String text, IntRange range) {
        // IntRange is inclusive, so 2..4 on "abcdef" becomes substring(2, 5) = "cde".
        return text.substring(range.getFirst(), range.getLast() + 1);
    }

    /** 長さが length になるまで先頭を padChar で埋める。 */
    public static String padStart(String text, int length, char padChar) {
        StringBuilder builder = new StringBuilder();
        // Adds length − text.length() pad characters, or none if the text is already long enough;
        // padStart("7", 3, '0') gives "007", and text is never cut.
        for (int i = text.length(); i < length; i++) {
            builder.append(padChar);
        }
        return builder.append(text).toString();
    }
}
