/*
 * ViewPager that takes the measured height of its tallest child, so it can sit inside scrolling
 * content.
 */
package jp.co.galrevik.vmapp.ui.challenge.viwpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * スクロールビューの中に置くチームチャレンジのページャー。高さは子ページのうち最も高いものに合わせる
 * （ViewPager 自体は wrap_content を扱わないため）。
 */
public class TeamChallengeViewPager extends ViewPager {

    public TeamChallengeViewPager(Context context) {
        super(context);
    }

    public TeamChallengeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the real width spec but an unbounded height, which gives
            // its natural height; for example, pages of 300 and 420 px give 420.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the incoming height spec is passed on
        // unchanged.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
