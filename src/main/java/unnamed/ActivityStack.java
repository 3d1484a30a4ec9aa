/*
 * Tracks this app's activities through lifecycle callbacks registered on the Application. Creation
 * order is kept in a list, the latest resumed activity is remembered, and a count of started
 * activities decides foreground versus background. When the count drops to zero, a flag from
 * BackgroundStateHelper is stored, and the isBackgrounded family uses it to tell a real return
 * from outside the app apart from an announced external screen. Every method that touches the
 * state is synchronized on the instance, so callers on other threads see a consistent count and
 * list.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリの Activity の状態を追う（Application に登録する ActivityLifecycleCallbacks）。
 *
 * 作成済みの Activity を作成順に持ち、開始済み（onStart から onStop まで）の数で前面・背面を判定する。
 * Activity の onRestart は前面へ戻る際のライフサイクル通知より先に呼ばれるため、onRestart の中では
 * 「アプリ外から戻った」ときだけ背面（開始済み 0 件）と判定される。
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities in creation order, each kept until its onActivityDestroyed removes it.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Counts onActivityStarted calls not yet matched by onActivityStopped; it never goes below
     * zero.
     */
    private int startedCount;
    /** The current background was announced through BackgroundStateHelper (an external screen). */
    private boolean backgroundIgnored;
    /**
     * Set on creation as well as on resume, so an activity can be found before it is resumed.
     */
    @Nullable
    private Activity currentActivity;

    // ---- ライフサイクル ----

    @Override
    public synchronized void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        activities.add(activity);
        currentActivity = activity;
    }

    @Override
    public synchronized void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
        // The first start after a background period clears the flag, so an ignored background
        // lasts only until the app is visible again.
        if (startedCount == 1) {
            backgroundIgnored = false;
        }
    }

    @Override
    public synchronized void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public synchronized void onActivityStopped(@NonNull Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a matching
        // start.
        if (startedCount > 0) {
            startedCount--;
            if (startedCount == 0) {
                // The flag is read only at the moment the app leaves the foreground, so each
                // announcement from BackgroundStateHelper applies to one background period.
                backgroundIgnored = BackgroundStateHelper.consumeIgnoreNextBackground();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            // Falls back to the most recently created activity still alive: after A and then B are
            // created, destroying the current B makes A current.
            currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    // ---- 参照 ----

    /** 最後に再開（または作成）された Activity。なければ null。 */
    @Nullable
    public synchronized Activity getCurrentActivity() {
        return currentActivity;
    }

    @Nullable
    public Activity getTopActivity() {
        return getCurrentActivity();
    }

    /** 開始済みの Activity があれば（アプリが前面なら）true。 */
    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isVisible() {
        return isForeground();
    }

    /** 開始済みの Activity がなければ（アプリが背面なら）true。 */
    public boolean isInBackground() {
        return !isForeground();
    }

    public boolean isBackground() {
        return isInBackground();
    }

    /** onRestart の中で、アプリ外から戻ったときに true（予告された外部画面からの復帰は除く）。 */
    public synchronized boolean isBackgrounded() {
        // Example: the app is sent to the background and the last stop stores false; in the next
        // onRestart the count is still 0, so this returns true.
        return isInBackground() && !backgroundIgnored;
    }

    public boolean isReturningFromBackground() {
        return isBackgrounded();
    }

    public boolean isReturnedFromBackground() {
        return isBackgrounded();
    }

    public boolean isInterrupted() {
        return isBackgrounded();
    }

    /** onRestart の中で、アプリ内の画面遷移（または予告された外部画面）から戻ったときに true。 */
    public boolean isInAppTransition() {
        return !isBackgrounded();
    }

    public boolean isSkipMessageLoad() {
        return isInAppTransition();
    }

    // ---- 終了 ----

    /** 指定したクラスの Activity をすべて終了する。 */
    public void finishActivitiesOf(Class<?> activityClass) {
        List<Activity> targets = new ArrayList<>();
        // Targets are copied under the lock and finished outside it, so the list is not iterated
        // while lifecycle callbacks change it.
        synchronized (this) {
            for (Activity activity : activities) {
                // Only the exact class matches; subclasses of activityClass are left running.
                if (activity.getClass().equals(activityClass)) {
                    targets.add(activity);
                }
            }
        }
        for (Activity activity : targets) {
            // Skipping activities that are already finishing avoids a second finish call and a
            // second log line.
            if (!activity.isFinishing()) {
                Logger2.debug("finish " + activity);
                activity.finish();
            }
        }
    }

    public void finishActivity(Class<?> activityClass) {
        finishActivitiesOf(activityClass);
    }

    public void finish(Class<?> activityClass) {
        finishActivitiesOf(activityClass);
    }

    public void add(Class<?> activityClass) {
        finishActivitiesOf(activityClass);
    }

    public void remove(Class<?> activityClass) {
        finishActivitiesOf(activityClass);
    }

    public void register(Class<?> activityClass) {
        finishActivitiesOf(activityClass);
    }

    @NonNull
    @Override
    public synchronized String toString() {
        return "activities=" + activities.size() + ", started=" + startedCount;
    }
}
