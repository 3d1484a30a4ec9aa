package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.walk.StepCountVO;

/**
 * 歩数機能のデータ窓口。端末内の状態（LocalDataSource）とヘルスコネクトの歩数
 * （HealthConnectDataSource）をまとめる。VmApp が1つだけ生成する。
 */
public class HealthConnectManager {

    public final LocalDataSource localDataSource;
    public final HealthConnectDataSource healthConnectDataSource;

    public HealthConnectManager(LocalDataSource localDataSource, HealthConnectDataSource healthConnectDataSource) {
        this.localDataSource = localDataSource;
        this.healthConnectDataSource = healthConnectDataSource;
    }

    /**
     * 端末内の歩数データをすべて消去する（引き継ぎ・初期化時）。
     */
    public void reset() {
        localDataSource.clear();
    }

    public long getLastUpdateTime() {
        return localDataSource.getLong("lastUpdateTime");
    }

    public void setLastUpdateTime(long time) {
        localDataSource.putLong("lastUpdateTime", time);
    }

    public long getLastStepsFetchedAt() {
        return localDataSource.getLong("lastStepsFetchedAt");
    }

    public void setLastStepsFetchedAt(long time) {
        localDataSource.putLong("lastStepsFetchedAt", time);
    }

    public void setLastCheckTime(long time) {
        localDataSource.putLong("lastCheckTime", time);
    }

    public WalkSettings getWalkSettings() {
        return new WalkSettings(localDataSource);
    }

    public WalkGoalManager getGoalManager() {
        return new WalkGoalManager(localDataSource);
    }

    /**
     * Reports whether the step permissions are granted in Health Connect (false when it is
     * unavailable). The listener runs on the main thread.
     */
    public void checkPermission(OnCompleteListener<Boolean> listener) {
        healthConnectDataSource.hasPermissions().addOnCompleteListener(listener);
    }

    /**
     * Withdraws the Health Connect permissions and clears the link started from the walk screen.
     * The result is true once the permissions are withdrawn.
     */
    public void unlink(OnCompleteListener<Boolean> listener) {
        healthConnectDataSource.revokePermissions().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult()) {
                getGoalManager().setActivation(false);
                localDataSource.putInt("recording", 0);
            }
            listener.onComplete(task);
        });
    }

    /**
     * Restores the walk state saved on the server for a device change: a JSON object with the
     * device status and the daily target steps.
     */
    public void updateWalk(String walk) throws JSONException {
        JSONObject json = new JSONObject(walk);
        setStatus(json.getInt("status"));
        getGoalManager().setTargetSteps(json.getInt("targetSteps"));
    }

    /**
     * Asks for the step permissions of Health Connect, or opens its store page while it must first
     * be installed or updated. BaseActivity records an accepted request (request code 800) as the
     * last update time.
     */
    public void requestAuthorization(Activity activity) {
        if (HealthConnectHelper.INSTANCE.isAvailable()) {
            activity.startActivityForResult(HealthConnectHelper.INSTANCE.createPermissionContract()
                    .createIntent(activity, HealthConnectDataSource.PERMISSIONS), 800);
        } else {
            HealthConnectHelper.INSTANCE.openHealthConnectSettings(activity);
        }
    }

    /**
     * True once a request of requestAuthorization was accepted.
     */
    public boolean isAuthorized() {
        return getLastUpdateTime() != 0;
    }

    /**
     * True once this device records the user's steps for the walk (startRecording), until unlink.
     */
    public boolean isRecording() {
        return localDataSource.getInt("recording") == 1;
    }

    /**
     * This device starts recording the user's steps for the walk (read from Health Connect on each reload).
     */
    public void startRecording(Context context) {
        localDataSource.putInt("recording", 1);
    }

    /**
     * The walk is activated on this device: its steps are authorized and recorded.
     */
    public boolean isActivated() {
        return isAuthorized() && isRecording();
    }

    public int getStatus() {
        return localDataSource.getInt("status");
    }

    public void setStatus(int status) {
        localDataSource.putInt("status", status);
    }

    /**
     * True when Health Connect can be used (its client was created at launch).
     */
    public boolean isAvailable() {
        return healthConnectDataSource.isAvailable();
    }

    /**
     * Reads the steps not yet sent, from the day of the last upload up to now. The listener runs
     * on the main thread.
     */
    public void fetchSteps(Context context, OnCompleteListener<StepCountResult> listener) {
        StepCountResult.read(healthConnectDataSource, getLastStepsFetchedAt()).addOnCompleteListener(listener);
    }

    /**
     * True when some day of the result has steps to send.
     */
    public boolean hasUnsentSteps(StepCountResult result) {
        for (Integer steps : result.getStepData().values()) {
            if (steps != null && steps > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records an accepted upload: the server's last modified time becomes the start of the next
     * read, and the weekly total is kept for the goal display.
     */
    public void updateStepCount(StepCountVO stepCountVO, Map<String, Integer> stepData) {
        if (stepData.isEmpty()) {
            return;
        }
        setLastStepsFetchedAt(stepCountVO.lastModified != null ? stepCountVO.lastModified.getTime() : System.currentTimeMillis());
        getGoalManager().setWeeklyTotal((int) stepCountVO.weeklyTotalSteps);
    }
}
