/*
 * Frame layout that shrinks slightly while pressed and fires its click listener when the press
 * ends inside its bounds. onTouchEvent tracks the gesture in pressed: a down scales the layout to
 * 0.975, and moving off the view drops the press and restores the scale. Lifting the finger
 * restores the scale and calls clickListener when that animation ends. setOnClickListener keeps
 * the listener in this class, and performClick and accessibility clicks also reach it. While the
 * layout is disabled, touches are intercepted from children and ignored.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Layout that scales down while it is touched.
 *
 * @see FrameLayout
 */

public class TouchScaleLayout extends FrameLayout {

    /**
     * True from ACTION_DOWN until the finger leaves the bounds or the gesture ends; only an
     * ACTION_UP that arrives while still pressed leads to a click.
     */
    public boolean pressed = false;
    /**
     * Reused buffer for getLocationOnScreen during ACTION_MOVE.
     */
    public final int[] screenLocation = new int[2];
    public OnClickListener clickListener;

    /**
     * @see FrameLayout#FrameLayout(Context)
     */
    public TouchScaleLayout(final @NonNull Context context) {
        this(context, null);
    }

    /**
     * @see FrameLayout#FrameLayout(Context, AttributeSet)
     */
    public TouchScaleLayout(final @NonNull Context context, final @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see FrameLayout#FrameLayout(Context, AttributeSet, int)
     */
    public TouchScaleLayout(final @NonNull Context context,
            final @Nullable AttributeSet attrs, final @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Execute performClick().
     *
     * @param view Current Layout
     */
    public final void onAnimatedClick(final View view) {
        // The view argument is ignored; the click runs through performClick.
        performClick();
    }

    /**
     * Execute scale animation.
     *
     * @param scale Ratio of AnimationX and AnimationY
     * @param duration Animation duration
     * @param endAction Action that will be executed on animation end
     */
    public final void animateScale(final float scale, final int duration, final OnClickListener endAction) {
        // The listener is set on the view's property animator, and endAction receives this layout
        // when the animation ends.
        animate().scaleX(scale).scaleY(scale).setDuration(duration).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {}

            @Override
            public void onAnimationEnd(final Animator animation) {
                if (endAction != null) {
                    endAction.onClick(TouchScaleLayout.this);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {}

            @Override
            public void onAnimationRepeat(final Animator animation) {}
        }).start();
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TouchScaleLayout.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TouchScaleLayout.class.getName());
        // ACTION_CLICK is added whatever isClickable() returns.
        info.setClickable(isClickable());
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // When disabled, every touch is intercepted, so children never receive it; when enabled,
        // children get first chance at each touch.
        return !isEnabled();
    }

    /**
     * Determine action.
     * This method is called when touched.
     * Execute onClick() when scale is complete and touching is completed.
     *
     * @see FrameLayout#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true claims the gesture, so the following move, up and cancel
                    // events arrive here.
                    animateScale(0.975F, 125, null);
                    pressed = true;
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (pressed) {
                        getLocationOnScreen(screenLocation);
                        final int left = screenLocation[0];
                        final int top = screenLocation[1];
                        final int width = getWidth();
                        final int height = getHeight();
                        // Raw coordinates are screen coordinates, matching getLocationOnScreen.
                        // Edges are inclusive: with left 100 and width 200, x values from 100 to
                        // 300 count as inside.
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        if (x >= left && x <= (left + width)
                                && y >= top && y <= (top + height)) {
                            return true;
                        }
                        // Once the finger is outside, the press is dropped for the rest of the
                        // gesture, so moving back in and lifting does not click.
                        pressed = false;
                        animateScale(1F, 125, null);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (pressed) {
                        // The click waits for the 125 ms restore animation to end and goes to
                        // clickListener directly, not through performClick.
                        animateScale(1F, 125, clickListener);
                        pressed = false;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (pressed) {
                        animateScale(1F, 125, null);
                        pressed = false;
                    }
                    break;

                default:
                    break;
            }
        }

        // Every event other than a down or an in-bounds move returns false, and so does any event
        // while the layout is disabled.
        return false;
    }

    /**
     * Execute onClick().
     *
     * @return Returns true when executing onClick()
     * @see FrameLayout#performClick()
     */
    @Override
    public boolean performClick() {
        // super still runs the framework's click handling, but View's own listener is never set
        // because setOnClickListener does not call super.
        super.performClick();
        if (null != clickListener) {
            clickListener.onClick(this);
        }

        // Always reports the click as handled, even when there is no listener.
        return true;
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener onClickListener) {
        // Does not call super, so View neither stores the listener nor makes the view clickable.
        clickListener = onClickListener;
    }
}
