/*
 * A ListView that measures itself tall enough to show every item instead of a scrolling viewport.
 * onMeasure passes an AT_MOST spec capped at View.MEASURED_SIZE_MASK to ListView, then stores the
 * resulting measured height in the view's own layout params.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public NonScrollListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so that all items are laid out without scrolling.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(
                View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec_custom);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Keeping the measured height in the layout params means the parent sees a fixed height
        // equal to the full content.
        params.height = getMeasuredHeight();
    }
}
