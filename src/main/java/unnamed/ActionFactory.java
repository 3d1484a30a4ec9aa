/*
 * Wraps a given Slice in a new credentials-service Action.
 */
package unnamed;

import android.app.slice.Slice;
import android.service.credentials.Action;

public final class ActionFactory {
    public static Action create(Slice slice) {
        return new Action(slice);
    }
}
