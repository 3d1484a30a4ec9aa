/*
 * Lets the user choose a daily step goal from a wheel picker and save it. loadTargets fetches the
 * goal options and builds WalkGoalItem rows with formatted daily and weekly text. It preselects
 * the option equal to the stored goal and reveals the picker after a delay. Wheel changes update
 * selectedGoalSteps. The button saves only a positive value; on success the goal is stored locally
 * and the walk top is shown.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zaltador.cokeon.R;

import java.util.ArrayList;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.walk.TargetInfo;
import jp.co.galrevik.vmapp.api.model.walk.TargetVO;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.OswaldTextView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import unnamed.AnalyticsEvent;
import unnamed.ApiResponse;
import unnamed.BaseActivityTask;
import unnamed.ErrorDialogFactory;
import unnamed.HealthConnectManager;
import unnamed.HttpAsyncTask;
import unnamed.Logger2;
import unnamed.NumberFormatter;
import unnamed.WalkGoalApi;
import unnamed.WalkGoalState;
import unnamed.WalkGoalItem;

public class WalkSetGoalActivity extends BaseActivity implements View.OnClickListener {

    public OswaldTextView titleText;
    public WalkSetGoalPicker goalPicker;
    public TouchScaleLayout setGoalButton;

    public ArrayList<WalkGoalItem> goalItems = new ArrayList<>();
    /**
     * -1 means nothing chosen yet. It is set from the stored goal, the first option, or the wheel
     * listener.
     */
    public long selectedGoalSteps = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_set_goal);

        // トップの共通ヘッダー設定
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.titleWalkGoalSetting), VmHeaderLayout.RightButton.NONE);

        titleText = findViewById(R.id.textGoalSetTitle);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        goalPicker = findViewById(R.id.walkGoalList);
        goalPicker.setOffset(2);
        loadTargets();
        setGoalButton = findViewById(R.id.set_goal_button);
        setGoalButton.setOnClickListener(this);
    }

    @Override
    public void finishAndBack() {
        backToTheTargetActivity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_goal_button:
                Logger2.debug("Click Set Goal Button>>>>" + selectedGoalSteps);
                // The goal-updated flag is set on every tap, before the step value is checked.
                WalkGoalState.goalUpdated = true;
                if (selectedGoalSteps > 0) {
                    // Disabled so repeated taps cannot send another save while one is in flight.
                    // It is re-enabled in onResponse and onError.
                    setGoalButton.setEnabled(false);
                    saveGoal();
                }
                break;
            default:
                Logger2.debug("Click Set Goal Button Default");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp.getInstance().attachDataStore(WalkSetGoalActivity.this,"ウォーク - 目標歩数の設定");
    }

    @Override
    public void onBackPressed() {
        finishAndBack();
    }

    /**
     * <p>
     * ターゲット値を取得する
     * </p>
     */
    public void loadTargets() {
        showProgress();
        final BaseActivityTask apiTask = new BaseActivityTask(WalkSetGoalActivity.this, WalkSetGoalActivity.this) {

            @Override
            public void onResponse(int status, ApiResponse response) {

                // If conversion throws, an error dialog is shown but execution continues with vo
                // null. The picker then gets no new items, and the delayed reveal still runs and
                // closes progress.
                TargetVO vo = null;
                try {
                    vo = (TargetVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.TARGET);
                } catch (Exception e) {
                    ErrorDialogFactory.create().show(WalkSetGoalActivity.this.getFragmentManager(), "VmGeneralErrorDialogFragment");
                }

                // 現在設定されている目標歩数
                long todaySteps = VmApp.getInstance().getApiClient().getGoalManager().getTargetSteps();

                // index stays 0 unless an option equals the stored goal. For example, stored 8000
                // with options 5000, 8000 and 10000 gives index 1 and selectedGoalSteps 8000. If
                // several options match, the last match wins.
                int index = 0;
                if (vo != null && vo.targetList != null) {
                    for (TargetInfo info : vo.targetList) {
                        WalkGoalItem item = new WalkGoalItem();
                        item.setId(info.id);
                        item.setTargetSteps(info.targetSteps);
                        item.setDayText(String.format(WalkSetGoalActivity.this.getString(R.string.strSetGoalDayText), NumberFormatter.format(info.targetSteps)));
                        item.setWeekText(String.format(WalkSetGoalActivity.this.getString(R.string.strSetGoalWeekText), NumberFormatter.format(info.targetWeeklySteps)));
                        goalItems.add(item);
                        if (todaySteps == info.targetSteps) {
                            index = goalItems.size() - 1;
                            selectedGoalSteps = info.targetSteps;
                        }
                    }
                }

                // ユーザーが未選択の場合は上段目標をデフォルト選択
                if (selectedGoalSteps == -1 && !goalItems.isEmpty()) {
                    // With no match, the first option is selected, in line with the picker index
                    // 0. For example, stored 7000 with options 5000 and 8000 selects 5000.
                    selectedGoalSteps = goalItems.get(0).targetSteps;
                }

                goalPicker.setItems(goalItems);
                // Progress stays up after this. Half a second later showPickerOnUiThread makes the
                // picker visible and closes progress.
                goalPicker.setSelection(index);

                // ローディング画面が消えるタイミングで、ピッカーを表示する
                new Handler().postDelayed(this::showPickerOnUiThread, 500);
            }

            private void showPicker() {
                goalPicker.setVisibility(View.VISIBLE);
                WalkSetGoalActivity.this.finishProgress();
            }

            // Goes through runOnUiThread so the view change and the progress dismissal run on the
            // main thread.
            public final void showPickerOnUiThread() {
                WalkSetGoalActivity.this.runOnUiThread(this::showPicker);
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                // On error or maintenance, progress is closed and the picker stays hidden.
                super.onError(errorCode, task);
                WalkSetGoalActivity.this.finishProgress();
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                WalkSetGoalActivity.this.finishProgress();
                super.onMaintenance(maintenanceType);
            }
        };


        WalkGoalApi api = new WalkGoalApi();

        api.fetchTargets(apiTask);

        // Registered right after the request starts. Each wheel change overwrites
        // selectedGoalSteps with that item's step count.
        goalPicker.setOnWheelViewListener(new WalkSetGoalPicker.OnWheelViewListener() {
            @Override
            public void onItemSelected(int selectedIndex, WalkGoalItem item) {
                Logger2.debug("selectedIndex: " + selectedIndex + ", item: " + item);
                selectedGoalSteps = item.targetSteps;
            }
        });
    }

    public final void saveGoal() {
        showProgress();
        final BaseActivityTask apiTask = new BaseActivityTask(WalkSetGoalActivity.this, WalkSetGoalActivity.this) {

            @Override
            public void onResponse(int status, ApiResponse response) {

                // The analytics events fire only when the screen was opened with screenName
                // "walkTutorial"; TextUtils.isEmpty guards against a missing extra.
                String result = WalkSetGoalActivity.this.getIntent().getStringExtra("screenName");
                if (!TextUtils.isEmpty(result) && result.equals("walkTutorial")) {
                    VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventSubmitWalk());
                    AnalyticsTracker.logEvent(WalkSetGoalActivity.this, AnalyticsEvent.WALK_START_CHALLENGE, null);

                }
                HealthConnectManager healthConnectManager = VmApp.getInstance().getApiClient();
                // The stored goal is narrowed to int from the long selection.
                healthConnectManager.getGoalManager().setTargetSteps((int) selectedGoalSteps);
                //最終歩数取得日時更新
                healthConnectManager.setLastStepsFetchedAt(System.currentTimeMillis());
                WalkSetGoalActivity.this.showWalkTop(true);

                WalkSetGoalActivity.this.finishProgress();
                // The button is re-enabled after the walk top has been requested and progress
                // closed.
                setGoalButton.setEnabled(true);
            }

            @Override
            public void onError(int errorCode, HttpAsyncTask task) {
                super.onError(errorCode, task);
                WalkSetGoalActivity.this.finishProgress();
                setGoalButton.setEnabled(true);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                WalkSetGoalActivity.this.finishProgress();
                super.onMaintenance(maintenanceType);
            }
        };
        WalkGoalApi api = new WalkGoalApi();
        api.setTarget(selectedGoalSteps, apiTask);

    }

    //歩数セット後にウォーク画面に遷移
    public static void showWalkTopStatic(WalkSetGoalActivity activity, boolean enabled) {
        activity.showWalkTop(enabled);
    }

    /**
     * Static accessors for selectedGoalSteps, alongside the forwarder to showWalkTop above.
     */
    public static long getSelectedGoalSteps(WalkSetGoalActivity activity) {
        return activity.selectedGoalSteps;
    }

    public static void setSelectedGoalSteps(WalkSetGoalActivity activity, long value) {
        activity.selectedGoalSteps = value;
    }

}
