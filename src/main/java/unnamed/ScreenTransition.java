package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import jp.co.galrevik.vmapp.ui.BaseActivity;

/**
 * Moves a screen to another state of the purchase flow after a delay. STATE_PURCHASE_RESET (2)
 * ends the purchase in progress on that screen: its progress view is closed so the user can
 * choose again.
 */
public final class ScreenTransition {
    public static final int STATE_PURCHASE_RESET = 2;

    private ScreenTransition() {
    }

    public static void start(@Nullable Activity activity, int state, long delayMillis, int flags) {
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (baseActivity.isFinishing()) {
                return;
            }
            if (state == STATE_PURCHASE_RESET) {
                baseActivity.finishProgress();
            }
        }, delayMillis);
    }
}
