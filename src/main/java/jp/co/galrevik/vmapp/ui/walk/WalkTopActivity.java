/*
 * Runs the walk top screen, which shows a tutorial, a no-campaign notice, a step-permission prompt
 * or a list of walk challenges under a weekly challenge header, depending on walk info fetched
 * from the server. onResume calls reloadIfNeeded, which either hands the fetch to
 * WalkUpdateManager or redraws from the cached walkInfo. Handler messages from WalkUpdateManager
 * can trigger a fresh request, a reload, the permission flow or an error dialog. walkInfoCallback
 * parses the response and runs onWalkInfoLoaded on the UI thread, which picks the view to show.
 * Boolean flags and the dayStatus map carry state between lifecycle callbacks, dialogs and that
 * load path, and walkInfo must be set before onWalkInfoLoaded runs.
 */
package jp.co.galrevik.vmapp.ui.walk;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.walk.SetPrimaryVO;
import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.tutorial.WalkTutorialSlideView;
import jp.co.galrevik.vmapp.ui.walk.view.WalkWeeklyChallengeView;

import org.json.JSONException;

import unnamed.ApiCallback;
import unnamed.ApiRequestType;
import unnamed.ApiResponse;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsKey;
import unnamed.AnalyticsScreen;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import unnamed.AppLogger;
import unnamed.BaseDialogFragment3;
import unnamed.CampaignAdapter;
import unnamed.CampaignBase;
import unnamed.CampaignMapper;
import unnamed.ChallengeViewHelper;
import unnamed.AppUtils;
import unnamed.DateUtils;
import unnamed.GlobalNavigationFragment;
import unnamed.GoalStateStore;
import unnamed.HealthConnectManager;
import unnamed.ImageLoadTask2;
import unnamed.NotCountDialogFragment;
import unnamed.PermissionDialog;
import unnamed.PrimaryStepsDialogFragment;
import unnamed.ResponseParser;
import unnamed.UnderlinedErrorDialog;
import unnamed.ViewTouchUtils;
import unnamed.WalkApiRequest;
import unnamed.WalkCampaign;
import unnamed.WalkGoalManager;
import unnamed.WalkPagerAdapter;
import unnamed.WalkTutorialPagerAdapter;
import unnamed.WalkUpdateManager;
import unnamed.WeeklyStepModel;
import unnamed.HttpAsyncTask;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;

public class WalkTopActivity extends BaseActivity {

	/**
	 * The handler is registered with WalkUpdateManager in onStart and removed in onStop, so
	 * messages only arrive while the screen is started; MessageCallback also ignores them unless
	 * this activity is the current one.
	 */
	public MessageCallback messageCallback = new MessageCallback();
	public Handler handler = new Handler(messageCallback);

	public ChallengeViewHelper weeklyChallengeController = new ChallengeViewHelper();

	public ListView challengeListView;
	public List<CampaignBase> challenges = new ArrayList<>();
	public CampaignAdapter challengeAdapter;

	public View noCampaignView;
	public ImageView noCampaignImage;

	public Button useButton;
	public ImageView noPermissionImage;
	public View noPermissionHint;

	public WalkTutorialSlideView tutorialSlideView;

	/**
	 * Taken from VmApp in onCreate and used for activation, recording and authorization checks; it
	 * also holds the last device status id, which onWalkInfoLoaded compares with the new one.
	 */
	public HealthConnectManager walkPrefs;
	public WalkGoalManager walkStatusStore;

	/**
	 * Set only in walkInfoCallback; reloadIfNeeded forces a fetch while it is null, and
	 * onWalkInfoLoaded, isCampaignInactive and sendScreenAnalytics read it without a null check.
	 */
	public WalkInfoVO walkInfo;

