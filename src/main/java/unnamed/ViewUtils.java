/*
 * Helps decide whether a touch counts as a tap on a view. Raw event positions are compared either
 * with each other, using a 10-pixel radius, or with the view's visible rectangle moved into screen
 * coordinates. Also shows or hides a text view depending on whether it has text.
 */
package unnamed;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static Rect getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect();
        // The visible part comes back in the view's own coordinates, and offsetting by the
        // on-screen origin moves it to screen coordinates. For example, local (0,0,100,50) at
        // location (20,300) becomes (20,300,120,350).
        view.getLocalVisibleRect(rect);
        rect.offset(location[0], location[1]);
        return rect;
    }

    // True when the offset stays within a radius of 10 pixels.
    public static boolean isWithinDistance(float dx, float dy) {
        // Compares the squared length with 100 to avoid a square root. The boundary itself is
        // excluded: (6, 8) has length exactly 10 and gives false.
        return (dx * dx) + (dy * dy) < 100.0f;
    }

    public static boolean isMovementSmall(MotionEvent event, MotionEvent ev) {
        float startX = event.getRawX();
        float startY = event.getRawY();
        float endX = ev.getRawX();
        float endY = ev.getRawY();
        // Raw coordinates are screen-based, so the two events can come from different views.
        return isWithinDistance(endX - startX, endY - startY);
    }

    public static boolean isTouchInView(MotionEvent event, View view) {
        // Raw coordinates are truncated to ints. Rect.contains includes the left and top edges but
        // excludes the right and bottom ones.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Rect rect = getRectOnScreen(view);
        Logger2.log("start point: (" + x + ", " + y + ")");
        Logger2.log("view rect: " + rect.flattenToString());
        return rect.contains(x, y);
    }

    public static void setTextOrHide(TextView textView, String text) {
        // Null and empty strings both hide the view with GONE, so it takes no layout space. Any
        // non-empty text, even whitespace alone, makes it visible.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
