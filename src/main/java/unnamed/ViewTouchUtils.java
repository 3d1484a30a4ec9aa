/*
 * Hit-testing helper that compares a touch's raw screen coordinates with the part of a view that
 * is visible on screen.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * タッチ位置と View の位置関係。
 */
public final class ViewTouchUtils {

    private ViewTouchUtils() {
    }

    /** タッチ位置（画面座標）が、画面に表示されている view の範囲内なら true。 */
    public static boolean isTouchInside(MotionEvent event, View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect fills in screen coordinates and returns false when nothing of the
        // view is visible, so a fully clipped view never counts as touched.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