	/**
	 * Starts true so the first onResume fetches; it is cleared only in onWalkInfoLoaded for
	 * statuses other than 3, so the tutorial state refetches on every resume.
	 */
	public boolean needsReload = true;
	public boolean permissionDialogShown = false;
	/**
	 * Set by onRestart and the refresh button; while it is true, the next load clears the day
	 * flags and rebinds the existing header, and onWalkInfoLoaded clears it at the end of that
	 * load.
	 */
	public boolean pendingRefresh = false;
	/**
	 * Snapshot from onPause; onResume compares it with the current activation state to see whether
	 * activation changed while the screen was away.
	 */
	public boolean activatedOnPause;
	/**
	 * Set when the step permission is denied and no rationale may be shown; the next onResume then
	 * requests authorization once and clears it.
	 */
	public boolean permissionDeniedPermanently;

	/**
	 * Per-weekday enabled flags; a weekday with no entry counts as enabled in isDayEnabled.
	 */
	public Map<Integer, Boolean> dayStatus = new HashMap<>();

	/**
	 * Each dialog is created once per activity instance and reused; the show helpers check
	 * getDialog first so the same dialog is not shown twice.
	 */
	public NotCountDialogFragment notCountDialog = new NotCountDialogFragment();
	public PermissionDialog permissionDialog = new PermissionDialog();
	public PrimaryStepsDialogFragment primaryStepsDialog = new PrimaryStepsDialogFragment();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.debug("onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walk_top);

		walkPrefs = VmApp.getInstance().getApiClient();
		walkStatusStore = walkPrefs.getGoalManager();

		notCountDialog.setResultListener(notCountDialogListener);
		// The link button (right) works through the missing steps; the others close the dialog.
		permissionDialog.setDialogClickListener(v -> permissionDialogListener.onResult(permissionDialog, v.getId() == R.id.right_button ? 2 : 0));
		primaryStepsDialog.setResultListener(primaryDialogListener);

		setupBaseLayout();

		noPermissionImage = (ImageView) findViewById(R.id.no_permission_image);
		noPermissionHint = findViewById(R.id.no_permission_hint);

		useButton = (Button) findViewById(R.id.use_button);
		useButton.setOnClickListener(useClickListener);

		noCampaignView = findViewById(R.id.no_campaign_view);
		noCampaignImage = (ImageView) findViewById(R.id.no_campaign_image);

		tutorialSlideView = (WalkTutorialSlideView) findViewById(R.id.tutorial);

		// The adapter wraps the challenges list itself, so clearing and refilling that list and
		// calling notifyDataSetChanged updates the rows; it is set on the ListView only in
		// updateChallengeList, after the header has been added.
		challengeAdapter = new CampaignAdapter(this, R.layout.layout_walk_campaign_challenge, challenges);
		challengeListView = (ListView) findViewById(R.id.challenge_list);
		challengeListView.setOnScrollListener(challengeScrollListener);
	}

