package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリ内の画面を監視する。
 * Registered once by VmApp; keeps the activities that are alive in start order, the one resumed
 * last, and whether the whole app went to the background (every activity stopped).
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    public final List<Activity> activities = new ArrayList<>();
    public Activity currentActivity;
    public int startedCount;
    /**
     * 全画面が停止した（バックグラウンドへ移った）か。次に画面が開始されるまで true。
     */
    public boolean backgrounded;

    /**
     * 最後に再開された画面。なければ最後に作られた画面。
     */
    @Nullable
    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity;
        }
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * アプリの画面がひとつでも開始状態か。
     */
    public boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * Asked from onRestart, before the restarted activity starts: true when the app had gone to
     * the background rather than moving between its own screens.
     */
    public boolean isReturningFromBackground() {
        return backgrounded;
    }

    /**
     * 指定クラスの画面をすべて終了する。
     */
    public void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(activityClass) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        backgrounded = false;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            backgrounded = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
