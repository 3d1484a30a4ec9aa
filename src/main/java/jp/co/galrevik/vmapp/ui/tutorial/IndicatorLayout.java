/*
 * Shows a horizontal row of dot images that marks which position of a paged view is current.
 * setIndicatorCount rebuilds the children and stores their number in indicatorCount. The two
 * setCurrentIndicator methods then walk those children by index and swap dot images, so the count
 * must be set before any position can be shown.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

public class IndicatorLayout extends LinearLayout {
    /**
     * Number of dots last built by setIndicatorCount. Both selection methods loop up to it and
     * cast child i to ImageView, so children added any other way break that loop.
     */
    public int indicatorCount = 0;


    public IndicatorLayout(@NonNull Context context) {
        this(context, null);
    }

    public IndicatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setCurrentIndicator(final int position) {
        // Out-of-range positions are ignored: with 3 dots, a position of 3 or -1 leaves every dot
        // unchanged.
        if (position < 0 || position >= indicatorCount)
            return;

        for (int i = 0; i < indicatorCount; i++) {
            ImageView indicator = (ImageView) getChildAt(i);

            if (i == position) {
                indicator.setImageResource(R.mipmap.dot_grey);
                // The current dot drops any filter so its grey image shows as is, while every
                // other dot gets the lightGray tint.
                indicator.clearColorFilter();
            } else {
                indicator.setImageResource(R.mipmap.dot_white);
                indicator.setColorFilter(getContext().getColor(R.color.lightGray));
            }
        }
    }

    /**
     * Unlike setCurrentIndicator, this only swaps images and leaves each dot's color filter as it
     * was.
     */
    public void setCurrentIndicatorForWhiteBlackground(int position){
        if (position < 0 || position >= indicatorCount)
            return;

        for (int i = 0; i < indicatorCount; i++) {
            ImageView indicator = (ImageView) getChildAt(i);

            if (i == position) {
                indicator.setImageResource(R.mipmap.dot_grey);
            } else {
                indicator.setImageResource(R.mipmap.dot_white);
            }
        }
    }

    public void setIndicatorCount(final int count) {
        // Clearing first keeps repeated calls from stacking dots; a count of 0 or less leaves the
        // row empty.
        removeAllViews();
        indicatorCount = count;

        final Context context = getContext();
        final int margin = getResources().getDimensionPixelSize(R.dimen.indicator_margin);


        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setImageResource(R.mipmap.dot_white);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin goes on both sides, so two neighbouring dots sit 2 × margin apart; every
            // dot starts white and no dot is current until a setCurrentIndicator call.
            params.setMargins(margin, 0, margin, 0);

            indicator.setLayoutParams(params);
            addView(indicator);
        }

        requestLayout();
    }
}
