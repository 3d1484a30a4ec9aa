/*
 * GridView that measures all of its rows and writes the resulting height into its own layout
 * params.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * スクロールせず、全ての行が入る高さに広がるGridView（スクロールするページの中に置く用）
 */
public class NonScrollGridView extends GridView {

    public NonScrollGridView(Context context) {
        super(context);
    }

    public NonScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高さの上限を最大にして、全ての行を測る
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The size is MAX_VALUE shifted right by 2 because a MeasureSpec keeps its mode in the top
        // two bits, so the size has to fit in the remaining bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Needs layout params to be set already, as they are when the view is inflated into a
        // parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
