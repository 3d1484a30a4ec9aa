/*
 * Shrinks the text size after every layout until the text fits a width budget. Text containing
 * line breaks is budgeted by its widest line against the view width. Text without line breaks is
 * budgeted against the view width times maxLines, as if it wrapped across all allowed lines. The
 * size drops 1px per step with no minimum and is applied in pixels.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FontFitTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void fitTextSize() {
        Paint paint = new Paint();
        String text = getText().toString();
        // split drops trailing empty strings, so "abc\n" yields a single element and takes the
        // single-line branch.
        String[] texts = text.split("\n");

        int lineCount = getMaxLines();
        float currentSizeValue = getTextSize();
        paint.setTextSize(currentSizeValue);

        int availableWidth; // 複数行に対応させる
        float w1;
        if (texts.length > 1) {

            availableWidth = getWidth();
            String max = texts[0];
            // Keeps the wider of the current widest line and each later line. For example, lines
            // of 80, 120 and 100px leave the 120px line as the one that is shrunk.
            for (int i = 1; i < texts.length; i++) {
                w1 = paint.measureText(max);
                float w2 = paint.measureText(texts[i]);
                if (w1 < w2) {
                    max = texts[i];
                }
            }
            text = max;
            w1 = paint.measureText(max);
        } else {
            // The product is computed as a long and clamped, because unlimited maxLines is
            // Integer.MAX_VALUE. For example, width 300 with maxLines 2 gives 600, while unlimited
            // lines give a budget so large the text never shrinks.
            availableWidth = (int) Math.min((long) getWidth() * lineCount, Integer.MAX_VALUE);
            w1 = paint.measureText(text);
        }

        // Shrinks in 1px steps until the text fits the budget.
        while (availableWidth < w1) {
            // Unlike AdjustFontSizeTextView there is no floor here; the loop ends only once the
            // measured width fits.
            currentSizeValue--;
            paint.setTextSize(currentSizeValue);
            w1 = paint.measureText(text);

        }

        // 単位: px
        setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSizeValue);

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTextSize();
    }
}
