/*
 * Shrinks the text size after every layout so the whole text fits on one line of the view's
 * current width. onLayout calls fitTextSize, which measures the text with a scratch Paint at the
 * current size and lowers it one pixel at a time, stopping at a 10px floor.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AdjustFontSizeTextView extends AppCompatTextView {

    public AdjustFontSizeTextView(Context context) {
        super(context);
    }

    public AdjustFontSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void fitTextSize() {
        Paint paint = new Paint();
        int availableWidth = getWidth();
        float currentSizeValue = getTextSize();
        paint.setTextSize(currentSizeValue);

        float w1 = paint.measureText(getText().toString());
        while(availableWidth < w1) {
            // The 10px floor ends the loop even if the text still overflows: at 12px the sizes
            // tried are 12, 11, 10, and the size stays 10 even when the text is still too wide.
            if (10f >= currentSizeValue) { // 最小サイズ
                currentSizeValue = 10f;
                break;
            }

            currentSizeValue--;
            paint.setTextSize(currentSizeValue);
            w1 = paint.measureText(getText().toString());

        }
        // 単位: px
        setTextSize(0, currentSizeValue);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitTextSize();
    }
}
