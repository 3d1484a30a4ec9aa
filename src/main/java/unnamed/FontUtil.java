/*
 * Sets a TextView's typeface from a two-value style: BOLD applies the platform bold typeface, and
 * REGULAR loads the app's font resource. applyFont holds all the logic, and the five other public
 * methods only forward to it, so any of those names has the same effect.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zaltador.cokeon.R;

/**
 * TextView の書体を設定する。REGULAR はアプリの数字・日付用フォント（Oswald）、BOLD は標準の太字。
 */
public final class FontUtil {

    public enum FontStyle {
        REGULAR,
        BOLD
    }

    private FontUtil() {
    }

    public static void applyFont(TextView textView, FontStyle style) {
        // A null view does nothing, whichever entry point was called, because they all go through
        // here.
        if (textView == null) {
            return;
        }
        if (style == FontStyle.BOLD) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            return;
        }
        // For REGULAR in the layout editor preview, the method returns before loading the font and
        // leaves the current typeface.
        if (textView.isInEditMode()) {
            return;
        }
        Typeface typeface = ResourcesCompat.getFont(textView.getContext(), R.font.oswald_regular);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static void apply(TextView textView, FontStyle style) {
        applyFont(textView, style);
    }

    public static void setFont(TextView textView, FontStyle style) {
        applyFont(textView, style);
    }

    public static void setFontStyle(TextView textView, FontStyle style) {
        applyFont(textView, style);
    }

    public static void applyStyle(TextView textView, FontStyle style) {
        applyFont(textView, style);
    }

    public static void setStyle(TextView textView, FontStyle style) {
        applyFont(textView, style);
    }
}
