package unnamed;

import android.app.Activity;

/**
 * An ApiCallback bound to an activity and its visibility listener.
 */
public class BaseActivityTask extends ApiCallback {
    public BaseActivityTask(Activity activity, PayListener listener) {
        super(activity, listener);
    }
}
