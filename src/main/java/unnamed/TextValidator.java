package unnamed;

/**
 * 自販機のニックネームに使える文字か。Letters (kana and kanji included), digits, spaces and
 * punctuation are allowed; emoji and other characters outside the basic plane, and control
 * characters, are not.
 */
public final class TextValidator {

    private TextValidator() {
    }

    public static boolean isValid(String text) {
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint) || Character.isISOControl(codePoint)) {
                return false;
            }
            int type = Character.getType(codePoint);
            if (type == Character.SURROGATE || type == Character.PRIVATE_USE || type == Character.UNASSIGNED
                    || type == Character.OTHER_SYMBOL) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
