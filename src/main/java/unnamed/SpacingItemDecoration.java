/*
 * Sets item margins in getItemOffsets: the first item's left and the last item's right get
 * horizontalOffset, and every other edge gets DpUtil.dpToPx(-20), so adjacent items overlap by two
 * such margins.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration{
    public int horizontalOffset;
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Computed on first use, for example a screen width of 1080 with dpToPx(330) at 990 gives
        // (1080 - 990) / 2 = 45.
        if(horizontalOffset==0) horizontalOffset = (DpUtil.getScreenSize(view.getContext()).x - (int) DpUtil.dpToPx(330))/2;
        int position = parent.getChildAdapterPosition(view);
        int size = parent.getAdapter().getItemCount()-1;
        int left = position == 0 ? horizontalOffset : (int) DpUtil.dpToPx(-20);
                int right = position == size ? horizontalOffset : (int) DpUtil.dpToPx(-20);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        params.setMargins(left, 0, right, 0);
        view.setLayoutParams(params);
        super.getItemOffsets(outRect, view, parent, state);
    }
}
