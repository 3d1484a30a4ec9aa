/*
 * Layout that derives its width from the height it is given, keeping a fixed portrait proportion.
 */
package jp.co.galrevik.vmapp.ui.stamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class TicketLayout extends RelativeLayout {

    public TicketLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 幅を高さから決める
     */
        @Override
        public void onMeasure(final int widthSpec, final int heightSpec) {
            //幅を高さの67.5％にする
            int widthSize = (int) (View.MeasureSpec.getSize(heightSpec) * 0.675);
            // Example: a height spec of 400 px yields a width of 270 px (400 × 0.675). Fractions
            // are truncated, and the height's measure mode is reused for the width.
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.getMode(heightSpec)),heightSpec);
        }
}
