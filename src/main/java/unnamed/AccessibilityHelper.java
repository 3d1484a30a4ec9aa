/*
 * Accessibility helpers that check whether touch exploration is on, move focus to a view and
 * announce it (now or after a delay), and send a spoken announcement event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

public class AccessibilityHelper {
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True only when accessibility is enabled and touch exploration is also on.
        return accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
    }

    public static void focusAndAnnounce(View view) {
        view.requestFocus();
        // The focus event is sent explicitly after requestFocus so that accessibility services
        // announce the view.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Requests focus on the given view with a small delay
     *
     * @param view View to which focus is given
     */
    public static void requestFocusDelayed(@NonNull final View view) {
        requestFocusAfter(view, 300);
    }

    public static void requestFocusAfter(@NonNull final View view, int delay) {
        // Nothing is posted unless touch exploration is on; the delay is in milliseconds and runs
        // on the view's message queue.
        if (isTouchExplorationEnabled(view.getContext())) {
            view.postDelayed(() -> focusAndAnnounce(view), delay);
        }
    }

    public void sendAnnouncement(String announcement, View view, Activity ac) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) ac.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Skipped entirely when accessibility is disabled, so no event is built.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // The class name is this helper's, not the view's; the view is still set as the
            // event's source.
            event.setClassName(this.getClass().getName());
            event.getText().add(announcement);
            event.setSource(view);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
