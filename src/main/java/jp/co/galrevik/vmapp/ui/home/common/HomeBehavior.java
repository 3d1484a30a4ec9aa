/*
 * AppBarLayout behavior for the home screen. It reports large vertical movements to a tab listener
 * and stops nested scrolls from moving the bar during a fling. Intercepted touches compare each
 * move or up position with the down position, and nested pre-scrolls use their own dy. Either one
 * calls onTabSelected2 when the distance exceeds THRESHOLD. A fling seen in onNestedPreScroll sets
 * isFlinging, the next intercepted touch copies it into shouldBlockNestedScroll, and
 * onStopNestedScroll clears both. Each new nested scroll first stops any fling the base behavior
 * is running, by reflection.
 */
package jp.co.galrevik.vmapp.ui.home.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.reflect.Field;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.home.HomeFragment;

import unnamed.Logger2;

public class HomeBehavior extends AppBarLayout.Behavior {
    /**
     * Value of the non-touch nested scroll type that the framework passes for fling steps.
     */
    private static final int TYPE_FLING = 1;
    private float downY = 0f;
    /**
     * Half the device's scaled overfling distance, read once per instance from the app context.
     */
    private final int THRESHOLD = ViewConfiguration.get(VmApp.getAppContext()).getScaledOverflingDistance()/2;
    private HomeFragment.TabScrollListener mOnOffsetChangedListener;

    /**
     * shouldBlockNestedScroll changes only when a touch is intercepted or a nested scroll stops. A
     * fling that begins after the last intercepted touch doesn't block until the next one.
     */
    private boolean shouldBlockNestedScroll, isFlinging;

    public HomeBehavior() {
    }
    public HomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // タッチダウン
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE: // タッチムーブ
            case MotionEvent.ACTION_UP: // タッチアップ
                // Positive dy means the finger moved up. Example: down at 500 and a move to 420
                // gives 80, which is reported only if it exceeds THRESHOLD. Every move and the up
                // event can each report.
                int dy = (int)(downY - y);
                Logger2.log("onInterceptTouchEvent, dy=" + dy + ", THRESHOLD=" + THRESHOLD);
                if (Math.abs(dy) > THRESHOLD) {
                    if(mOnOffsetChangedListener != null){
                        mOnOffsetChangedListener.onTabSelected2(dy);
                    }

                }

                break;
        }
        // Runs for every action, DOWN included, before the base behavior sees the event.
        shouldBlockNestedScroll = isFlinging;
        return super.onInterceptTouchEvent(parent,child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        Logger2.log("onNestedPreScroll, dy=" + dy);
        // Here dy is a single scroll step, not the total since touch down, so only large single
        // steps are reported.
        if (Math.abs(dy) > THRESHOLD) {
            if(mOnOffsetChangedListener != null){
                mOnOffsetChangedListener.onTabSelected2(dy);
            }

        }
        if (type == TYPE_FLING) {
            isFlinging = true;
        }
         // When blocked, consumed is left untouched, so the scrolling child keeps the whole delta.
         if (!shouldBlockNestedScroll) {
             super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
         }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
         if (!shouldBlockNestedScroll) {
             super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
         }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Runs before the base class accepts the scroll, so a new drag cancels a fling that is
        // still moving the bar.
        stopAppbarLayoutFling(child);
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        // Reset after super, so the next gesture starts unblocked.
        isFlinging = false;
        shouldBlockNestedScroll = false;
    }

    // AppBarLayout の fling をリフレクションで止める
    private void stopAppbarLayoutFling(AppBarLayout abl) {
        try {

            // Looks two levels above AppBarLayout.Behavior, the class that declares the fling
            // fields, so subclassing HomeBehavior does not shift this lookup.
            Class clazz = AppBarLayout.Behavior.class.getSuperclass().getSuperclass();
            // These names must match the private fields of the library class. If they don't, the
            // NoSuchFieldException is caught and the fling is left running.
            final Field mFlingRunnable = clazz.getDeclaredField("flingRunnable");
            final Field mScroller = clazz.getDeclaredField("scroller");
            mFlingRunnable.setAccessible(true);
            mScroller.setAccessible(true);
            Runnable runnable = (Runnable) mFlingRunnable.get(this);
            OverScroller overScroller = (OverScroller)mScroller.get(this);
            if (null != runnable ) {
                abl.removeCallbacks(runnable);
                mFlingRunnable.set(this, null);
            }
            if (null != overScroller && !overScroller.isFinished() ) {
                overScroller.abortAnimation();
            }
        } catch (NoSuchFieldException e) {
               e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Optional: with no listener set, threshold crossings are ignored.
     */
    public void setOnOffsetChangedListener(HomeFragment.TabScrollListener listener){
        this.mOnOffsetChangedListener = listener;
    }
}
