package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A piece of screen work that runs on the main thread after the work now running there is done,
 * and only while its activity is still showing (not finishing or destroyed).
 */
public abstract class AsyncTask2 {

    public abstract void doTask();

    public void execute(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger2.info("画面が閉じているため処理しない");
                return;
            }
            doTask();
        });
    }
}
