/*
 * Text view that uses the Oswald font only when its whole text is ASCII letters and digits, and
 * the default typeface otherwise; it decides again on every setText.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zaltador.cokeon.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OswaldTextView extends AppCompatTextView {
    public OswaldTextView(Context context) {
        super(context);
        init();
    }

    public OswaldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OswaldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Initialize the typeface.
     */
    private void init() {
        // In the layout editor the font is not loaded, and the default typeface stays.
        if (!isInEditMode()) {
            // テキストのタイプフェイスをアプリのフォントにセット
            setTypeface(ResourcesCompat.getFont(getContext(), R.font.oswald_regular));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Null or empty text leaves the previous typeface in place.
        if (text == null || text.length() == 0) return;

        // 半角英数字のパターンを指定
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]+$");
        // 表示テキストが半角英数字か否かを判定
        Matcher matcher = pattern.matcher(text);
        // With the ^ and $ anchors, find matches only the whole text; "ABC123" gets Oswald, but
        // "12:30" falls back to DEFAULT because of the colon.
        boolean match = matcher.find();
        if (match) {
            // 英数字のみOSワルドに設定する
            setTypeface(ResourcesCompat.getFont(getContext(), R.font.oswald_regular));
        } else {
            // それ以外は標準フォントを設定
            setTypeface(Typeface.DEFAULT);
        }
    }
}
