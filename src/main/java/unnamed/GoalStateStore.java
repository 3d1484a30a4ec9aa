/*
 * Remembers, per week and on the device, whether the step goal celebration should still be shown.
 * A map keyed by week-start epoch milliseconds mirrors a SharedPreferences file that holds the
 * same keys as strings. Each write goes to both, and refresh rebuilds the map from the file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 週ごとの歩数目標の達成演出をまだ見せるかを、週の開始日ごとに端末に持つ。
 * 達成した週を初めて受け取ったときに「見せる」になり、演出を見せたら「見せない」になる。
 */
public final class GoalStateStore {

    private static final String PREFS = "goal_state";
    private static GoalStateStore instance;

    /**
     * The key is Date.getTime(), so two weeks match only when their start dates are the exact same
     * millisecond.
     */
    private final Map<Long, Boolean> showAchievement = new HashMap<>();

    private GoalStateStore() {
        refresh();
    }

    public static synchronized GoalStateStore getInstance() {
        if (instance == null) {
            instance = new GoalStateStore();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return VmApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** 端末に保存した状態を読み直す。 */
    public synchronized void refresh() {
        showAchievement.clear();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                // Only Boolean entries are loaded, and values of any other type in the file are
                // skipped.
                showAchievement.put(Long.parseLong(entry.getKey()), (Boolean) entry.getValue());
            }
        }
    }

    /** すべての週の状態を消す（データ引き継ぎ・初期化のとき）。 */
    public synchronized void clear() {
        showAchievement.clear();
        prefs().edit().clear().apply();
    }

    /** 受け取った週の一覧のうち、目標を達成していて状態をまだ持たない週を「見せる」にする。 */
    public synchronized void saveWeeklySteps(List<WeeklyStepInfo> weeks) {
        if (weeks == null) {
            return;
        }
        for (WeeklyStepInfo week : weeks) {
            // containsKey skips any week already recorded, so a week set to false after its
            // celebration is never turned back to true.
            if (week.start != null && week.isTargetAchievement && !showAchievement.containsKey(week.start.getTime())) {
                setShowAchievement(week.start, true);
            }
        }
    }

    public synchronized void setShowAchievement(Date weekStart, boolean show) {
        if (weekStart == null) {
            return;
        }
        showAchievement.put(weekStart.getTime(), show);
        // apply() writes to disk asynchronously, and the map is updated first so reads see the new
        // value at once.
        prefs().edit().putBoolean(String.valueOf(weekStart.getTime()), show).apply();
    }

    public synchronized boolean shouldShowAchievement(Date weekStart) {
        if (weekStart == null) {
            return false;
        }
        Boolean show = showAchievement.get(weekStart.getTime());
        return show != null && show;
    }
}
