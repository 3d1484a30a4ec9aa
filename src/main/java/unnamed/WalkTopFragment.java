/*
 * Runs the walk top screen: it checks the Health Connect step permission on each resume, then
 * shows a tutorial, a permission dialog, a no-campaign view, a challenge list or a maintenance
 * page. onResume calls checkPermission, and onPermissionChecked then runs refreshWalkTop on the
 * main looper. refreshWalkTop either asks WalkUpdateManager for a reload or reapplies the cached
 * walkInfo through applyWalkInfo. Message 41 on the registered handler leads to fetchWalkInfo,
 * whose ItemResponse parses the reply into walkInfo and applies it on the UI thread. The flags
 * needsReload, isActivated, isFirstLoad and openedFromPermission are shared by these steps and
 * decide each branch. The handler is registered only between onStart and onStop.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaltador.cokeon.R;
import com.google.android.gms.tasks.Task;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;
import jp.co.galrevik.vmapp.api.model.VmVOFactory;
import jp.co.galrevik.vmapp.api.model.walk.SetPrimaryVO;
import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.walk.WalkSetGoalActivity;
import jp.co.galrevik.vmapp.ui.walk.view.WalkWeeklyChallengeView;

import org.json.JSONException;

/**
 * ウォークトップ画面
 */
public class WalkTopFragment extends Fragment implements PayListener
{
    /**
     * Set from getActivity() in onCreate. Many methods cast it to ChallengeActivity, so the
     * fragment works only inside that activity.
     */
    private Context activityContext;

    private ImageView noCampaignImage;
    private ImageView tutorialImage;

    /**
     * The adapter is attached to this list only once, on the first loadChallengeList call.
     */
    private ListView challengeList;
    /**
     * Built over the challengeItems instance itself, so loadChallengeList refills that list in
     * place and then calls notifyDataSetChanged.
     */
    private CampaignAdapter challengeAdapter;

    /**
     * showActivationState makes this hint visible first; showNoCampaign and showChallengeList hide
     * it again.
     */
    private View noPermissionHint;

    private View noCampaignView;
    /**
     * Final so that the adapter and this fragment always share one list instance; it is cleared
     * and refilled, never replaced.
     */
    private final List<CampaignBase> challengeItems = new ArrayList<>();

    private FrameLayout slidingLayout;
    private RelativeLayout tutorialLayout;
    private Button setGoalButton;
    // メンテナンス表示用のWebView。
    private WebView maintenanceWebView;
    /**
     * Last parsed walk info response; it is null until the first fetch succeeds. refreshWalkTop
     * treats null as a reason to reload, and the campaign and label helpers read it without a null
     * check.
     */
    private WalkInfoVO walkInfo;
    /**
     * Set by resetAndRefresh and read by loadChallengeList and loadWeeklyChallenge. applyWalkInfo
     * clears it only after showActivationState has run, so those loaders still see true during the
     * same pass.
     */
    public boolean isFirstLoad = false;
    // アプリからHealth Connectの権限付与操作を起動するためのランチャー。
    private ActivityResultLauncher<Set<String>> permissionLauncher;
    // メッセージ受信用のハンドラ。
    private final MessageCallback handlerCallback = new MessageCallback();
    /**
     * Built with the callback-only constructor, so messages are handled on the looper of the
     * thread that constructs the fragment.
     */
    private final Handler messageHandler = new Handler(handlerCallback);
    /**
     * Holds the weekly challenge header view, its pager adapter and the scroll state. It is final,
     * so clear and reset change its contents but keep the same helper.
     */
    private final ChallengeViewHelper challengeViewHelper = new ChallengeViewHelper();
    /**
     * Comes from VmApp's getApiClient; it stores the walk status and runs the asynchronous
     * permission check in onResume.
     */
    private HealthConnectManager walkPreferences;

    private WalkGoalManager walkGoalManager;
    /**
     * Starts true, so the first refreshWalkTop requests a reload. showActivationState clears it. A
     * primary switch, a newly granted permission or a challenge refresh sets it again.
     */
    public boolean needsReload = true;
    /**
     * Read from the fragment arguments in onResume. While true, applyWalkInfo skips the tutorial
     * branch for a non-activated user with no goal, unless the status is 3.
     */
    private boolean openedFromPermission = false;
    // 歩数取得の権限が付与済みか
    private boolean isActivated = false;
    /**
     * Snapshot of isActivated taken in onPause, which onPermissionChecked compares with the fresh
     * result.
     */
    private boolean activatedBeforePause = false;
    /**
     * Visibility per item index. An index with no entry counts as visible in isItemVisible, so
     * clearing the map makes every item visible again.
     */
    private final Map<Integer, Boolean> itemVisibility = new HashMap<>();
    /**
     * Keeps showPermissionDialogIfNeeded from showing the dialog twice; the dialog's click
     * listener resets it.
     */
    private boolean permissionDialogShown = false;
    private final PermissionDialog permissionDialog = new PermissionDialog();

