/*
 * Immutable dialog description holding a title, body text, an int code and two button labels. Its
 * copy methods build a new instance from given values or from this one's fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class DialogContent {
    public final String title;
    public final CharSequence body;
    public final int code;
    public final String leftButtonText;
    public final String rightButtonText;

    /**
     * The four reference arguments must be non-null, and Intrinsics rejects a null one before any
     * field is set; code may be any int.
     */
    public DialogContent(String title, CharSequence body, int code, String leftButtonText, String rightButtonText) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(leftButtonText, "leftButtonText");
        Intrinsics.checkNotNullParameter(rightButtonText, "rightButtonText");
        this.title = title;
        this.body = body;
        this.code = code;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
    }

    /**
     * Bits in mask pick which arguments are replaced by the original's fields: 1 title, 2 body, 4
     * code, 8 left button text, 16 right button text. For example, mask 5 keeps the original title
     * and code and uses the passed body and both button labels. A non-null marker throws
     * UnsupportedOperationException before any field is read.
     */
    public static DialogContent copy$default(DialogContent dialogContent, String title, CharSequence body, int code, String leftButtonText, String rightButtonText, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: copy");
        }
        if ((mask & 1) != 0) {
            title = dialogContent.title;
        }
        if ((mask & 2) != 0) {
            body = dialogContent.body;
        }
        if ((mask & 4) != 0) {
            code = dialogContent.code;
        }
        if ((mask & 8) != 0) {
            leftButtonText = dialogContent.leftButtonText;
        }
        if ((mask & 16) != 0) {
            rightButtonText = dialogContent.rightButtonText;
        }
        return dialogContent.copy(title, body, code, leftButtonText, rightButtonText);
    }

    /**
     * Runs the same four null checks as the constructor and always returns a new instance, never
     * this.
     */
    public DialogContent copy(String title, CharSequence body, int code, String leftButtonText, String rightButtonText) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(body, "body");
        Intrinsics.checkNotNullParameter(leftButtonText, "leftButtonText");
        Intrinsics.checkNotNullParameter(rightButtonText, "rightButtonText");
        return new DialogContent(title, body, code, leftButtonText, rightButtonText);
    }

    public final CharSequence getBody() {
        return this.body;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getLeftButtonText() {
        return this.leftButtonText;
    }

    public final String getRightButtonText() {
        return this.rightButtonText;
    }

    public final String getTitle() {
        return this.title;
    }
}
