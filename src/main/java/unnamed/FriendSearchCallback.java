package unnamed;

import android.app.Activity;

/**
 * Callback of the ticket present requests (FriendSearchRequest), bound to the screen that sent
 * them: errors not handled by the screen show the error dialog.
 */
public class FriendSearchCallback extends ApiCallback {

    public FriendSearchCallback(Activity activity) {
        super(activity);
    }
}