    /**
     * Method references are bound once here, so the views and the challenge helper reuse the same
     * listener instances.
     */
    private final View.OnClickListener onHelpClick = this::openWalkInfo;
    private final View.OnClickListener onUseClick = this::openHealthLinkHelp;
    private final View.OnClickListener onChallengeClick = this::resetAndRefresh;
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        // 前回のfirst visible item
        private int previousFirstItem = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // The helper is told about every scroll callback before the activity check, so it
            // still gets the call when the fragment is detached.
            challengeViewHelper.onListScrolled();
            // ナビゲーション表示を制御する
            ChallengeActivity activity = (ChallengeActivity) getActivity();
            // getActivity() returns null once the fragment is detached; in that case the
            // navigation is left alone.
            if (activity == null) { return; }
            // A larger first visible index means the list moved down, which shows the navigation;
            // a smaller one hides it. previousFirstItem changes only when the index changes.
            // Example: previous 2 and first 5 shows the navigation and stores 5; a later first of
            // 3 hides it and stores 3.
            if (previousFirstItem < firstVisibleItem)
            {
                activity.setNavigationShown(true);
                previousFirstItem = firstVisibleItem;
            }
            else if (previousFirstItem > firstVisibleItem)
            {
                activity.setNavigationShown(false);
                previousFirstItem = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            ChallengeActivity activity = (ChallengeActivity) getActivity();
            if (activity == null) { return; }

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                // スクロールが停止したらナビゲーションを非表示とする
                activity.setNavigationShown(false);
            }
        }
    };
    /**
     * Handles the three buttons of the permission dialog, matched by view id.
     */
    private final View.OnClickListener dialogClickListener = new View.OnClickListener()
    {
        /**
         * Dialogのボタンを押下した際のlistener。
         * フラグメントが存在しない場合は処理を中止する。
         */
        @Override
        public void onClick(View v)
        {
            // The flag is cleared before the detach check, so a later showPermissionDialogIfNeeded
            // can open the dialog again even if this click does nothing more.
            permissionDialogShown = false;
            permissionDialog.dismiss();
            if (getContext() == null) { return; }
            int id = v.getId();
            // The body view opens the Health Connect settings screen directly.
            if (id == R.id.body)
            {
                HealthConnectHelper.INSTANCE.openHealthConnectSettings(requireActivity());
            }
            else if (id == R.id.left_button)
            {
                // The left button records the refusal screen name and switches to the tutorial
                // layout.
                VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - TOP（歩数取得拒否）");

                showTutorialScreen();
            }
            else if (id == R.id.right_button)
            {
                // トラッキング
                Map<AnalyticsKey, String> param = new HashMap<>();
                param.put(AnalyticsKey.FROM, "dialog");
                AnalyticsTracker.trackEvent(activityContext, AnalyticsEvent.WALK_LINK_APP, param);
                HealthConnectHelper helper = HealthConnectHelper.INSTANCE;
                // Health Connectの利用状況に応じて処理する
                int status = helper.getSdkStatus(requireContext());
                // Only SDK status values 3 and 2 are acted on; any other value ends the click
                // after the tracking event. For 3, the activation flag is stored before the
                // permission request is launched.
                if (status == 3)
                {
                    walkGoalManager.setActivation(true);
                    helper.requestPermissions(permissionLauncher);
                }
                else if (status == 2)
                {
                    helper.openHealthConnectSettings(requireActivity());
                }
            }
        }
    };

    /**
     * Lets PayListener callers ask whether the fragment is currently resumed.
     */
    @Override
    public boolean isStateResumed()
    {
        return isResumed();
    }

    /**
     * Dispatches messages sent through messageHandler. Any message is ignored unless this
     * fragment's activity is the app's top activity.
     */
    private class MessageCallback implements Handler.Callback
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Logger2.info("handleMessage: " + msg);
            // 表示中の画面の場合のみメッセージを処理する
            if (VmApp.activityTracker.getTopActivity() == getActivity())
            {
                // Messages arrive only between onStart and onStop, while the handler is registered
                // with WalkUpdateManager.
                switch (msg.what)
                {
                    // Logged as a finished data upload; it starts a new walk info fetch, which
                    // later leads to applyWalkInfo.
                    case 41:
                    {
                        Logger2.info("data upload finished");
                        fetchWalkInfo();
                        break;
                    }

                    case 44:
                    {
                        // msg.obj must be a String. It becomes the suffix of the error dialog's
                        // screen name.
                        String hint = (String) msg.obj;
                        showHealthConnectErrorDialog(hint);
                        break;
                    }

                    default:
                    {
                        // Returning false for an unknown code lets the Handler fall back to its
                        // own handleMessage.
                        return false;
                    }
                } // switch
            }
            // Also returned when another activity is on top, so such messages are consumed without
            // any action.
            return true;
        }
    }

    /**
     * Attaches an empty arguments bundle so that onResume finds non-null arguments and can write
     * the tutorial flag back into them.
     */
    public static WalkTopFragment newInstance()
    {
        WalkTopFragment result = new WalkTopFragment();
        Bundle args = new Bundle();
        result.setArguments(args);
        return result;
    }

    /**
     * ウォーク情報取得APIのコールバック。
     */
    private class ItemResponse extends BaseActivityTask
    {
        /**
         * Binds the callback to the hosting activity and this fragment through BaseActivityTask.
         */
        public ItemResponse(ChallengeActivity activity, WalkTopFragment fragment)
        {
            super(activity, fragment);
        }


        @Override
        public void onResponse(int requestId, ApiResponse response)
        {
            Logger2.info("onResponse");
            ((ChallengeActivity) activityContext).finishProgress();

            // A JSONException hands the failure to the base onError with a null task and returns
            // before walkInfo is used, so the weekly steps and the screen are left unchanged.
            try
            {
                walkInfo = (WalkInfoVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.WALK_INFO);
            }
            catch (JSONException e)
            {
                Logger2.error("Failed to parse JSON", e);
                super.onError(requestId, null);
                return;
            }

            // The weekly step list is saved to GoalStateStore before applyWalkInfo is posted to
            // the UI thread, because the response callback may not run on that thread.
            GoalStateStore.getInstance().saveWeeklySteps(walkInfo.weeklyStepInfoList);
            ((ChallengeActivity) activityContext).runOnUiThread(this::applyChange);
        }

        @Override
        public void onError(int requestId, HttpAsyncTask error)
        {
            Logger2.info("onError. statusCode: " + requestId);
            ((ChallengeActivity) activityContext).finishProgress();
            super.onError(requestId, error);
        }

        @Override
        public void onMaintenance(MaintenanceType maintenance)
        {
            Logger2.info("onMaintenance, Maintenance type: " + maintenance);
            ((ChallengeActivity) activityContext).finishProgress();
            // Only walk maintenance replaces the screen with the maintenance page; any other
            // maintenance type goes to the base handling.
            if (maintenance == MaintenanceType.WALK)
            {
                // ウォークのメンテナンス時の処理
                showMaintenanceWebView();
            }
            else
            {
                super.onMaintenance(maintenance);
            }
        }

        /**
         * 取得したウォーク情報を画面に反映する。
         */
        private void applyChange()
        {
            applyWalkInfo();
        }
    }

    /**
     * ウォーク情報を取得する。
     */
    private void fetchWalkInfo()
    {
        // Each call creates a new request and callback, so repeated calls start independent
        // fetches.
        new WalkApiRequest().getWalkInfo(new ItemResponse((ChallengeActivity) activityContext, this));
    }

    // 状態（プライマリ/セカンダリ/ウォークユーザー未作成）を文字列に変換する
    private String statusLabel(int status)
    {
        // Turns a status into the analytics label used by trackScreenView. Status 2 and any other
        // value not listed give an empty string.
        switch (status)
        {
            case 0:
                return "プライマリ端末";
            case 1:
                return "セカンダリ端末";
            case 3:
                return "ウォークユーザー未作成";
        }
        return "";
    }

    public ChallengeViewHelper getChallengeViewHelper()
    {
        return challengeViewHelper;
    }

    public WeeklyStepInfo getWeeklyStepInfo(int index)
    {
        return challengeViewHelper.getWeeklyStepInfo(index);
    }

    /**
     * メインのView群をまとめてロードする。
     *
     * @param parent fragment配置用のレイアウト。
     */
    private void bindViews(View parent)
    {
        // The dialog listener is set while the views are bound, before any path can show the
        // dialog.
        permissionDialog.setDialogClickListener(dialogClickListener);
        noPermissionHint = parent.findViewById(R.id.no_permission_hint);
        Button use = parent.findViewById(R.id.use_button);
        use.setOnClickListener(onUseClick);
        // キャンペーンなし表示のロード
        noCampaignView = parent.findViewById(R.id.no_campaign_view);
        noCampaignImage = parent.findViewById(R.id.no_campaign_image);
        // 歩数チャレンジ用のアダプタを設定
        challengeAdapter = new CampaignAdapter(activityContext, R.layout.layout_walk_campaign_challenge, challengeItems);
        // リストのロード
        challengeList = parent.findViewById(R.id.challenge_list);
        // The scroll listener both notifies the challenge helper and drives the activity's
        // navigation visibility.
        challengeList.setOnScrollListener(scrollListener); // リストスクロール時のListener
        // その他のViewをロード
        slidingLayout = parent.findViewById(R.id.slidingLayout);
        tutorialLayout = parent.findViewById(R.id.rl_tutorial);

        ImageView help = parent.findViewById(R.id.help);
        tutorialImage = parent.findViewById(R.id.iv_walk_tutorial);
        setGoalButton = parent.findViewById(R.id.btn_set_walk_goal);
        help.setOnClickListener(onHelpClick);
        // onSetGoalClick is declared further down, but field initializers run when the object is
        // built, so it is already set when onCreateView calls this method.
        setGoalButton.setOnClickListener(onSetGoalClick);

        // This WebView is the one stopped and destroyed in onDestroy.
        maintenanceWebView = parent.findViewById(R.id.webView);
    }

    /**
     * 歩数連携エラーダイアログのボタン押下時のコールバック。
     *
     * @see WalkTopFragment#showHealthConnectErrorDialog(String key)
     */
    private void onPermissionDialogResult(BaseDialogFragment3 dialog, int which)
    {
        // The HELP button (which 2) opens the help page and leaves the dialog open; any other
        // button dismisses it and fetches the walk info again.
        if (which == 2)
        {
            // HELPボタン押下時の処理
            openHealthLinkHelpPage();
        }
        else
        {
            dialog.dismiss();
            fetchWalkInfo();
        }
    }

    // Health Connectの権限チェックのコールバック。
    private void onPermissionChecked(Task<Boolean> task)
    {
        // On failure, isActivated keeps its old value and the refresh runs right away, without the
        // main-looper post used on success.
        if (task.isSuccessful() == false)
        {
            Logger2.error("Permission check API Error", task.getException());
            refreshWalkTop();
        }
        else
        { // 正常時レスポンス
            // The result is stored first, so refreshWalkTop and the branches after it use the new
            // permission state.
            isActivated = task.getResult();
            // A reload is forced only when permission went from not granted at pause to granted
            // now. A revoked permission (true to false) does not set needsReload. Example: paused
            // with false, now true, so the reload happens. The refresh after this is posted to the
            // main looper because it changes views.
            if (isActivated != activatedBeforePause && activatedBeforePause == false)
            {
                // 一時停止時と権限状態が異なる場合は再取得
                needsReload = true;
            }

            // 権限状態がわかったため、スクリーンの再取得
            new Handler(Looper.getMainLooper()).post(this::refreshWalkTop);
        }
    }

    /**
     * Applies walkInfo: it stores the status and the target steps, then picks one display path. A
     * secondary device switches to primary; otherwise it shows the main state, the tutorial or a
     * permission request, then clears isFirstLoad, hides the progress and tracks the screen.
     */
    private void applyWalkInfo()
    {
        // API取得成功時の処理
        Logger2.info("Walk info loaded");

        int status = walkInfo.status;
        // The status is stored before branching, so every path, the primary switch included,
        // leaves it saved.
        walkPreferences.setStatus(status);
        // 目標ステップを保存
        walkGoalManager.setTargetSteps((int) walkInfo.targetSteps);

        // The set-goal button is made visible before any branch, so the tutorial and the main
        // state both show it.
        setGoalButton.setVisibility(View.VISIBLE);

        // Read after the target steps are stored, so it reflects this response.
        boolean permissionEmpty = walkGoalManager.isGoalSet() == false;

        // The secondary path returns without hiding the progress or tracking the screen.
        // updatePrimaryStatus handles the progress and refreshes the screen when its request
        // answers.
        if (status == 1)
        { // セカンダリ端末の場合はプライマリに設定する
            updatePrimaryStatus();
        }
        else
        {
            // A non-activated primary device that already has a non-zero target goes to the main
            // state, where the permission dialog may appear, instead of the tutorial.
            if (!isActivated && status == 0 && walkInfo.targetSteps != 0L)
            {
                showActivationState();
            }
            else if (!isActivated && !openedFromPermission && permissionEmpty || status == 3)
            {
                // && binds tighter than ||, so status 3 reaches this branch even for an activated
                // user. Example: isActivated true and status 3 skips the first branch, because the
                // status is not 0, and lands here.
                walkGoalManager.saveGoal((int) walkInfo.targetSteps);
                // 歩数チュートリアル画面を表示
                showTutorialScreen();
            }
            else if (HealthConnectHelper.INSTANCE.isAvailable() && WalkUpdateManager.permissionPending)
            {
                // A pending permission request is consumed once: the request is launched and the
                // static flag is cleared so the next apply does not launch it again.
                walkGoalManager.setActivation(true);
                HealthConnectHelper.INSTANCE.requestPermissions(permissionLauncher);
                WalkUpdateManager.permissionPending = false;
            }
            else
            {
                showActivationState();
            }

            // Cleared only after showActivationState has loaded the list, so the first-load resets
            // inside loadChallengeList still see true.
            if (isFirstLoad)
            {
                isFirstLoad = false;
                challengeViewHelper.markFirstLoadDone();
            }
            // プログレス非表示
            ((ChallengeActivity) activityContext).finishProgress();
            trackScreenView();
            Logger2.info("Walk info load finish");
        }
    }

    /**
     * ウォークトップのメイン表示を行う。
     */
    private void showActivationState()
    {
        // Clearing the flag makes the next refreshWalkTop reuse walkInfo instead of asking for a
        // reload.
        needsReload = false;
        showMainLayout();

        // The defaults are a hidden list and a visible hint. Each branch below overrides them, and
        // if no branch matches, the hint stays visible.
        challengeList.setVisibility(View.GONE);
        noPermissionHint.setVisibility(View.VISIBLE);
        // Priority: no active campaign first, then a missing permission, then the list.
        if (isCampaignInactive())
        {
            showNoCampaign();
        }
        else if (isPermissionMissing())
        {
            showPermissionDialogIfNeeded();
        }
        else if (isActivated && (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || !VmApp.getInstance().initDone))
        {
            // The list appears only when activated and, on API 34 and above, only while VmApp's
            // initDone is false. In any other case the permission hint stays visible.
            showChallengeList();
        }
        // The screen name recorded depends on activation. A non-activated user with the permission
        // missing gets no screen name here, since the dialog path covers that case.
        if (isActivated)
        {
            VmApp.getInstance().clearSecureValue("activate");
            VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - TOP");
        }
        else
        {
            VmApp.getInstance().clearSecureValue("nonActivate");
            if (!isPermissionMissing())
            {
                VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - TOP（歩数取得拒否）");
            }

        }
    }

    /**
     * 個別のアイテムの状態を初期化する。
     */
    public void resetItemStates()
    {
        // Clears the per-item visibility map and resets the challenge helper.
        itemVisibility.clear();
        challengeViewHelper.reset();
    }

    /**
     * 画面トラッキング。
     */
    private void trackScreenView()
    {
        AnalyticsTracker.trackScreen(activityContext, ScreenEvent.SCREEN_VIEW_WALK);
        Map<AnalyticsKey, String> param = new HashMap<>();
        // walkInfo must already be set; the status is turned into its label for the device-status
        // event.
        param.put(AnalyticsKey.WALK_LINK, statusLabel(walkInfo.status));
        AnalyticsTracker.trackEvent(activityContext, AnalyticsEvent.WALK_CHECK_DEVICE_STATUS, param);
    }

    /**
     * 個別のキャンペーンの表示状態を更新する。
     *
     * @param index   アイテムのindex。
     * @param visible 表示状態
     */
    public void setItemVisibility(int index, boolean visible)
    {
        // Overwrites any earlier state for the index.
        itemVisibility.put(index, visible);
    }

    /**
     * 端末をプライマリに設定する。
     */
    private void updatePrimaryStatus()
    {
        // プログレス開始
        ((ChallengeActivity) activityContext).showProgress();
        // Makes this device the primary. On success it saves the target steps, the weekly total,
        // today's day (truncated to the JST day) as the last check time and status 0. It then
        // shows the permission dialog or reloads the screen.
        new WalkApiRequest().setPrimary(
                new BaseActivityTask((ChallengeActivity) activityContext, WalkTopFragment.this)
                {
                    @Override
                    public void onResponse(int requestId, ApiResponse response)
                    {
                        try
                        {
                            SetPrimaryVO setPrimaryVO = (SetPrimaryVO) VmVOFactory.getInstance().convertDto(response, VmCommonVO.Type.SET_PRIMARY);
                            // Fetched again from VmApp here, the same source that onCreate uses
                            // for walkPreferences.
                            HealthConnectManager mWalkPreferences = VmApp.getInstance().getApiClient();
                            // 目標ステップを保存
                            walkGoalManager.setTargetSteps((int) setPrimaryVO.targetSteps);
                            walkGoalManager.setWeeklyTotal(setPrimaryVO.weeklyTotalSteps);
                            // 最終チェック日を当日の日付とする
                            mWalkPreferences.setLastCheckTime(AppUtils.truncateToDayJst(new Date()).getTime());
                            // ステータスをプライマリとする
                            mWalkPreferences.setStatus(0);
                            Logger2.info("primary status changed");
                            // Set before branching so that the refreshWalkTop below, or a later
                            // one, requests fresh data for the new primary state.
                            needsReload = true;

                            // When the permission is missing, the progress is hidden here because
                            // no refresh follows to hide it.
                            if (isPermissionMissing())
                            {
                                // プログレス非表示
                                ((ChallengeActivity) activityContext).finishProgress();
                                showPermissionDialogIfNeeded();
                            }
                            else
                            {
                                refreshWalkTop();
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure while parsing or saving goes to the base onError with a
                            // null task.
                            Logger2.warn("Error: failed to convert json." + e);
                            super.onError(requestId, null);
                        }
                    }
                });
    }

    /**
     * ウォークの紹介ページを開く。
     */
    private void openWalkInfo(View view)
    {
        // The title extra is passed as a string resource id (an int), not as text.
        Intent mIntent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        String url = "https://web.example/spn/app/walk/info.html";
        mIntent.putExtra("url", url);
        mIntent.putExtra("title", R.string.strWalkIntroductionTitle);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    /**
     * 利用ボタン押下時の処理
     */
    private void openHealthLinkHelp(View view)
    {
        openHealthLinkHelpPage();
    }

    /**
     * Clears the challenge helper, scrolls to the top and resets item states, then marks a first
     * load that needs a reload, so the refresh asks for new data and the rebuild treats it as a
     * first load.
     */
    private void resetAndRefresh(View view)
    {
        challengeViewHelper.clear();
        scrollToTop();
        needsReload = true;
        isFirstLoad = true;
        resetItemStates();
        refreshWalkTop();
    }

    public boolean isItemVisible(int index)
    {
        // A missing entry counts as visible, and unboxing a stored value gives its boolean.
        Boolean state = itemVisibility.get(index);
        return state == null ? Boolean.TRUE : state;
    }

    private void scrollToTop()
    {
        // Scrolls to the top and resets the helper's scroll state.
        challengeList.smoothScrollToPosition(0);
        challengeViewHelper.resetScrollState();
    }

    private void addWeeklyChallengeHeader(WeeklyStepModel weeklyStepModel)
    {
        // Builds a new header view, binds it to the current walkInfo and adds it above the list
        // items.
        WalkWeeklyChallengeView weeklyChallenge = new WalkWeeklyChallengeView(activityContext);
        bindWeeklyChallenge(weeklyChallenge, walkInfo, weeklyStepModel);
        challengeList.addHeaderView(weeklyChallenge);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Dependencies are taken here, before any view or lifecycle callback uses walkPreferences
        // or walkGoalManager.
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        walkPreferences = VmApp.getInstance().getApiClient();
        walkGoalManager = walkPreferences.getGoalManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // メインレイアウトをロード
        View parent = inflater.inflate(R.layout.fragment_walk_top, container, false /* attachToParent */);
        // Views are bound before the tutorial image load, which uses tutorialImage.
        bindViews(parent);
        // チュートリアル画像をロード。
        loadTutorialImage();
        // 権限ダイアログの呼び出しを設定。
        registerPermissionLauncher();
        // The permission launcher is registered during view creation, before the fragment is
        // started, as registerForActivityResult requires.
        return parent;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The WebView is stopped, detached from its parent if it still has one, and then
        // destroyed.
        maintenanceWebView.stopLoading();
        ViewGroup viewGroup = (ViewGroup) maintenanceWebView.getParent();
        if (viewGroup != null)
        {
            viewGroup.removeView(maintenanceWebView);
        }
        maintenanceWebView.destroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stored so that onPermissionChecked can tell whether permission was granted while the
        // fragment was paused.
        activatedBeforePause = isActivated;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume starts from the main layout and hides the tutorial until the permission
        // check decides again. The check started at the end of this method ends in
        // onPermissionChecked.
        showMainLayout();

        // フラグメントが返ってくるときにフラグの状態を見て実行する。
        if (getArguments() != null)
        {
            // The flag is read and then reset to false in the arguments, so only the first resume
            // after coming back from the permission flow records that screen and skips the
            // tutorial.
            openedFromPermission = getArguments().getBoolean(ChallengeActivity.HIDE_WALK_TUTORIAL_EXTRA, false);
            if (openedFromPermission)
            {
                VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - 歩数取得パーミッション許可の確認");
                getArguments().putBoolean(ChallengeActivity.HIDE_WALK_TUTORIAL_EXTRA, false);
            }
        }

        // 権限の付与状態を確認する。
        walkPreferences.checkPermission(this::onPermissionChecked);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // リフレッシュ要求を受け取れるようにする
        WalkUpdateManager.addHandler(messageHandler);
        Intent intent = ((ChallengeActivity) activityContext).getIntent();
        // A push-opened intent (push_walk extra) stores a local walk message marker in secure
        // data.
        if (intent != null && intent.getBooleanExtra("push_walk", false))
        {
            VmApp.getInstance().updateSecureData("open-message", "local", "walk_message");
        }
    }

    @Override
    public void onStop()
    {
        // リフレッシュ要求の受け取りを解除
        WalkUpdateManager.removeHandler(messageHandler);
        // Hides the tutorial when the fragment stops, so coming back shows the main layout.
        if (tutorialLayout.isShown())
        {
            showMainLayout();
        }
        super.onStop();
    }

    public boolean isTutorialVisible()
    {
        // The null check lets this be called before the views are bound.
        return tutorialLayout != null && tutorialLayout.isShown();
    }

    private boolean isCampaignInactive()
    {
        // True only when both the total and the weekly campaigns are inactive.
        return walkInfo.isTotalCampaignActive == false && walkInfo.isWeeklyCampaignActive == false;
    }

    private boolean isPermissionMissing()
    {
        // An activated user never counts as missing; otherwise the permission counts as missing
        // only when no goal is set.
        return isActivated == false && walkGoalManager.isGoalSet() == false;
    }

    private boolean isWeeklyChallengeMissing()
    {
        // The header is missing when the helper holds no weekly challenge view.
        return challengeViewHelper.getWeeklyChallengeView() == null;
    }

    private void refreshWalkTop()
    {
        // The maintenance page is hidden and the progress shown before either path; applyWalkInfo
        // hides the progress again.
        hideMaintenanceWebView();

        ((ChallengeActivity) activityContext).showProgress();
        // With needsReload set or no cached data, the reload is asked of WalkUpdateManager;
        // otherwise the cached walkInfo is applied straight away.
        if (needsReload || walkInfo == null)
        {
            Logger2.info("Reload walk top");
            WalkUpdateManager.requestReload();
        }
        else
        {
            applyWalkInfo();
        }
    }

    private void hideMaintenanceWebView()
    {
        maintenanceWebView.setVisibility(View.GONE);
    }

    public void showMainLayout()
    {
        tutorialLayout.setVisibility(View.GONE);
        slidingLayout.setVisibility(View.VISIBLE);
    }

    private void showNoCampaign()
    {
        // Hides both the list and the hint and loads the no-campaign image from the network on
        // each call.
        challengeList.setVisibility(View.GONE);
        noPermissionHint.setVisibility(View.GONE);
        noCampaignView.setVisibility(View.VISIBLE);
        new ImageLoadTask2(noCampaignImage).execute("https://contents.example/images/walk/top/walk_top_not_1.png");
    }

    private void showChallengeList()
    {
        // The list is loaded before it is made visible.
        loadChallengeList();
        noPermissionHint.setVisibility(View.GONE);
        challengeList.setVisibility(View.VISIBLE);
    }

    /**
     * 権限ダイアログが表示されていなければ表示する。
     */
    private void showPermissionDialogIfNeeded()
    {
        // Two guards: the fragment's own flag and the state of the dialog, so neither an open
        // dialog nor one already requested is shown again.
        if (!permissionDialogShown)
        {
            Dialog dialog = permissionDialog.getDialog();
            if (dialog == null || !dialog.isShowing())
            {
                permissionDialog.show(((ChallengeActivity) activityContext).getFragmentManager(), "VmWalkPermissionDialogFragment");
                permissionDialogShown = true;
            }
        }
    }

    private void loadChallengeList()
    {
        // Clears and refills the shared item list from walkInfo and notifies the adapter; the
        // adapter is set only the first time.
        challengeItems.clear();
        // リクエスト時の情報を元にチャレンジのViewを再構築する。
        CampaignMapper campaignMapper = CampaignMapper.getInstance();
        List<WalkCampaign> campaignItems = campaignMapper.toCampaignItems(walkInfo);
        // 個別のアイテムの状態を初期化する。
        if (isFirstLoad)
        {
            // On a first load, item states are reset before the weekly header is built.
            resetItemStates();
        }

        loadWeeklyChallenge();
        for (WalkCampaign item : campaignItems)
        {
            challengeItems.add(item);
        }
        challengeAdapter.notifyDataSetChanged();
        // ListView headers must be added before the adapter is set on older platform versions, so
        // setting it only when absent keeps later calls from replacing it.
        if (challengeList.getAdapter() == null)
        {
            challengeList.setAdapter(challengeAdapter);
        }
    }

    /**
     * 歩数チャレンジに表示されるデータを元に、Viewを再構築する。
     */
    private void loadWeeklyChallenge()
    {
        CampaignMapper campaignMapper = CampaignMapper.getInstance();
        WeeklyStepModel weeklyStepModel = campaignMapper.toWeeklyStepModel(walkInfo);
        // A header is added when none exists yet. On a first load, an existing header is rebound
        // to the new data instead of added again.
        if (isWeeklyChallengeMissing() && weeklyStepModel != null)
        {
            addWeeklyChallengeHeader(weeklyStepModel);
        }
        if (isFirstLoad && weeklyStepModel != null)
        {
            WalkWeeklyChallengeView weeklyChallengeView = challengeViewHelper.getWeeklyChallengeView();
            if (weeklyChallengeView == null)
            {
                addWeeklyChallengeHeader(weeklyStepModel);
            }
            else
            {
                bindWeeklyChallenge(weeklyChallengeView, walkInfo, weeklyStepModel);
            }
        }
    }

    private void bindWeeklyChallenge(WalkWeeklyChallengeView view, WalkInfoVO walkInfoVO, WeeklyStepModel weeklyStepModel)
    {
        // Attaches the view to the helper and reuses the helper's pager adapter, creating one only
        // when none is set.
        challengeViewHelper.attachView(view);
        WalkPagerAdapter walkPagerAdapter = challengeViewHelper.getPagerAdapter();
        if (walkPagerAdapter == null)
        {
            walkPagerAdapter = new WalkPagerAdapter(((ChallengeActivity) activityContext).getSupportFragmentManager());
        }
        challengeViewHelper.setOnHelpClickListener(onHelpClick);
        challengeViewHelper.setOnRefreshClickListener(onChallengeClick);
        challengeViewHelper.setPagerAdapter(walkPagerAdapter);

        // An active model shows the challenge and updates it from walkInfo; an inactive one shows
        // only the inactive state.
        if (weeklyStepModel.active)
        {
            challengeViewHelper.showActiveChallenge();
            challengeViewHelper.updateChallenge(walkInfoVO, weeklyStepModel);
        }
        else
        {
            challengeViewHelper.showInactiveChallenge();
        }
    }

    private void loadMaintenancePage()
    {
        // The client is set before loading, so app-scheme links in the page are intercepted.
        maintenanceWebView.setWebViewClient(webViewClient);
        String url = "https://static.example/walk/spn/maintenance.html";

        // JavaScriptを有効にする。
        WebSettings webSettings = maintenanceWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        Logger2.debug("URL=" + url);
        maintenanceWebView.loadUrl(url);
    }

    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // With no network, a communication error dialog is shown and the navigation is
            // cancelled.
            Logger2.debug("URL=" + url);
            // インターネットに接続がない場合、通信エラーダイアログを表示する。
            if (AppUtils.isNetworkConnected() == false)
            {
                Logger2.info("通信不可");
                CommunicationErrorDialog.newInstance().show(getActivity().getFragmentManager(), CommunicationErrorDialog.class.getSimpleName());
                // 遷移を行わない。
                return true;
            }

            URI uri = AppUtils.toUri(url);
            // A URL that AppUtils cannot parse is left to the WebView to load.
            if (uri == null) return false;
            String scheme = uri.getScheme(); // app, http, httpsといったパターン
            // Only the app scheme is handled here. Any other scheme, and any app host other than
            // appTop, returns false so the WebView loads it.
            if ("app".equals(scheme))
            { // Deep Link用のURIが来た場合。
                String domain = uri.getHost();
                String query = uri.getQuery();
                Logger2.info(String.format("%s,%s,%s", scheme, domain, query));
                // WebViewの読み込みを停止させて、処理に移る。
                maintenanceWebView.stopLoading();
                switch (domain)
                {
                    case "appTop":
                        Logger2.debug("shouldOverrideUrlLoading：appTop（ホーム）へ遷移します。 url=" + url);
                        // Home画面に遷移
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        // Opens the home screen as a new task and clears the existing task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        return true;
                }
            }
            return false;
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend)
        {
            // When a resend message is given, the form is resubmitted without asking the user.
            if (resend != null)
            { // メッセージがあれば再送する。
                resend.sendToTarget();
            }
            else
            { // メッセージがなければsuperクラスのメソッドを呼ぶ。
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        /**
         * Basic認証のリクエストを空の認証情報で処理する。
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            handler.proceed("", "");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * 歩数連携エラーのダイアログを表示する。
     * ダイアログが既に表示されている場合はウォーク情報を再取得する。
     */
    private void showHealthConnectErrorDialog(String key)
    {

        // The dialog arguments are built from string resources, and the key from message 44 is
        // appended to the screen name.
        Bundle param = new Bundle();
        param.putString("title1", VmApp.getAppContext().getString(R.string.strWalkHealthConnectErrorDialogTitle));
        param.putString("text1", VmApp.getAppContext().getString(R.string.strWalkHealthConnectErrorDialogText1));
        param.putString("underLineTarget1", VmApp.getAppContext().getString(R.string.strWalkHealthConnectErrorDialogUnderlineTargetText));
        param.putString("screenName", String.format("ウォーク - 歩数連携エラー_%s", key));
        UnderlinedErrorDialog healthConnectErrorDialogFragment = UnderlinedErrorDialog.newInstance();
        healthConnectErrorDialogFragment.setArguments(param);
        healthConnectErrorDialogFragment.setResultListener(this::onPermissionDialogResult);

        final String HEALTH_CONNECT_ERROR_DIALOG_TAG = "HealthConnectErrorDialogDialogFragment";
        // If a dialog with this tag already exists, no second one is shown; the walk info is
        // fetched again instead.
        if (((ChallengeActivity) activityContext).getFragmentManager().findFragmentByTag(HEALTH_CONNECT_ERROR_DIALOG_TAG) == null)
        {
            healthConnectErrorDialogFragment.showAllowingStateLoss(((ChallengeActivity) activityContext).getFragmentManager(), HEALTH_CONNECT_ERROR_DIALOG_TAG);
        }
        else
        {
            fetchWalkInfo();
        }
    }

    /**
     * メンテナンス表示用のWebViewを表示する。
     */
    private void showMaintenanceWebView()
    {
        // Shows only the maintenance page, hiding the main and tutorial layouts before loading it.
        maintenanceWebView.setVisibility(View.VISIBLE);
        slidingLayout.setVisibility(View.GONE);
        tutorialLayout.setVisibility(View.GONE);
        loadMaintenancePage();
    }

    /**
     * チュートリアル画面を表示する。
     */
    public void showTutorialScreen()
    {
        // Records the tutorial screen name and swaps the main layout for the tutorial.
        VmApp.getInstance().attachDataStore(getActivity(), "ウォーク - チュートリアル（概要・ベネフィット）");

        slidingLayout.setVisibility(View.GONE);
        tutorialLayout.setVisibility(View.VISIBLE);
    }

    /**
     * チュートリアル画面の画像をロードする。
     */
    private void loadTutorialImage()
    {
        // The app's language_code string picks the remote tutorial image. Codes other than en, ko
        // and zh-CN fall back to the default image. If no bitmap arrives, the matching bundled
        // image is used.
        ImageLoadTask2 task = new ImageLoadTask2(tutorialImage, true);
        String imageUrl;
        String languageCode = VmApp.getAppContext().getString(R.string.language_code);
        switch (languageCode)
        {
            case "en":
                imageUrl = "https://contents.example/images/walk/tutorial/challenge_walk_tutorial_en.png";
                break;
            case "ko":
                imageUrl = "https://contents.example/images/walk/tutorial/challenge_walk_tutorial_kr.png";
                break;
            case "zh-CN":
                imageUrl = "https://contents.example/images/walk/tutorial/challenge_walk_tutorial_ch.png";
                break;
            default: // JP
                imageUrl = "https://contents.example/images/walk/tutorial/challenge_walk_tutorial_jp.png";
                break;
        }
        task.execute(imageUrl);
        task.setListener(new ImageLoadCallback()
        {
            @Override
            public void onImageReady(Bitmap bitmap)
            {
                // 取得できなかった場合はアプリ内の画像を表示する
                if (bitmap != null) return;
                switch (languageCode)
                {
                    case "en":
                        tutorialImage.setImageResource(R.mipmap.challenge_walk_tutorial_en);
                        break;
                    case "ko":
                        tutorialImage.setImageResource(R.mipmap.challenge_walk_tutorial_kr);
                        break;
                    case "zh-CN":
                        tutorialImage.setImageResource(R.mipmap.challenge_walk_tutorial_ch);
                        break;
                    default: // JP
                        tutorialImage.setImageResource(R.mipmap.challenge_walk_tutorial_jp);
                        break;
                }
            }

            @Override
            public void onCancel()
            {
            }
        });
        // A background color is set whether or not the image loads.
        tutorialImage.setBackgroundColor(VmApp.getInstance().getColor(R.color.contentBackground));
    }

    // 目標設定ボタン押下時のリスナー
    private final View.OnClickListener onSetGoalClick = this::handleSetGoalClick;

    private void handleSetGoalClick(View view)
    {
        openWalkSetGoal();
    }

    public void openWalkSetGoal()
    {
        // The current activity is passed to VmApp's attachActivity before the goal screen is
        // started.
        VmApp.getInstance().attachActivity(getActivity());
        Intent intent = new Intent(VmApp.getAppContext(), WalkSetGoalActivity.class);
        // The goal screen receives walkTutorial as its screen name.
        intent.putExtra("screenName", "walkTutorial");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openHealthLinkHelpPage()
    {
        Intent mIntent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        String url = "https://web.example/spn/app/help/walk/index.html#walk_healthconnect_link";
        mIntent.putExtra("url", url);
        mIntent.putExtra("title", R.string.titleHowToLinkStepsData);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    private void registerPermissionLauncher()
    {
        // Uses the Health Connect permission contract, whose input is the set of permission
        // strings to request.
        permissionLauncher = registerForActivityResult(
                HealthConnectHelper.INSTANCE.createPermissionContract(),
                WalkTopFragment::onPermissionResult);
    }

    /**
     * The result is ignored here. The grant is picked up by the checkPermission call in onResume
     * when the fragment resumes after the permission screen.
     */
    private static void onPermissionResult(Set<String> grantedPermissions)
    {
        // 結果はここでは処理しない。
    }
}
