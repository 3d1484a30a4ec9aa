/*
 * Hosts a page-swiping slideshow made of a ViewPager whose adapter is supplied later, left and
 * right buttons, a page indicator and a page-scroller view. The three-argument constructor runs
 * init, which inflates the layout, wires a page-change listener that keeps the buttons and
 * indicator in step with the page, and installs a touch listener on the pager. A tap without a
 * drag moves one page back or forward depending on which side of the pager was touched, while
 * drags are left to the pager. bindAdapter must run before paging, because onPageSelected reads
 * the adapter's count.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.tutorial.ConfigurableScrollDurationViewPager;
import jp.co.galrevik.vmapp.ui.tutorial.IndicatorLayout;

import unnamed.Logger2;
import unnamed.AnimationUtil;
public class VmSlideView extends FrameLayout {

    public String tag = VmSlideView.class.getSimpleName();
    public FragmentPagerAdapter adapter;
    public View pageScroller;
    public View leftButton;
    public View rightButton;
    public IndicatorLayout indicatorLayout;
    public ConfigurableScrollDurationViewPager pager;

    public int pagerId;
    public int layoutRes;

    public VmSlideView(@NonNull Context context) {
        super(context);
    }

    public VmSlideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VmSlideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Touch state shared between events: the pointer being followed (-1 when none), the down
     * position relative to the pager, and whether movement has passed the tap limit.
     */
    public int activePointerId = -1;
    public int downX = 0;
    public int downY = 0;
    public boolean dragging = false;
    public final int[] screenLocation = new int[2];
    /**
     * The share of the pager width treated as the left side; at 0.5 with a width of 1080, releases
     * at x up to 540 go back a page.
     */
    public float edgeRatio = 0.5f;

    public View.OnTouchListener touchListener = new OnTouchListener() {

        /**
         * タップ位置に応じてページを切り替え、ドラッグ中はViewPagerに処理を任せる
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int pointerId = event.getPointerId(0);
            v.getLocationOnScreen(screenLocation);
            // Raw screen positions minus the view's screen location give coordinates relative to
            // the pager.
            int x = (int) (event.getRawX() - screenLocation[0]);
            int y = (int) (event.getRawY() - screenLocation[1]);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    dragging = false;
                    pageScroller.setVisibility(View.GONE);
                    activePointerId = pointerId;
                    // Returning false lets the pager receive the event as well, so it can start
                    // its own drag handling.
                    return false;
                case MotionEvent.ACTION_POINTER_DOWN:
                    activePointerId = event.getPointerId(event.getActionIndex());
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // When the active pointer is missing from this event, it is reset and the move
                    // is consumed.
                    if (event.findPointerIndex(activePointerId) == -1) {
                        //NOTE: アクティブでないpointerIdが来た
                        clearActivePointer();
                        return true;
                    }
                    if (dragging) return false;
                    // Only the move that first leaves the slop returns true; later moves return
                    // false at the check above, so the pager scrolls.
                    dragging = !isWithinTapSlop(x, y, downX, downY);
                    return dragging;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // Up, cancel and outside all end in navigateOnRelease, which turns a page only
                    // when no drag was detected.
                    return VmSlideView.this.navigateOnRelease(v, x);
                case MotionEvent.ACTION_POINTER_UP:
                    //離れた指がアクティブな指なら別の指をアクティブにする
                    final int pointerIndex = MotionEventCompat.getActionIndex(event);
                    final int upPointerId = event.getPointerId(pointerIndex);
                    if (upPointerId == activePointerId) {
                        // Falls back to index 1 when the pointer at index 0 lifted, otherwise to
                        // index 0.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    return false;
            }
            return true;
        }
    };
    public void init(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(layoutRes, this);
        pageScroller = findViewById(R.id.page_scroller);
        leftButton = findViewById(R.id.btn_left);
        leftButton.setVisibility(GONE);
        rightButton = findViewById(R.id.btn_right);

        pager = (ConfigurableScrollDurationViewPager) findViewById(pagerId);
        // Page changes animate over 580 ms, and the view stays hidden until bindAdapter shows it.
        pager.setScrollDuration(580);
        setVisibility(GONE);

        indicatorLayout = findViewById(R.id.indicator_layout);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger2.debug("onPageSelected. Position: " + position);

                // With a single page, position 0 takes this first branch, so only the right button
                // shows.
                if (position == 0) {
                    leftButton.setVisibility(GONE);
                    rightButton.setVisibility(VISIBLE);
                } else if (position == adapter.getCount() - 1) {
                    leftButton.setVisibility(VISIBLE);
                    rightButton.setVisibility(GONE);

                } else {
                    leftButton.setVisibility(VISIBLE);
                    rightButton.setVisibility(VISIBLE);
                }
                indicatorLayout.setCurrentIndicatorForWhiteBlackground(position);
            }

            @Override
            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
                Logger2.debug("onPageScrolled. Position: " + position);
                //指でスワイプされていないときか、画面遷移直後のタイミングでpageScrollerを表示させる
                if (positionOffset == 1.0f || positionOffset == 0.0f) {
                    pageScroller.setVisibility(View.VISIBLE);
                } else {
                    pageScroller.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if(touchListener != null) {
            pager.setOnTouchListener(touchListener);
        }
    }


    /**
     * タッチ開始位置からの移動量がpagerの高さの1%以内かを判定する
     * @param downX 画面タッチ開始時のX座標
     * @param downY 画面タッチ開始時のY座標
     */
    public boolean isWithinTapSlop(int x, int y, int downX, int downY) {
        // Squared distances are compared, so no square root is needed: with a 1200 px pager the
        // limit is 12 px, so a move of (8, 8) gives 128 ≤ 144 and counts as a tap, while (9, 8)
        // gives 145 and counts as a drag.
        float tapThreshold = pager.getMeasuredHeight() * 0.01f;
        return (x - downX) * (x - downX)
                + (y - downY) * (y - downY)
                <= tapThreshold * tapThreshold;
    }

    /**
     * 指が離れたx座標が画面左半分か右半分かをチェックし、画面移動をする
     */
    public final boolean navigateOnRelease(View v, int x) {
        // The scroller and pointer are reset before the drag check, so a release after a drag
        // restores them too.
        pageScroller.setVisibility(View.VISIBLE);
        clearActivePointer();
        if (dragging) {
            return false;
        }
        if (isInLeftHalf(v, x)) {
            int p = pager.getCurrentItem();
            // ViewPager clamps an index below 0 or past the last page, so a tap at either end
            // leaves the page unchanged.
            pager.setCurrentItem(p - 1);
        } else {
            int p = pager.getCurrentItem();
            pager.setCurrentItem(p + 1);
        }
        return true;
    }

    /**
     * The parameter holds the view-relative x from the touch listener, compared against edgeRatio
     * times the measured width.
     */
    public final boolean isInLeftHalf(View view, int rawX) {
        return rawX <= view.getMeasuredWidth() * edgeRatio;
    }
    public final void clearActivePointer() {
        activePointerId = -1;
    }

    /**
     * The first call fades the view in over 500 ms; every call resets the indicator, scroller and
     * buttons to the page 0 state.
     */
    public void bindAdapter(FragmentPagerAdapter factory){
        if(this.getVisibility() == View.GONE){
            setVisibility(View.VISIBLE);
            AnimationUtil.showAnimator(this,500).start();
        }

        this.adapter = factory;
        pager.setAdapter(factory);
        // Keeps two pages alive on each side of the current one.
        pager.setOffscreenPageLimit(2);
        indicatorLayout.setIndicatorCount(this.adapter.getCount());
        indicatorLayout.setCurrentIndicatorForWhiteBlackground(0);
        pageScroller.setVisibility(View.VISIBLE);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(VISIBLE);
    }

    /**
     * Replaces the indicator found in init; the page listener reads this field on each change, so
     * the new indicator is updated from then on.
     */
    public void setIndicatorLayout(IndicatorLayout indicatorLayout) {
        this.indicatorLayout = indicatorLayout;
    }
}
