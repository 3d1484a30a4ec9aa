/*
 * Shows text in the Oswald font from assets when the text is only ASCII letters and digits, and in
 * the default typeface otherwise, while keeping the parent's size fitting. The constructors apply
 * Oswald up front, except in the layout editor preview.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontFitOswaldTextView extends FontFitTextView{
    public FontFitOswaldTextView(Context context) {
        super(context);
        init();
    }

    public FontFitOswaldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontFitOswaldTextView(Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            // Oswald
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf"));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null or empty text keeps whatever typeface is already set.
        if(text == null || text.length() == 0) return;
        // The anchors make find() match only when the entire text qualifies: "ABC123" gets Oswald,
        // while "12:30" or "12 3" get the default. Each match loads a new Typeface from assets.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]+$"); // 英数字のみの場合はOswaldを使う
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf"));
        } else {
            setTypeface(Typeface.DEFAULT);
        }
    }
}
