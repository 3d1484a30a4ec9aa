package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Gives a view the tooltip text of a popup: the text becomes the view's description and is read
 * out to accessibility services.
 */
public final class TooltipHelper {

    /**
     * Does nothing when the popup's layout has no such view.
     */
    public void show(String text, View anchor, Activity activity) {
        if (anchor == null || activity.isFinishing()) {
            return;
        }
        anchor.setContentDescription(text);
        anchor.announceForAccessibility(text);
    }
}
