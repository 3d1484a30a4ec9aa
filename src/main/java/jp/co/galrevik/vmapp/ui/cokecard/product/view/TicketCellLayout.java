/*
 * A frame cell derives its height from its measured width.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TicketCellLayout extends FrameLayout {

    public TicketCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 縦幅を横幅の1.833倍にする
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec reuses the width's mode. A width of 300 EXACTLY gives a height of 549
        // EXACTLY, because 549.9 is truncated.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        (int) (width * 1.833), MeasureSpec.getMode(widthMeasureSpec))
        );
    }
}
