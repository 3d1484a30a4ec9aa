/*
 * Draws a left or right compound drawable centered together with its text, by shifting the canvas
 * horizontally before TextView draws.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CenterTextAndImageView extends AppCompatTextView {

    public CenterTextAndImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CenterTextAndImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterTextAndImageView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float textWidth;
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            Drawable drawableRight = drawables[2];

            // When both drawables are set, only the left one's width enters the total.
            if (drawableLeft != null || drawableRight != null) {
                textWidth = this.getPaint().measureText(this.getText().toString());
                int drawableWidth = 0;
                if (drawableLeft != null) {
                    drawableWidth = drawableLeft.getIntrinsicWidth();
                } else if (drawableRight != null) {
                    drawableWidth = drawableRight.getIntrinsicWidth();
                }
                float bodyWidth = textWidth + drawableWidth;
                // Shifts by half the free space. For example, with width 300, padding 10 on each
                // side, text 100 and drawable 40, the shift is (300 - 20 - 140) / 2 = 70px to the
                // right.
                canvas.translate((this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
