/*
 * Defers onFinished to a later main-thread message and skips it for an activity that is finishing
 * or destroyed by then.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 画面の準備（ウィンドウへの取り付け）が終わってから onFinished を画面のスレッドで呼ぶ。
 * 画面がすでに終わっていれば呼ばない。
 */
public abstract class ActivityTask {

    public abstract void onFinished();

    public void execute(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The state is checked when the message runs, not when it is posted.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                onFinished();
            }
        });
    }
}
