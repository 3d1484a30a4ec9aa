/*
 * Drops clicks that come sooner than MIN_INTERVAL_MS after the last accepted one, tracked per
 * listener instance, and forwards the rest to onSingleClick.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * 連打を防ぐクリックリスナー。前回の受付から {@link #MIN_INTERVAL_MS} 未満のクリックは無視し、
 * 受け付けたクリックだけを {@link #onSingleClick(View)} に渡す。
 */
public abstract class ClickListener implements View.OnClickListener {

    public static final long MIN_INTERVAL_MS = 1000L;

    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // With clicks at 5000, 5800 and 6000 ms, the second is dropped (800 < 1000) and the third
        // is accepted. A dropped click never moves lastClickTime.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }

    public abstract void onSingleClick(View view);
}