	/**
	 * 画面下部のグローバルナビゲーションを表示する。
	 */
	public final void setupBaseLayout() {
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.global_navigation_fragment_container, new GlobalNavigationFragment())
			.commit();
	}

	@Override
	public void onStart() {
		AppLogger.debug("onStart");
		super.onStart();
		// Paired with removeHandler in onStop.
		WalkUpdateManager.addHandler(handler);

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("push_walk", false)) {
				// PUSH通知からの起動
				VmApp.getInstance().updateSecureData("open-message", "local", "walk_massage");
			}
		}
	}

	@Override
	public void onResume() {
		AppLogger.debug("onResume");

		super.onResume();
		trackScreen();

		String headerTitle = getResources().getString(R.string.strWalkTopTitle);

		// If the app was activated at pause time and is not now, the permission prompt is allowed
		// again. If it became activated and is recording, a reload is forced. On the first resume
		// activatedOnPause is still false, so an activated, recording state also sets needsReload,
		// which is already true.
		if (walkPrefs.isActivated() != activatedOnPause) {
			if (activatedOnPause) {
				permissionDialogShown = false;
			} else if (walkPrefs.isRecording()) {
				needsReload = true;
			}
		}

		setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, headerTitle, VmHeaderLayout.RightButton.VM);

		// Set after a permanent denial; this resume calls requestAuthorization instead of asking
		// for the runtime permission again.
		if (permissionDeniedPermanently) {
			walkPrefs.requestAuthorization(this);
			permissionDeniedPermanently = false;
		}

		reloadIfNeeded();
	}

	@Override
	public void onNewIntent(Intent intent) {
		AppLogger.debug("onNewIntent");
		super.onNewIntent(intent);
		// A new intent always forces a fetch and clears the selected days.
		needsReload = true;
		resetDayStatus();
	}

	@Override
	public void onRestart() {
		AppLogger.debug("onRestart");

		super.onRestart();

		// Moves inside the app keep the current data; returning from outside forces a reload and
		// makes the next load rebind the header.
		if (!VmApp.activityTracker.isInAppTransition()) {
			needsReload = true;
			pendingRefresh = true;
			resetDayStatus();
		}
	}

	@Override
	public void onStop() {
		// Unregistering first stops load messages from reaching a stopped screen; the progress
		// indicator is closed, and the tutorial is hidden so the next load decides again whether
		// to show it.
		WalkUpdateManager.removeHandler(handler);
		finishProgress();

		if (tutorialSlideView.isShown()) {
			tutorialSlideView.hideView();
		}

		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		activatedOnPause = walkPrefs.isActivated();
	}

	@Override
	public void onDestroy() {
		AppLogger.debug("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the tutorial is shown; otherwise the task goes to the background
		// and this activity is not finished.
		if (tutorialSlideView.isShown()) {
			return;
		} else {
			moveTaskToBack(true);
		}
	}

	public final void reloadIfNeeded() {
		// Progress is shown in both branches; onWalkInfoLoaded or the callbacks close it. With no
		// reload needed and cached info present, the screen is redrawn right away without a
		// request.
		showProgress();

		if (needsReload || walkInfo == null) {
			AppLogger.debug("Reload walk top");
			WalkUpdateManager.requestReload();
		} else {
			onWalkInfoLoaded();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// ポップアップ以外をタップした場合ポップアップを閉じる
		View closingPopup = findViewById(R.id.closing_popup);
		// Only a touch-down outside the popup hides it; the event is still passed on in every
		// case, so the tap also reaches the view under it.
		if (closingPopup != null && closingPopup.isShown() && ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!ViewTouchUtils.isTouchInside(ev, closingPopup)) {
				closingPopup.setVisibility(View.GONE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 700 is the code used by requestActivityPermission. An empty grantResults (request
			// cancelled) is handled as a denial. needsReload is set on every result, so the next
			// onResume refetches.
			case 700: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					walkPrefs.startRecording(this);
				} else {
					boolean shouldShowReason = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACTIVITY_RECOGNITION");

					if (!shouldShowReason) {
						permissionDeniedPermanently = true;
					}
				}

				needsReload = true;
			}
		}
	}

	/**
	 * The result is handled by walkInfoCallback.
	 */
	public final void requestWalkInfo() {
		new WalkApiRequest().getWalkInfo(walkInfoCallback);
	}

	public final void onWalkInfoLoaded() {
		AppLogger.debug("Walk info loaded");

		// The stored status is read before it is overwritten so shouldShowStepsPrimary can see a
		// change, for example from 0 to 1.
		int oldStatusId = walkPrefs.getStatus();
		int newStatusId = walkInfo.status;
		walkStatusStore.setUserId((int) walkInfo.userId);
		walkPrefs.setStatus(newStatusId);

		// Status 3 is the one getPrimaryStatusText labels as walk user not yet created; the
		// tutorial is shown and needsReload stays true.
		if (newStatusId == 3) {
			walkStatusStore.setTutorialUserId((int) walkInfo.userId);
			showTutorial();
		} else {
			needsReload = false;
			if (tutorialSlideView.isShown()) {
				tutorialSlideView.hideView();
			}
			// The checks run in order: no active campaign, then activation pending, then the
			// primary-device dialog, then the list. The list is shown only when the app is
			// activated or the status is 1; in any other case the views keep their current
			// visibility.
			if (isCampaignInactive()) {
				showNoCampaignView();
			} else {
				if (isActivationPendingState()) {
					challengeListView.setVisibility(View.GONE);
					noPermissionImage.setVisibility(View.VISIBLE);
					noPermissionHint.setVisibility(View.VISIBLE);
					checkPermission();
				} else {
					if (shouldShowStepsPrimary(oldStatusId, newStatusId)) {
						showPrimaryDialog();
						walkStatusStore.setPrimaryDialogShown(true);
					} else if (walkPrefs.isActivated() || newStatusId == 1) {
						showChallengeList();
					}
				}
			}

			// Status 0 is split by activation state; every other status that reaches here, 1
			// included, is reported as activateSub.
			if (newStatusId == 0 && walkPrefs.isActivated()) {
				VmApp.getInstance().setWalkUserType("activate");

			} else if (newStatusId == 0 && !walkPrefs.isActivated()) {
				VmApp.getInstance().setWalkUserType("nonActivate");
			} else {
				VmApp.getInstance().setWalkUserType("activateSub");
			}
		}

		// Cleared only after this load has rebuilt the header, so a refresh affects exactly one
		// load.
		if (pendingRefresh) {
			pendingRefresh = false;
			weeklyChallengeController.markFirstLoadDone();
		}

		finishProgress();

		// Sent after every completed load, including the tutorial case.
		sendScreenAnalytics();

		AppLogger.debug("Walk info load finish");
	}

	/**
	 * The header counts as missing until the controller holds a weekly challenge view.
	 */
	public final boolean isChallengeViewMissing() {
		return weeklyChallengeController.getWeeklyChallengeView() == null;
	}

	public WalkInfoVO getWalkInfo() {
		return walkInfo;
	}

	public ChallengeViewHelper getChallengeViewHolder() {
		return weeklyChallengeController;
	}

	/**
	 * The same list object backs the adapter, so it is cleared and refilled in place.
	 */
	public final void updateChallengeList(WalkInfoVO info) {
		challenges.clear();

		WeeklyStepModel weeklyChallengeInfo = CampaignMapper.getInstance().toWeeklyStepModel(info);
		List<WalkCampaign> challengeItem = CampaignMapper.getInstance().toCampaignItems(info);

		// On a refresh the day flags are cleared before the header is rebound, so every day starts
		// enabled again.
		if (pendingRefresh) {
			resetDayStatus();
		}

		updateChallengeHeader(weeklyChallengeInfo);

		challenges.addAll(challengeItem);
		challengeAdapter.notifyDataSetChanged();

		// Set only once; later calls only notify the adapter.
		if (challengeListView.getAdapter() == null) {
			challengeListView.setAdapter(challengeAdapter);
		}
	}

	/**
	 * A header is created when none exists. On a refresh with model data, the existing header view
	 * is rebound with the new model, or a new one is created if the controller no longer holds
	 * one.
	 */
	public final void updateChallengeHeader(WeeklyStepModel challengeInfo) {
		if (isChallengeViewMissing()) {
			addChallengeHeader(challengeInfo);
		}

		if (pendingRefresh && challengeInfo != null) {
			WalkWeeklyChallengeView weeklyChallengeView = weeklyChallengeController.getWeeklyChallengeView();
			if (weeklyChallengeView == null) {
				addChallengeHeader(challengeInfo);
			} else {
				setupChallengeView(weeklyChallengeView, challengeInfo);
			}
		}
	}

	public final void addChallengeHeader(WeeklyStepModel challengeInfo) {
		// A new header view is created on each call and added to the list's headers.
		WalkWeeklyChallengeView weeklyChallengeView = new WalkWeeklyChallengeView(this);
		setupChallengeView(weeklyChallengeView, challengeInfo);

		challengeListView.addHeaderView(weeklyChallengeView);

	}

	public final void setupChallengeView(WalkWeeklyChallengeView weeklyChallengeView, WeeklyStepModel challengeInfo) {
		// The controller keeps a single pager adapter and reuses it across header
		// rebuilds.
		weeklyChallengeController.attachView(weeklyChallengeView);

		WalkPagerAdapter dialog = weeklyChallengeController.getPagerAdapter();

		// A pager adapter is created only when the controller does not hold one yet.
		if (dialog == null) {
			dialog = new WalkPagerAdapter(getSupportFragmentManager());
		}

		weeklyChallengeController.setOnHelpClickListener(openIntroClickListener);
		weeklyChallengeController.setOnRefreshClickListener(refreshClickListener);
		weeklyChallengeController.setPagerAdapter(dialog);

		// An active challenge is filled from both walkInfo and the model; an inactive one only
		// switches the layout.
		if (challengeInfo.active) {
			weeklyChallengeController.showActiveChallenge();
			weeklyChallengeController.updateChallenge(walkInfo, challengeInfo);
		} else {
			weeklyChallengeController.showInactiveChallenge();
		}
	}

	/**
	 * With no entry the day is enabled, so after resetDayStatus every weekday returns true until
	 * setDayStatus(weekday, false) is called.
	 */
	public boolean isDayEnabled(int index) {
		Boolean status = dayStatus.get(index);
		if (status == null) {
			return true;
		}
		return status;
	}

	public WeeklyStepInfo getWeeklyStepInfo(int weekday) {
		return weeklyChallengeController.getWeeklyStepInfo(weekday);
	}

	public void setDayStatus(int weekday, boolean enabled) {
		dayStatus.put(weekday, enabled);
	}

	/**
	 * Clears both this map and the controller's state, so the two stay in step.
	 */
	public final void resetDayStatus() {
		dayStatus.clear();
		weeklyChallengeController.reset();
	}

	public final void trackScreen() {
		VmApp.getInstance().attachDataStore(this, "ウォーク - TOP");
	}

	/**
	 * The link status value sent with the event comes from getPrimaryStatusText.
	 */
	public final void sendScreenAnalytics() {
		AnalyticsTracker.trackScreen(this, AnalyticsScreen.SCREEN_VIEW_WALK);
		Map<AnalyticsKey, String> params = new HashMap<>();
		params.put(AnalyticsKey.WALK_LINK, getPrimaryStatusText(walkInfo.status));
		AnalyticsTracker.trackEvent(this, AnalyticsEvent.WALK_DEVICE_LINK_STATUS, params);
	}

	/**
	 * Labels status 0 as the primary device, 1 as a secondary device and 3 as walk user not yet
	 * created; any other value gives an empty string.
	 */
	public final String getPrimaryStatusText(int status) {
		String result = "";
		switch (status) {
			case 0:
				result = "プライマリ端末";
				break;
			case 1:
				result = "セカンダリ端末";
				break;
			case 3:
				result = "ウォークユーザー未作成";
				break;
		}

		return result;
	}

	/**
	 * Shown only if it is not already visible; the dialogs use getFragmentManager, while the
	 * header and tutorial pagers use the support fragment manager.
	 */
	public void showPrimaryDialog() {
		Dialog dialog = primaryStepsDialog.getDialog();
		if (dialog == null || !dialog.isShowing()) {
			primaryStepsDialog.show(getFragmentManager(), "WalkStepsPrimaryDialogFragment");
		}
	}

	/**
	 * A new tutorial adapter is bound each time the status is 3.
	 */
	public final void showTutorial() {
		WalkTutorialPagerAdapter adapter = new WalkTutorialPagerAdapter(getSupportFragmentManager());
		tutorialSlideView.bindAdapter(adapter);

		VmApp.getInstance().attachDataStore(this, "ウォーク - チュートリアル（概要・ベネフィット）");
	}

	/**
	 * Hides the list and the permission views, then loads the notice image asynchronously into
	 * noCampaignImage.
	 */
	public final void showNoCampaignView() {
		challengeListView.setVisibility(View.GONE);
		noPermissionHint.setVisibility(View.GONE);
		noPermissionImage.setVisibility(View.GONE);
		noCampaignView.setVisibility(View.VISIBLE);

		new ImageLoadTask2(noCampaignImage).execute("https://cdn.app.example/images/walk/top/walk_top_not_1.png");
	}

	/**
	 * Without the runtime permission the system prompt is requested; with it, the app's permission
	 * dialog is shown unless it is already visible. permissionDialogShown is set either way, so
	 * isActivationPendingState returns false until onResume resets it after a deactivation.
	 */
	public final void checkPermission() {
		if (!hasActivityPermission()) {
			requestActivityPermission();
			permissionDialogShown = true;
		} else {
			Dialog dialog = permissionDialog.getDialog();
			if (dialog == null || !dialog.isShowing()) {
				permissionDialog.show(getFragmentManager(), "VmWalkPermissionDialogFragment");
				permissionDialogShown = true;
			}
		}
	}

	/**
	 * The runtime permission for counting steps (activity recognition, Android 10 and later).
	 */
	public final boolean hasActivityPermission() {
		// Below Android 10 there is no runtime permission to check, so the result is true.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
			|| ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The answer comes back to onRequestPermissionsResult under request code 700.
	 */
	public final void requestActivityPermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 700);
	}

	/**
	 * which 1 starts recording. which 2 takes one step per tap: the runtime permission first, then
	 * authorization unless WalkUpdateManager.permissionPending is set, then recording if it is not
	 * running yet. For example, with the permission granted but not authorized, a tap requests
	 * authorization. which 0 only dismisses.
	 */
	public BaseDialogFragment3.ResultListener permissionDialogListener = new BaseDialogFragment3.ResultListener() {

		@Override
		public void onResult(BaseDialogFragment3 dialog, int which) {
			dialog.dismiss();
			if (which == 1) {
				walkPrefs.startRecording(getApplicationContext());

			} else if (which == 2) {
				if (!hasActivityPermission()) {
					requestActivityPermission();

				} else if (!walkPrefs.isAuthorized() && !WalkUpdateManager.permissionPending) {
					walkPrefs.requestAuthorization(WalkTopActivity.this);

				} else {
					if (!walkPrefs.isRecording()) {
						walkPrefs.startRecording(WalkTopActivity.this);
						needsReload = true;
					}
				}
			}
		}
	};

	/**
	 * Refreshes the rows before the list becomes visible; a secondary device (status 1) with
	 * isStepsInstrumentationNone also gets the not-count dialog.
	 */
	public final void showChallengeList() {
		updateChallengeList(walkInfo);
		noPermissionHint.setVisibility(View.GONE);
		noPermissionImage.setVisibility(View.GONE);
		challengeListView.setVisibility(View.VISIBLE);

		if (walkInfo.isStepsInstrumentationNone && 1 == walkInfo.status) {
			showNotCountDialog();
		}
	}

	public final void showNotCountDialog() {
		Dialog dialog = notCountDialog.getDialog();
		if (dialog == null || !dialog.isShowing()) {
			notCountDialog.show(getFragmentManager(), "VmWalkNotCountDialogFragment");
		}
	}

	/**
	 * True only for the primary status 0 when not activated and no permission prompt has been
	 * shown since the last reset.
	 */
	public final boolean isActivationPendingState() {
		if (!permissionDialogShown && walkInfo.status == 0 && !walkPrefs.isActivated()) {
			return true;
		}

		return false;
	}

	/**
	 * which 2 asks the server to make this device the primary one; other values only dismiss.
	 */
	public BaseDialogFragment3.ResultListener notCountDialogListener = new BaseDialogFragment3.ResultListener() {

		@Override
		public void onResult(BaseDialogFragment3 dialog, int which) {
			dialog.dismiss();
			if (which == 2) {
				updatePrimaryStatus();
			}
		}
	};

	/**
	 * which 1 asks the server to make this device the primary one; other values go on to show the
	 * list.
	 */
	public BaseDialogFragment3.ResultListener primaryDialogListener = new BaseDialogFragment3.ResultListener() {

		@Override
		public void onResult(BaseDialogFragment3 dialog, int which) {
			dialog.dismiss();
			if (which == 1) {
				updatePrimaryStatus();
			} else {
				showChallengeList();
			}
		}
	};

	/**
	 * A parse failure goes to the base onError with no task. On success the weekly steps are
	 * stored in GoalStateStore, then onWalkInfoLoaded runs on the UI thread and calls
	 * finishProgress again.
	 */
	public ApiCallback walkInfoCallback = new ApiCallback(this, this) {

		@Override
		public void onResponse(int statusCode, ApiResponse response) {
			AppLogger.debug("onResponse");
			finishProgress();

			try {
				walkInfo = (WalkInfoVO) ResponseParser.getInstance().parse(response, ApiRequestType.Kind.WALK_INFO);
			} catch (JSONException e) {
				AppLogger.debugException("Failed to parse JSON", e);
				super.onError(statusCode, null);
				return;
			}

			GoalStateStore.getInstance().saveWeeklySteps(walkInfo.weeklyStepInfoList);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onWalkInfoLoaded();
				}
			});
		}

		@Override
		public void onError(int statusCode, HttpAsyncTask error) {
			AppLogger.debug("onError. statusCode: " + statusCode);
			finishProgress();
			super.onError(statusCode, error);
		}

		@Override
		public void onMaintenance(MaintenanceType info) {
			AppLogger.debug("onMaintenance, Maintenance type: " + info);
			finishProgress();
			super.onMaintenance(info);
		}
	};

	/**
	 * On success the user id, weekly total, last check time (start of today) and status 0 are
	 * stored before the screen continues, so the next onWalkInfoLoaded sees 0 as the old status.
	 * Any exception while handling the response is sent to onError with a null task.
	 */
	public final void updatePrimaryStatus() {
		showProgress();
		new WalkApiRequest().setPrimary(new ApiCallback(this, this) {
			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				try {
					SetPrimaryVO data = (SetPrimaryVO) ResponseParser.getInstance().parse(response, ApiRequestType.Kind.SET_PRIMARY);
					HealthConnectManager walkPrefs = VmApp.getInstance().getApiClient();
					walkStatusStore.setUserId((int) data.userId);
					walkStatusStore.setWeeklyTotal(data.weeklyTotalSteps);

					walkPrefs.setLastCheckTime(DateUtils.startOfDay(new Date()).getTime());
					walkPrefs.setStatus(0);
					AppLogger.debug("primary status changed");

					// Then follows the same branch as handler message 42: the permission flow if
					// activation is pending, otherwise a reload.
					needsReload = true;
					if (isActivationPendingState()) {
						finishProgress();
						checkPermission();
					} else {
						reloadIfNeeded();
					}

				} catch (Exception e) {
					AppLogger.error("Error: failed to convert json." + e);
					onError(statusCode, (HttpAsyncTask) null);
				}
			}
		});
	}

	/**
	 * The message is cut to 15 characters for the screen name; a 20-character message keeps its
	 * first 15. which 2 opens the help page with the app id and version and leaves the dialog
	 * open; any other choice dismisses it and fetches walk info again. If a dialog with this tag
	 * already exists, no second one is shown and walk info is fetched straight away.
	 */
	public final void showPlayServiceErrorDialog(String message) {

		if ((!TextUtils.isEmpty(message) && message.length() > 15)) {
			message = message.substring(0, 15);
		}

		UnderlinedErrorDialog dialog = UnderlinedErrorDialog.newInstance();
		Bundle args = new Bundle();
		args.putString("title1", getString(R.string.strWalkPlayServiceErrorDialogTitle));
		args.putString("text1", getString(R.string.strWalkPlayServiceErrorDialogText1));
		args.putString("text2", getString(R.string.strWalkPlayServiceErrorDialogText2));
		args.putBoolean("underLineUsed", true);
		args.putString("underLineTarget1", getString(R.string.strWalkPlayServiceErrorDialogUnderlineTarget));
		args.putString("screenName", "ウォーク - Google Fitエラー_" + message);
		dialog.setArguments(args);
		dialog.setResultListener(new BaseDialogFragment3.ResultListener() {

			@Override
			public void onResult(BaseDialogFragment3 dialog, int which) {
				if (which == 2) {

					Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
					intent.putExtra("url",
						String.format("https://www.app.example/spn/app/help/?appid=%s&version=%s#app_contact",
							VmApp.getInstance().getAppId(), AppUtils.getAppVersionName()));
					intent.putExtra("title", R.string.strTitleWebViewHelp);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					dialog.dismiss();
					requestWalkInfo();
				}
			}
		});

		if (getFragmentManager().findFragmentByTag("PlayServiceErrorDialogDialogFragment") == null) {
			dialog.show(getFragmentManager(), "PlayServiceErrorDialogDialogFragment");
		} else {
			requestWalkInfo();
		}
	}

	/**
	 * The no-campaign view is used only when both the total and the weekly campaign flags are
	 * false.
	 */
	public final boolean isCampaignInactive() {
		return !walkInfo.isTotalCampaignActive && !walkInfo.isWeeklyCampaignActive;
	}

	public View.OnClickListener openIntroClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Started from the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
			intent.putExtra("url", "https://www.app.example/spn/app/walk/info.html");
			intent.putExtra("title", R.string.strWalkIntroductionTitle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	public View.OnClickListener useClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs the same permission flow as after a load with activation pending.
			checkPermission();
		}
	};

	public View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clears the header state and scrolls to the top, then forces a full reload that also
			// rebinds the header and clears the day flags.
			getChallengeViewHolder().clear();
			scrollToTopAndReset();

			needsReload = true;
			pendingRefresh = true;
			resetDayStatus();
			reloadIfNeeded();
		}
	};

	public AbsListView.OnScrollListener challengeScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Every scroll callback is forwarded to the controller; changes of scroll state are
			// ignored.
			getChallengeViewHolder().onListScrolled();
		}
	};

	public final void scrollToTopAndReset() {
		challengeListView.smoothScrollToPosition(0);
		weeklyChallengeController.resetScrollState();
	}

	/**
	 * Returns false for a secondary device without step counting, which gets the not-count dialog
	 * instead. Otherwise the dialog shows when it has not been shown yet and the new status is not
	 * 0. For example, old 0, new 1 with the flag set: the flag is cleared and the method returns
	 * true.
	 */
	public final boolean shouldShowStepsPrimary(int oldStatusId, int newStatusId) {
		if (walkInfo.isStepsInstrumentationNone && 1 == walkInfo.status) {
			return false;
		}
		// プライマリ端末から変わった場合は表示済みフラグを戻す
		if (oldStatusId != newStatusId && oldStatusId == 0) {
			walkStatusStore.setPrimaryDialogShown(false);
		}
		return !(walkStatusStore.isPrimaryDialogShown() || newStatusId == 0);
	}

	public class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			AppLogger.debug("handleMessage: " + msg);
			// Messages that arrive while another activity is current are consumed without any
			// action.
			if (VmApp.activityTracker.getCurrentActivity() == WalkTopActivity.this) {
				switch (msg.what) {
					case 41:
						AppLogger.debug("data upload finished");
						// Fetches directly instead of going through
						// WalkUpdateManager.requestReload.
						requestWalkInfo();
						break;

					case 42:
						AppLogger.debug("primary status changed");

						if (isActivationPendingState()) {
							finishProgress();
							checkPermission();
						} else {
							reloadIfNeeded();
						}

						break;

					case 43:
						AppLogger.debug("hasPermission changed");
						reloadIfNeeded();
						break;

					case 44:
						// The message object carries the error text that is cut down for the
						// dialog's screen name.
						showPlayServiceErrorDialog((String) msg.obj);
						break;

					default:
						// Unknown message codes are reported as not handled.
						return false;
				}
			}

			return true;
		}
	}
}
