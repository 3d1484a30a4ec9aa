/*
 * Touch feedback that sets the touched view to half opacity while pressed and back to full opacity
 * on release or cancel.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * 押している間だけビューを半透明にするタッチフィードバック。イベントは消費しないので、クリックは
 * そのまま届く。
 */
public class TouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1.0f);
                break;
        }
        // Because the DOWN event is never consumed here, the UP or CANCEL that restores full
        // opacity reaches this listener only if the view itself takes the gesture, for example by
        // being clickable.
        return false;
    }
}
