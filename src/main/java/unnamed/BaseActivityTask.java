package unnamed;

import android.app.Activity;

/**
 * Fixes the callback's response type to ApiResponse for activity-bound tasks.
 */
public abstract class BaseActivityTask extends ActivityCallback<ApiResponse> {
    public BaseActivityTask(Activity activity, PayListener listener) {
        super(activity, listener);
    }
}
