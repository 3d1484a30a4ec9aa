/*
 * Resolves only android:text from the attribute set, through the TextView's context, so index 0 of
 * the TypedArray is that attribute.
 */
package unnamed;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 部品（ui/component）のレイアウト XML に書かれた android:text を、部品の中の TextView に渡す。
 */
public final class ComponentAttributes {

    private ComponentAttributes() {
    }

    public static void applyAttributes(TextView textView, AttributeSet attrs) {
        TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            CharSequence text = typedArray.getText(0);
            // When the attribute is absent, the TextView keeps whatever text it already had.
            if (text != null) {
                textView.setText(text);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if setText throws.
            typedArray.recycle();
        }
    }
}
