/*
 * Read-only indexed text that also reports whitespace and a width for each position.
 */
package unnamed;

public interface IndexedText {
    int length();

    char charAt(int index);

    boolean isWhitespaceAt(int index);

    int getCharWidth(int index);

    CharSequence subSequence(int start, int end);
}
