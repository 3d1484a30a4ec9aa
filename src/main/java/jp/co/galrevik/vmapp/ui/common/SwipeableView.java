package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.Logger2;

/**
 * <p>
 * Supporting View operated with swipe gesture.
 * </p>
 *
 */
public class SwipeableView extends View {

    public SwipeableView(Context context) {
        super(context);
    }

    public SwipeableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * GestureDetector operating this View.
     */
    public GestureDetector gestureDetector;

    /**
     * Set GestureDetector.
     */
    public void setGestureDetector(final GestureDetector gd) {
        gestureDetector = gd;
    }

    /**
     * Execute processing corresponding to the touched event.
     *
     * @see View#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Passes swipeFirst false, so the gesture detector is never used on this path. Callers
        // wanting swipes call handleTouch(event, true).
        return handleTouch(event, false);
    }

    /**
     * Handle touch event.
     */
    public boolean handleTouch(final MotionEvent event,
                                  final boolean swipeFirst) {
        Logger2.verbose("onTouchEvent() called. Event: " + event);
        if (swipeFirst) {
            // super sees the event only when the detector did not consume it.
            return handleGesture(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Handle swipe action.
     */
    public final boolean handleGesture(final MotionEvent event) {
        // Read once into a local, so the null check and the call use the same detector.
        final GestureDetector detector = gestureDetector;
        if (detector != null) {
            return detector.onTouchEvent(event);
        } else {
            Logger2.warning("onGesture: null detector");
            return false;
        }
    }

    /**
     * Set the swipe listener. The listener is not used.
     */
    public void setOnSwipeListener(final OnSwipeListener listener) {

    }

    /**
     * Listener for swipe gestures.
     */
    public interface OnSwipeListener {
    }
}
