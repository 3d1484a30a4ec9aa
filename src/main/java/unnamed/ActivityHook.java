/*
 * ActivityCallback2 subclass whose onActivity ignores the given activity and does nothing.
 */
package unnamed;

import android.app.Activity;

public final class ActivityHook extends ActivityCallback2 {
    @Override
    public void onActivity(Activity activity) {
    }
}
