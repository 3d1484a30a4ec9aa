package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that performs a click on the view only when an ACTION_DOWN is followed by an
 * ACTION_UP and {@link ViewUtils#isMovementSmall} accepts the two events, so that a drag (for
 * example inside a ScrollView) is not taken as a tap.
 */
public class TapClickListener implements View.OnTouchListener {
    public MotionEvent downEvent;

    /**
     * Called when a touch event is dispatched to a view. This allows listeners to
     * get a chance to respond before the target view.
     *
     * @param view  The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Only the first DOWN is kept until an UP or CANCEL clears it; the stored event is
                // a copy of the instance passed in.
                if (downEvent == null) {
                    downEvent = MotionEvent.obtain(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {

                if (downEvent != null) {

                    if (ViewUtils.isMovementSmall(downEvent, event)) {
                        view.performClick();
                    }

                    downEvent.recycle();
                    downEvent = null;
                    // An UP after a stored DOWN is consumed even when no click fires; an UP with
                    // no stored DOWN falls through and returns false.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downEvent != null) {
                    downEvent.recycle();
                    downEvent = null;
                }
                break;
            }
        }

        return false;
    }
}
