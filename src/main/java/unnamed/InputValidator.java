/*
 * Accepts a nickname only if it is non-null, not only whitespace, at most MAX_LENGTH UTF-16 chars
 * long, and free of control characters and surrogate halves.
 */
package unnamed;

/**
 * ニックネームの入力チェック。
 */
public final class InputValidator {

    /** ニックネームの最大文字数 */
    public static final int MAX_LENGTH = 10;

    private InputValidator() {
    }

    /**
     * 1〜10文字で、空白だけでなく、制御文字と絵文字（サロゲートペア）を含まない文字列を有効とします。
     */
    public static boolean isValid(String text) {
        // length() counts UTF-16 units, and trim() drops chars up to U+0020, so "   " fails.
        if (text == null || text.trim().isEmpty() || text.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any character above U+FFFF is stored as a surrogate pair and fails here, and "ab\n"
            // fails on the line feed.
            if (Character.isISOControl(c) || Character.isSurrogate(c)) {
                return false;
            }
        }
        return true;
    }
}
