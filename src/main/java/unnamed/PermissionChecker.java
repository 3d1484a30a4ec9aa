package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;

/**
 * Whether the connected screen may skip its first loading animation: when the user has turned
 * animations off in the system settings, none is played and the screen goes on at once.
 */
public final class PermissionChecker {
    public static final Companion Companion = new Companion();

    private PermissionChecker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean isPermitted(Context context) {
            return !ValueAnimator.areAnimatorsEnabled();
        }
    }
}
