/*
 * A TextView whose text scrolls as a marquee without holding focus: after inflation it is forced
 * to one line with marquee ellipsizing, and isFocused reports true when it is called from the
 * marquee start or tick code.
 */
package jp.co.galrevik.vmapp.ui.music.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * マーキー対応のTextView
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MarqueeTextView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The marquee only starts on single-line text ellipsized with MARQUEE, so both are set after
     * inflation, overriding any layout attributes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 設定しないとMarqueeが流れない
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override
    public boolean isFocused() {
        // Inspects the stack frame at depth 3; when that caller is startMarquee or tick, the view
        // claims focus so the marquee keeps running, and every other caller gets the real focus
        // state.
        StackTraceElement s = Thread.currentThread().getStackTrace()[3]; // 3でtickがとれる
        if (s.getMethodName().equals("startMarquee") || s.getMethodName().equals("tick")) {
            return true;
        } else {
            return super.isFocused();
        }
    }
}
