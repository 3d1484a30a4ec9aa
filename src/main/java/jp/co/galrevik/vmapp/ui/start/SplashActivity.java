/*
 * Runs the launch sequence behind the splash screen and then picks the first real screen. onCreate
 * records launch times, arms a two-count startupLatch and registers the auth launcher. onResume
 * checks connectivity and optional biometric authentication before calling startAppInitialization,
 * which resets app state and calls the base version check with startAppLaunchTask as its callback.
 * The overridden update hooks then either show a forced or optional update dialog or go to
 * checkSetupAndProceed, which chooses the first-time flow or awaitStartupAndContinue. Both paths
 * wait in a background task until the splash animation end and the background image download have
 * each counted the latch down. Only then do they leave through the base first-time screen or
 * startNextActivity, which routes by link, notification action or push deep link and queues
 * screens in the static pendingStarts.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.zaltador.cokeon.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.ImageCache;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.AuthActivity;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.news.NoticeActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.start.view.SplashView;
import jp.co.galrevik.vmapp.ui.support.AccountDeleteActivity;
import jp.co.galrevik.vmapp.ui.support.AppSettingActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;
import jp.co.galrevik.vmapp.ui.ticketpresent.receive.ReceiveTicketFinishActivity;
import jp.co.galrevik.vmapp.ui.vm.VmListActivity;
import jp.co.galrevik.vmapp.ui.vm.VmSearchActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import unnamed.CampaignKeyApi;
import unnamed.AppAnimator;
import unnamed.CommunicationErrorDialog;
import unnamed.AnalyticsKey2;
import unnamed.ApiEndpoints;
import unnamed.ApiResponse;
import unnamed.ActionCode;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment3;
import unnamed.BiometricAuthKt;
import unnamed.DownloadCallback;
import unnamed.ExecutorProvider;
import unnamed.ForceUpdateDialog;
import unnamed.HomeAnimationClient;
import unnamed.LaunchTaskFactory;
import unnamed.ModelDownloadTask;
import unnamed.Logger3;
import unnamed.PushType;
import unnamed.PushUtils;
import unnamed.ShareKey;
import unnamed.StatusBarHelper;
import unnamed.TicketNavigator;
import unnamed.TimingTracker;
import unnamed.UpdateDialogs;
import unnamed.VendingMachineController;
import unnamed.VmErrorHandler;

/**
 * スプラッシュ画面アクティビティです。
 * 起動シーケンスの開始起点となります。
 */
public class SplashActivity extends BaseActivity {
    /** 認証画面から戻ってきたか */
    public static boolean authReturned = false;

    /**
     * Registered in onCreate, as the activity result API requires registration before the activity
     * starts. Each AuthActivity launched from onResume reports back through onAuthResult.
     */
    public ActivityResultLauncher<Intent> authLauncher;

    /**
     * スプラッシュ画面の待機用 AsyncTask。
     * {@link #startupLatch} が 0 になるのを待ってから次の処理へ進む。
     */
    public AsyncTask<Void, Void, Void> startupTask;

    // スプラッシュアニメーション終了と画像ダウンロード完了を待つためのカウンタ
    public CountDownLatch startupLatch;

    /** アップデートの必要性 */
    public int appUpdateStatus = 0;

    /**
     * Set by startAppInitialization and cleared when a wait task finishes or the user chooses to
     * update. Repeated onResume calls and the auth result callback therefore cannot run
     * initialization twice in one cycle.
     */
    public boolean launchInProgress = false; // 起動処理が開始されているか


    /**
     * 遷移待機中の次画面の情報。
     * 大抵の場合は遷移先のActivityの{@link Intent}だが、ホーム画面からニュース詳細など特定情報からの遷移が必要な場合は
     * 遷移先の種別を指定する {@link LaunchArgs.LaunchExtras} を指定する。
     */
    public static Queue<LaunchArgs> pendingStarts = new ArrayDeque<>();


    /**
     * Prepares per-launch state only. Navigation never starts here; it waits for onResume or the
     * auth result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimingTracker.INSTANCE.mark("app_launch_time");   // 時間計測用

        // Cleared here and set again in startAppInitialization after session state is reset, so
        // the flag reads true only once initialization has actually begun.
        VmApp.getInstance().setSplashStartFlag(false);
        Logger3.info("起動シーケンス開始");
        setContentView(R.layout.activity_splash);

        VendingMachineController.getInstance().setLocked(false);

        PushUtils.init();

        // 待ち受けスレッドをブロックするカウンタ
        startupLatch = new CountDownLatch(2); // 1: 画面アニメ、2: 画像ダウンロード

        // スプラッシュ画面のアニメーション終了のイベントを受け取る
        SplashView splash = findViewById(R.id.animation_bg);
        // The lambda hands the view itself to onSplashAnimationEnd, so the handler can unregister
        // before making its one countdown of the latch.
        splash.setSplashListener(() -> onSplashAnimationEnd(splash));

        // 前回起動から30日以上経過していればイベントを送信する
        long lastRunTime = VmApp.getInstance().getEveryRunTime();
        // Launch times are kept in whole seconds. The stored last-run value is read before it is
        // overwritten a few lines below.
        long sysTime = System.currentTimeMillis() / 1000;
        // 2592000 is 30 × 24 × 60 × 60 seconds. Example: last run 1,000,000 and now 3,600,000
        // differ by 2,600,000, which exceeds the limit, so the event is sent. A stored 0 means no
        // earlier launch was recorded, so no event is sent.
        if ( ((lastRunTime != 0) && ((sysTime - lastRunTime) > 2592000)) ) {
            VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventActOv30d());
        }

        // インストールの初回起動時間を設定する
        if (VmApp.getInstance().getFirstRunTime() == 0) {
            // Written only while the stored value is still 0, so the first launch time is never
            // moved forward by later launches.
            VmApp.getInstance().setFirstRunTime(sysTime);
        }
        // Updated after the 30-day check so that the check always compares with the previous
        // launch and never with this one.
        VmApp.getInstance().setEveryRunTime(sysTime);

        // ステータスバーの色を赤色にする
        StatusBarHelper.setStatusBarColor(this, "#F40000");

        // 初回起動日を保存する
        if (TextUtils.isEmpty(VmApp.getInstance().getAppFirstBeginKey())) {
            // Locale.JAPAN fixes the digits and separators. The date itself comes from the
            // device's default time zone, which SimpleDateFormat uses unless another zone is set.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
            Date date = new Date();
            VmApp.getInstance().setAppFirstBeginKey(dateFormat.format(date));
        }

        VendingMachineController.getInstance().setPioServerAddress();
        VendingMachineController.getInstance().sendFilesToPio();


        // The callback ignores the ActivityResult's result code. A cancelled or failed
        // authentication reaches onAuthResult exactly like a successful one.
        authLauncher = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> onAuthResult(result));
    }

    /**
     * Result callbacks arrive before the following onResume. That onResume sees authReturned set,
     * skips the auth screen, clears the flag and finds launchInProgress already true, so its
     * startAppInitialization call returns at once.
     */
    private void onAuthResult(ActivityResult result) {
        // 認証後に実処理を開始する
        startAppInitialization();
        authReturned = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The waiting task is cancelled, which interrupts its wait. Late countdowns check the
        // latch for null and stop.
        if (startupTask != null) {
            // Besides interrupting the await, cancel(true) makes AsyncTask call onCancelled
            // instead of onPostExecute. A destroyed splash therefore never starts the next screen.
            startupTask.cancel(true);
        }
        startupLatch = null;
        startupTask = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later reads of getIntent() in hasLoginOrMigrationIntent, startAppInitialization and
        // startNextActivity then see the newest link or notification rather than the one that
        // first created the activity.
        setIntent(intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        VmApp.getInstance().attachDataStore(this, "起動");

        // Checked on every resume. While offline, the dialog appears each time the activity
        // resumes, and initialization only starts from the dialog's listener.
        if ( AppUtils.isNetworkConnected() == false ) {
            // 通信不可はエラー表示

            Logger3.debug("通信不可");
            BaseDialogFragment3 commErrorDialog = CommunicationErrorDialog.newInstance();
            // Any button result continues the same way; which is not inspected.
            commErrorDialog.setResultListener((dialog2, which) -> {
                onCommErrorContinue(dialog2, which);
            });

            commErrorDialog.show(getFragmentManager(), "VmCommunicationErrorDialogFragment");

        } else {

            // ログインまたは移行の場合は生体認証をスキップ
            if (!hasLoginOrMigrationIntent()) {
                // This check skips authentication on the resume right after the auth screen
                // returned.
                if (BiometricAuthKt.isBiometricEnabled() && !authReturned) {
                    // Returns without initializing. Initialization resumes from onAuthResult once
                    // AuthActivity finishes.
                    Intent i = new Intent(this, AuthActivity.class);
                    authLauncher.launch(i);
                    return;
                }
                // The app's own security setting also demands authentication, but only on devices
                // with biometric hardware. Without hardware the setting is not acted on here.
                if (VmApp.getInstance().isAppSecuritySetting() &&
                        BiometricAuthKt.hasBiometricHardware()) {
                    if (!authReturned) {
                        Intent i = new Intent(this, AuthActivity.class);
                        authLauncher.launch(i);
                        return;
                    }
                }
                // Reached when no auth screen applies or one has just returned. Clearing the
                // static flag means the next resume asks again.
                authReturned = false;
            }

            // Both the auth path and this path end up here. The launchInProgress guard inside
            // makes the second arrival a no-op.
            startAppInitialization(); // 初期化処理開始へ
        }
    }

    /**
     * Lets the launch proceed without a network. Later API calls in the sequence must cope with
     * failing on their own.
     */
    private void onCommErrorContinue(BaseDialogFragment3 dialog, int which) {
        Logger3.debug("処理を継続します。");
        dialog.dismiss();
        startAppInitialization(); // 通信エラーでも先へ進める
    }

    /**
     * Returns true only when the current intent's link has the screen name loginComplete or
     * migration. A missing link, any other name or a null name gives false, and authentication is
     * then considered as usual.
     */
    public final boolean hasLoginOrMigrationIntent() {
        Uri intentUri = getIntent().getData();
        Logger3.debug("IntentUri=" + intentUri);
        // Null data is checked first because getScreenNameFromUri reads the scheme.
        if (intentUri != null && isExternalUrlSchemeOrUniversalLink(intentUri)) {
            String screenName = getScreenNameFromUri(intentUri);
            if ("loginComplete".equals(screenName) || "migration".equals(screenName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初回ログイン・復元画面へ進む前に、画像ダウンロードとアニメーションの完了を待つ。
     */
    @Override
    public void startFirstTimeStartupActivity(Integer status) {
        // The download is guarded by imageDownloadStarted, so calling this twice in one cycle does
        // not add a second countdown for the image.
        downloadTopBgImage(); // Splash画面での画像ダウンロード

        // Only one waiting task may be live. Cancelling the older one interrupts its await, and it
        // then skips onPostExecute, so only the newest task navigates.
        if ( startupTask != null && startupTask.getStatus() == AsyncTask.Status.RUNNING ) {
            startupTask.cancel(true);
        }
        // Waits off the main thread for startupLatch to reach zero. Exceptions from the await,
        // including the InterruptedException from cancel(true), are caught and logged.
        startupTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                // After onDestroy the latch is null, so the task returns at once instead of
                // waiting on a released object.
                if ( SplashActivity.this == null || SplashActivity.this.startupLatch == null ) { return null; }
                try {
                    Logger3.trace();
                    SplashActivity.this.startupLatch.await();
                    Logger3.trace();
                }
                catch (Exception e) {
                    Logger3.error("割り込み/もしくはインスタンス破棄が発生しました。", e);
                }
                return null; // ブロック解除
            }
            @Override
            public void onPostExecute(Void aVoid) {
                if ( SplashActivity.this == null ) { return; }
                Logger3.info("待機していたスレッドがすべて完了しました。");
                // Both flags are cleared before leaving, so a later return to this activity can
                // run initialization and the image download again.
                launchInProgress = false;
                imageDownloadStarted = false;
                // Reaches the base implementation explicitly; calling it without super would
                // re-enter this override and start another wait.
                SplashActivity.super.startFirstTimeStartupActivity(status);
                // After the base first-time screen is started, a pending login link also opens
                // DeviceChangeActivity in first-login mode. handleLoginLink has by then queued the
                // login screen in pendingStarts.
                if (handleLoginLink()) {
                    Intent deviceChangeIntent = new Intent(getApplicationContext(), DeviceChangeActivity.class);
                    deviceChangeIntent.putExtra("isFirstTimeLogin", true);
                    startActivity(deviceChangeIntent);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }


    /**
     * Dispatches on status. Status 2 and 1 show dialogs whose listeners continue the flow; any
     * other value records updateStatus and proceeds directly. Example: status 0 with updateStatus
     * 1 stores 1 in appUpdateStatus, and checkSetupAndProceed then sends even a set-up user to the
     * first-time flow.
     */
    @Override
    public void showUpdateDialogIfNecessary(int status, int updateStatus, UpdateCallback callback) {
        if ( status == 2 ) {
            // 強制アップデートあり。
            if (VendingMachineController.getInstance().isConnected2()) {
                VendingMachineController.getInstance().checkReadiness();
            }
            VendingMachineController.getInstance().stopVmSearch2();

            ForceUpdateDialog updateDialog = ForceUpdateDialog.newInstance();
            // The forced dialog has one way forward: its listener opens the store and does not
            // continue the launch.
            updateDialog.setResultListener(this::onForceUpdateConfirmed);
            showForceUpdateDialogFragmentIfExists(updateDialog);
        }
        else if ( status == 1 ) {
            // 任意アップデートあり。
            BaseDialogFragment3 dialog = UpdateDialogs.newOptionalUpdateDialog(updateStatus);
            // The dialog's which value is forwarded so onClickOptionalUpdate can tell "update"
            // from "later".
            dialog.setResultListener((selectDialog, which) -> {
                onOptionalUpdateChoice(updateStatus, selectDialog, which);
            });
            dialog.show(getFragmentManager(), "optionalUpdate");
        }
        else {
            // Must be stored before checkSetupAndProceed, which reads appUpdateStatus rather than
            // taking a parameter.
            appUpdateStatus = updateStatus;
            checkSetupAndProceed();
        }
    }

    /**
     * Clears launchInProgress before leaving for the store. When the user comes back, onResume can
     * start initialization again. The dialog's which value is not used.
     */
    public final void onForceUpdateConfirmed(BaseDialogFragment3 dialog, int which) {
        launchInProgress = false;
        startGooglePlay();
    }

    /**
     * The dialog's which is passed as the status argument of onClickOptionalUpdate, and no
     * callback is given.
     */
    public final void onOptionalUpdateChoice(int updateStatus, BaseDialogFragment3 dialog, int which) {
        onClickOptionalUpdate(which, updateStatus, null);
    }

    @Override
    public void onClickOptionalUpdate(int status, int updateStatus, UpdateCallback callback) {
        // Here status is the dialog button: 1 opens the store and resets launchInProgress, while
        // any other value, such as choosing later, continues to checkSetupAndProceed.
        if (status == 1) {
            launchInProgress = false;
            startGooglePlay();
        } else {
            checkSetupAndProceed();
        }
    }

    /**
     * Releases the animation's share of the latch without waiting for the animation. Removing the
     * listener first keeps onSplashAnimationEnd from counting the same share down again.
     */
    public final void finishSplashAnimation() {
        SplashView splash = (SplashView) SplashActivity.this.findViewById(R.id.animation_bg);
        splash.setSplashListener(null);
        // アニメーション完了
        countDownStartupLatch();
    }

    /**
     * Normal end-of-animation path. The listener is removed before counting down, so this view
     * releases at most one count through this handler.
     */
    public final void onSplashAnimationEnd(SplashView splash) {
        splash.setSplashListener(null);
        // アニメーション完了
        countDownStartupLatch();
    }

    /** 画像ダウンロード処理が開始されているか */
    public boolean imageDownloadStarted = false;

    /**
     * 初回ログイン・復元画面用の背景画像をダウンロードする。
     * 二重に開始されないようにする。
     */
    public final void downloadTopBgImage() {
        // The flag stays true until a wait task finishes. Until then only the first call in a
        // cycle starts a download and registers its countdown.
        if ( imageDownloadStarted ) {
            Logger3.debug("すでに画像ダウンロード処理が開始されているので後続の処理はスキップします");
            return;
        }

        // Set before the task starts, so a re-entrant call during the download returns above.
        imageDownloadStarted = true;

        //画像アセット URL
        final String assetUrl = "https://contents.app.vendor.example/images/support/topbg.png";
        Logger3.debug("download. resourceUrl=" + assetUrl);

        //画像ダウンロード先
        File mFileFolder = new File(getFilesDir().getAbsolutePath());
        // Saved as topbg.png in the app's private files directory. The first-time login and
        // restore screens read it from there.
        File mFile = new File(mFileFolder, "topbg.png");

        // Both outcomes count the latch down. A cancelled download releases the splash the same
        // way a finished one does.
        DownloadCallback finishListener = new DownloadCallback() {
            @Override
            public void onDownloadCancelled() {
                Logger3.debug("初回ログイン・復元画面用の画像ダウンロード時エラーが発生しました。AsyncTaskがキャンセルされました");
                countDownStartupLatch();
            }

            @Override
            public void onDownloadFinished() {
                Logger3.debug("初回ログイン・復元画面用の画像ダウンロードが完了しました。AsyncTaskが終了しました");
                countDownStartupLatch();
            }
        };

        ModelDownloadTask mDownloadTask = new ModelDownloadTask(assetUrl, mFile, finishListener);
        mDownloadTask.execute();
    }

    /**
     * スプラッシュ画面から先に進めるための条件が1つ達成された。
     */
    public final void countDownStartupLatch() {
        // The latch is null after onDestroy. Callbacks that arrive late, such as a download
        // finishing, then do nothing.
        if ( startupLatch == null ) { return; }
        // The count is captured only for the log. Example: 2 becomes 1 after the first event.
        // Counting down at 0 has no effect on a CountDownLatch, so the log would show 0->0.
        long count = startupLatch.getCount();
        startupLatch.countDown();
        Logger3.debug("splash待機数：" + count + "->" + startupLatch.getCount());
    }


    /**
     * 待機がすべて終わったら次の画面へ遷移する。
     */
    public final void awaitStartupAndContinue() {
        // When no download was started, both shares are released now. Example: the latch is 2,
        // this countDown makes it 1, and finishSplashAnimation makes it 0. If the animation had
        // already ended, the count goes from 1 to 0 and the second countDown does nothing. Setting
        // the flag blocks a later download from counting down again.
        if (!imageDownloadStarted) {
            // 画像ダウンロードを行わないので、その分の待機を解除する
            countDownStartupLatch();
            imageDownloadStarted = true;
            finishSplashAnimation();
        }

        // Same single-live-task rule as in startFirstTimeStartupActivity: the replaced task is
        // interrupted and never reaches onPostExecute.
        if (startupTask != null && startupTask.getStatus() == AsyncTask.Status.RUNNING) {
            startupTask.cancel(true);
        }

        // Mirrors the first-time wait task, but its onPostExecute goes to startNextActivity
        // instead of the base first-time screen.
        startupTask = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                if (SplashActivity.this == null || SplashActivity.this.startupLatch == null) {
                    return null;
                }
                try {
                    // すべてのカウントダウンを待つ
                    Logger3.trace();
                    SplashActivity.this.startupLatch.await();
                    Logger3.trace();
                } catch (Exception e) {
                    Logger3.error("割り込み/もしくはインスタンス破棄が発生しました。", e);
                }
                return null; // ブロック解除
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (SplashActivity.this == null) {
                    return;
                }
                Logger3.info("splash待機していたスレッドがすべて完了しました。");
                // Flags are reset before navigating so a later resume of this activity can restart
                // the whole sequence.
                launchInProgress = false;
                imageDownloadStarted = false;
                startNextActivity();
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }


    /**
     * Only delegates. The caller shown is checkSetupAndProceed, for users whose setup is complete.
     */
    public final void retryStartupTasks() {
        awaitStartupAndContinue();
    }


    /**
     * 起動時の初期処理を行う。
     */
    public final void startAppInitialization() {
        // The first caller in a cycle wins. onResume, onAuthResult and the offline dialog all call
        // this, and the later calls return here.
        if (launchInProgress) {
            Logger3.debug("すでに起動処理が開始されているので後続の処理はスキップします");
            return;
        }
        launchInProgress = true;

        Uri uri = getIntent().getData();
        Logger3.debug("uriFromActivityIntent=" + uri);
        // Link launches keep the other activities only when the screen name is login. Every other
        // link, and every launch without a link, closes all activities except this one.
        if ( isExternalUrlSchemeOrUniversalLink( uri ) ) {
            String screenName = getScreenNameFromUri(uri);

            if ( "login".equals(screenName) == false ) {
                VmApp.getInstance().clearActivityExceptCurrent(this);
            }

            ///// 外部URLスキーム ／ ユニバーサルリンク処理 /////
            String trackerToken = uri.getQueryParameter("tracker");
            // The tracker query value is stored as given, and is null when the link has no tracker
            // parameter.
            Logger3.debug("trackerToken=" + trackerToken);
            VmApp.getInstance().setTrackerToken(trackerToken);
        } else {
            VmApp.getInstance().clearActivityExceptCurrent(this);
            Logger3.debug("trackerToken is null.");
            // A launch without a link clears any tracker token left from an earlier link launch.
            VmApp.getInstance().setTrackerToken(null);
        }


        // Animation resources of an earlier home screen are stopped and released, and expired
        // cached images are deleted in the background. This runs before session state is reset.
        HomeAnimationClient.Companion.getInstance().stop();
        AppAnimator.Companion.getInstance().release();

        ImageCache.removeExpiredFilesAsync();

        // The session is cleared before the splash flag is set to true, so code reading the flag
        // sees fresh session state.
        VmApp.getInstance().clearSessionState();
        VmApp.getInstance().setSplashStartFlag(true);

        // Runs before the version check so the invite details are already stored when later
        // screens start.
        handleInviteCompleteLink();

        SplashActivity activity = this;

        // startAppLaunchTask is handed to the base version check as its callback. The local alias
        // just names this activity inside the lambda.
        callCheckAppVersion(null, () -> { activity.startAppLaunchTask(); }); // appLaunch APIを呼ぶ。


        VmApp.getInstance().updateLocation();

        // スクリーンの向きを縦に固定します。
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Without an app id neither the appLaunch API nor the launch task runs.
     */
    public final void startAppLaunchTask() {
        if (VmApp.getInstance().getAppId() == null) {
            return;
        }
        callApiAppLaunch();

        AsyncTask<Void, Void, Void> launchTask = LaunchTaskFactory.Companion.create();
        try {
            // AsyncTask.execute throws IllegalStateException when the task was already started.
            // The catch absorbs that case, as the existing note says it may.
            launchTask.execute();
        } catch (IllegalStateException e) {
            //重複実行でエラーになることは、たいしたことではなく、何もしなくて良い。
        }
    }


    /**
     * セットアップ状態に応じて次の処理へ進む。
     */
    public final void checkSetupAndProceed() {
        // No access token means setup never finished, so the first-time flow runs whatever the
        // update status.
        if (VmApp.getInstance().getAccessToken() == null) {
            Logger3.info("セットアップ未完了。");
            startFirstTimeStartupActivity(appUpdateStatus);
            return;
        }

        // Even with a token, an appUpdateStatus of 1 sends the user through the first-time flow.
        if ( appUpdateStatus == 1 ) {
            Logger3.info("端末データ引き継ぎ済み。");
            startFirstTimeStartupActivity(appUpdateStatus);
            return;
        }

        Logger3.info("セットアップは完了している。");
        // Marked finished before the wait begins, so it is recorded even if the activity is
        // destroyed during the wait.
        VmApp.getInstance().markSetupFinished();

        // This path waits only for the animation; awaitStartupAndContinue releases the image share
        // itself unless a download is already running.
        retryStartupTasks();
    }

    /**
     * ログイン完了のリンクから未セットアップ状態で起動された場合、ログイン画面を遷移待ちに積む。
     * @return 積んだか
     */
    public final boolean handleLoginLink() {
        // The checks run in order: a stored access token ends it first, then a non-link intent,
        // then a screen name other than loginComplete. Only the last case queues the login screen
        // and returns true.
        Uri intentUri = getIntent().getData();
        if (VmApp.getInstance().getAccessToken() != null) {
            return false;
        }
        if (!isExternalUrlSchemeOrUniversalLink(intentUri)) {
            return false;
        }
        if (!"loginComplete".equals(getScreenNameFromUri(intentUri))) {
            return false;
        }
        // The login screen gets the link's azureId and janrainId query values through
        // buildLoginIntent.
        Intent loginIntent = buildLoginIntent(intentUri.getQuery());
        pendingStarts.add(new LaunchArgs(loginIntent, null));
        return true;
    }

    /**
     * スプラッシュ画面終了が確定したときの処理。
     * 起動元のインテントに応じて遷移先を決める。
     */
    public final void startNextActivity() {
        // Order of priority: a link URI wins, then push actions, then the must-buy local
        // notification, then the other local notification actions, then a FirebaseDeeplink extra.
        // Anything unmatched, including a null action, ends on the home screen.
        Logger3.info("startNextActivity is called.");


        Intent activityIntent = getIntent();
        Uri intentUri = activityIntent.getData();
        String actionFromActivityIntent = activityIntent.getAction();
        // May be null. Several branches append it to stored keys as is.
        String pushedMessage = activityIntent.getStringExtra( "MESSAGE" );

        Logger3.info("IntentUri=" + intentUri);

        // Link launches are handled entirely by routeTransitionUri, and notification actions are
        // not looked at.
        if ( isExternalUrlSchemeOrUniversalLink(intentUri) ) {
            String transition = getScreenNameFromUri(intentUri);
            routeTransitionUri(activityIntent, intentUri, transition);
            return;
        }


        // Default destination. The region switch cases below reuse it and may add the popup extra.
        Intent nextIntent = new Intent(getApplicationContext(), HomeActivity.class);

        if (actionFromActivityIntent != null) {
            Logger3.info("アクションの指定あり。 actionFromActivityIntent=" + actionFromActivityIntent);

            // action is non-null here, which handlePushAction needs because its later comparisons
            // call action.equals.
            if ( handlePushAction( actionFromActivityIntent, activityIntent, pushedMessage )) {
                return;
            }

            if (actionFromActivityIntent.equals("LocalNotificationSender.MUST_BUY")) {
                Logger3.info("ニュース詳細を起動します。");
                // The news detail is queued only when a refresh is pending; otherwise the must-buy
                // tap just opens the home page.
                if ( VmApp.getInstance().isRefreshPending() ) {
                    String newsId = activityIntent.getStringExtra("NEWS_ID");
                    // マストバイ通知
                    VmApp.getInstance().updateSecureData("open-message", "local", "mustbuy_news_" + pushedMessage);
                    // Only the news id is set. The URL and unique-id slots that news links fill
                    // stay null here.
                    LaunchArgs.LaunchExtras extras = new LaunchArgs.LaunchExtras(newsId, null, null);
                    pendingStarts.add(new LaunchArgs(null, extras));
                }
                showHomePage();
                return;
            }

            switch (actionFromActivityIntent) {
                // 通知をタップして起動
                case "LocalNotificationSender.VM_DISCONNECTION":
                case "LocalNotificationSender.VM_COMPLETION_OF_CONNECTION":
                case "LocalNotificationSender.GETTING_STAMP":
                case "LocalNotificationSender.ENTER_VM_REGION":
                    Logger3.info("startNextActivity：通知エリアからの起動。");
                    // Only the region-entry action records an open-message and may request the
                    // closing popup. Disconnection and connection-completion taps go to home
                    // unchanged.
                    if (actionFromActivityIntent.equals("LocalNotificationSender.ENTER_VM_REGION")) {
                        VmApp.getInstance().updateSecureData("open-message", "local", "vm_message");
                        if (VendingMachineController.getInstance().checkInRegion() && !VendingMachineController.getInstance().isConnected2()) {
                            // The popup extra is added only when the controller reports being in
                            // the region and not connected.
                            nextIntent.putExtra("need_vending_closing_popup", true);
                        }
                    }
                    startActivity(nextIntent);
                    finish();
                    return;
                case "LocalNotificationSender.ENTER_CVM_REGION":
                case "LocalNotificationSender.CVM_DISCONNECTION":
                case "LocalNotificationSender.CVM_COMPLETION_OF_CONNECTION":
                    if (actionFromActivityIntent.equals("LocalNotificationSender.ENTER_CVM_REGION")) {
                        VmApp.getInstance().updateSecureData("open-message", "local", "vm_message_cvm");
                        if (VendingMachineController.getInstance().checkInRegion() && !VendingMachineController.getInstance().isConnected2()) {
                            nextIntent.putExtra("need_vending_closing_popup", true);
                        }
                    }
                    startActivity(nextIntent);
                    finish();
                    return;
                case "LocalNotificationSender.ENTER_UNKNOWN_REGION":
                case "LocalNotificationSender.UNKNOWN_DISCONNECTION":
                case "LocalNotificationSender.UNKNOWN_COMPLETION_OF_CONNECTION":
                    if (actionFromActivityIntent.equals("LocalNotificationSender.ENTER_UNKNOWN_REGION")) {
                        VmApp.getInstance().updateSecureData("open-message", "local", "vm_message_unknown_vm");
                        if (VendingMachineController.getInstance().checkInRegion() && !VendingMachineController.getInstance().isConnected2()) {
                            nextIntent.putExtra("need_vending_closing_popup", true);
                        }
                    }
                    startActivity(nextIntent);
                    finish();
                    return;
                case "LocalNotificationSender.SUCCESS_CHARGE":
                    // needBackHome together with FLAG_ACTIVITY_CLEAR_TOP lets the history screen
                    // return to home even though no home screen sits below it.
                    Intent chargeIntent = new Intent(getApplicationContext(), UsageHistoryActivity.class);
                    chargeIntent.putExtra("needBackHome", true);
                    chargeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(chargeIntent);
                    finish();
                    return;
                case "LocalNotificationSender.GETTING_TICKET":
                    Intent ticketIntent = new Intent(getApplicationContext(), CokeCardActivity.class);
                    ticketIntent.putExtra("needBackHome", true);
                    ticketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(ticketIntent);
                    finish();
                    return;
                case "LocalNotificationSender.TICKET_PRESENT":
                    Logger3.info("startNextActivity：通知エリアからの起動。");
                    VmApp.getInstance().updateSecureData( "open-message", "local", "ticket_present" );
                    String presentedMessageUrl = activityIntent.getStringExtra("PRESENTED_MESSAGE_URL");
                    activityIntent.getLongExtra("PRESENTED_TICKET_ID", -1L);
                    String presentedTicketUrl = activityIntent.getStringExtra("PRESENTED_TICKET_URL");
                    // nextIntent is replaced, so the home intent prepared above is not used for
                    // ticket presents.
                    nextIntent = new Intent(getApplicationContext(), ReceiveTicketFinishActivity.class);
                    nextIntent.putExtra("MessageUrl", presentedMessageUrl);
                    nextIntent.putExtra("TicketUrl", presentedTicketUrl);

                    startActivity(nextIntent);
                    finish();
                    return;
                default:
                    // Only unmatched actions reach here. When no push deep link is found, the
                    // break falls through to the home screen.
                    if (handleFirebaseDeeplink(nextIntent)) {
                        return;
                    }
                    break;
            }
        }

        Logger3.info("startNextActivity：条件指定が無い為、ホーム画面に遷移します。");
        startActivity(nextIntent);
        finish();
    }

    /**
     * プッシュ通知のアクションに応じて遷移する。
     * @param action 通知のアクション
     * @param activityIntent 起動元のインテント
     * @param pushMessage 通知のメッセージ
     * @return ハンドルできたか
     */
    public final boolean handlePushAction(String action, Intent activityIntent,
                                     String pushMessage) {
        // Returns true for every recognized action and false only from the final else. Most
        // branches start their screen and finish this activity right away.
        boolean isPush = true;
        Intent nextIntent = new Intent(getApplicationContext(), HomeActivity.class);

        if ("jp.co.galrevik.vmapp.notification.VmGcmListenerService.NEWS".equals(action)) {
            // お知らせ
            String newsId = activityIntent.getStringExtra("NEWS_ID");
            // The NEWS_ID extra may be null; it is still logged and sent as the analytics
            // parameter.
            VmApp.getInstance().updateSecureData("open-message", "push", "news_" + pushMessage);
            Map<AnalyticsKey2, String> params = new HashMap<>();
            params.put(AnalyticsKey2.NEWS_ID, newsId);
            AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_NEWS, params);
            showHomePage();
            // Home is shown first and the news detail opened after it. This branch leaves
            // finishing the splash to those calls.
            startNewsDetailActivity(newsId); // ニュース遷移
        } else if ("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET".equals(action)) {
            // チケット有効期限
            VmApp.getInstance().updateSecureData("open-message", "push", "ticket_expiration_date_message");
            // The action string doubles as a boolean extra on the home intent, so home can tell
            // which notification opened it.
            nextIntent.putExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET", true);

            startActivity(nextIntent);
            finish();
        } else if ("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER".equals(action)) {
            // ユーザ休眠化
            VmApp.getInstance().updateSecureData("open-message", "push", "dormant_message");
            nextIntent.putExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER", true);

            startActivity(nextIntent);
            finish();
        } else if ("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TRANSITION".equals(action)) {
            // 画面遷移・URL
            String url = activityIntent.getStringExtra("url");
            VmApp.getInstance().updateSecureData("open-message", "push", url);
            Map<AnalyticsKey2, String> params = new HashMap<>();
            params.put(AnalyticsKey2.URL, url);
            AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_URL, params);

            // UrlRouter picks the activity for the URL. The url extra then gets the localized form
            // of the same URL.
            nextIntent = UrlRouter.buildIntent(this, url, UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextIntent.putExtra("url", UrlRouter.localizeUrl(url));
            // The title is passed as a string resource id, not as text.
            nextIntent.putExtra("title", R.string.titleNewsDetail);

            startActivity(nextIntent);
            finish();
        } else if (action.equals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.WALK")) {
            // ウォーキング
            AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALK, null);
            nextIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            // Tab 0 opens walking here. Tab 1 is used for the two-week challenge and tab 2 for the
            // team challenge below, the same indexes routeTransitionUri and the deep link cases
            // use.
            nextIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
            nextIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 0);
            startActivity(nextIntent);
            finish();
        } else if (action.equals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.CHALLENGE")) {
            // チームチャレンジ
            VmApp.getInstance().updateSecureData("open-message", "push", "teamchallenge_message");
            AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_TEAM_CHALLENGE, null);
            nextIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            nextIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
            nextIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2);
            startActivity(nextIntent);
            finish();
        } else if (action.equals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.2WEEK")) {
            // 2週間チャレンジ
            VmApp.getInstance().updateSecureData("open-message", "push", "2wkchallenge_message");
            AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_TWO_WEEKS_CHALLENGE, null);
            nextIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            nextIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
            nextIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 1);
            startActivity(nextIntent);
            finish();
        } else if (action.equals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.WALLET_PAY")) {
            // お支払い完了
            VmApp.getInstance().updateSecureData("open-message", "push", "wallet_pay_message");
            AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALLET_PAY, null);

            // Home is shown first so it sits under the payment web view.
            showHomePage();
            nextIntent = new Intent(getApplicationContext(), PayWebViewActivity.class);
            nextIntent.putExtra("url", ApiEndpoints.getUsageHistoryUrl());
            nextIntent.putExtra("title", R.string.walletHistoryTitle);
            startActivity(nextIntent);
            finish();
        } else if (action.equals("jp.co.galrevik.vmapp.notification.VmGcmListenerService.WALLET_EXPIRATION_DATE")) {
            // ウォレット残高の有効期限
            VmApp.getInstance().updateSecureData("open-message", "push", "wallet_expiration_date_message");
            AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALLET_EXPIRATION_DATE, null);

            showHomePage();
            nextIntent = new Intent(getApplicationContext(), PayWebViewActivity.class);
            nextIntent.putExtra("url", ApiEndpoints.getWalletIndexUrl(null));
            nextIntent.putExtra("title", R.string.walletTopTitle);
            startActivity(nextIntent);
            finish();
        } else {
            // An unknown action leaves navigation to the caller's remaining checks.
            isPush = false;
        }
        return isPush;
    }

    /**
     * Firebaseから届いた通知のディープリンクに対して処理を行う。
     * @param nextIntent ホーム画面へのインテント
     * @return ここで制御されたか否か
     */
    public final boolean handleFirebaseDeeplink(Intent nextIntent) {
        // Returns false when there are no extras, no FirebaseDeeplink value, an unparsable URI or
        // an invalid deep link. The caller then falls back to the home screen.
        BaseBundle extras = getIntent().getExtras();
        if (extras == null) { return false; }
        // The extra is read untyped and converted with toString, so both a String and a Uri value
        // are accepted.
        Object deepLink = extras.get( "FirebaseDeeplink" );
        if ( deepLink == null ) { return false; }

        URI push = AppUtils.toUri(deepLink.toString());
        if ( push == null ) { return false; }
        if ( ! PushUtils.isValidDeeplink(push) ) { return false; }

        // Query values are taken from the deep link's own URI, not from the launching intent's
        // data.
        Map<String, String> qParams = AppUtils.parseQueryString(push.getQuery());
        switch( PushUtils.parsePushType(qParams.get("pushType")) ) {
            case 1001: {
                // お知らせ
                String newsId = qParams.get("newsId");
                VmApp.getInstance().updateSecureData("open-message", "push", "news_" + newsId);
                Map<AnalyticsKey2, String> params = new HashMap<>();
                params.put(AnalyticsKey2.NEWS_ID, newsId);
                AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_NEWS, params);

                // Unlike the NEWS push action, this path opens the news detail without first
                // calling showHomePage.
                startNewsDetailActivity(newsId);
                finish();
                return true;
            }
            case 1002: {
                // チケット有効期限
                VmApp.getInstance().updateSecureData("open-message", "push", "ticket_expiration_date_message");
                AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_TICKET, null);

                Intent cokecardIntent = new Intent(this.getApplicationContext(), CokeCardActivity.class);
                cokecardIntent.putExtra("needBackHome", true); // ホーム画面へ戻る

                startActivity(cokecardIntent);
                finish();
                return true;
            }
            case 1003: {
                // ユーザ休眠化
                VmApp.getInstance().updateSecureData("open-message", "push", "dormant_message");
                // nextIntent is the caller's home intent, so this case reuses the same destination
                // with the dormant flag set.
                nextIntent.putExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER", true);

                startActivity(nextIntent);
                finish();
                return true;
            }
            case 1004: {
                // 画面遷移・URL
                String url = PushUtils.extractUrl(qParams.get("url"));
                // A missing or unusable url returns false before anything is recorded, and the
                // caller then opens home.
                if ( url == null ) { return false; }
                VmApp.getInstance().updateSecureData("open-message", "push", url);
                Map<AnalyticsKey2, String> params = new HashMap<>();
                params.put(AnalyticsKey2.URL, url);
                AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_URL, params);

                Intent urlIntent = UrlRouter.buildIntent(this, url, UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
                urlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                urlIntent.putExtra("url", UrlRouter.localizeUrl(url));
                urlIntent.putExtra("title", R.string.titleNewsDetail);
                startActivity(urlIntent);
                finish();
                return true;
            }
            case 1005: {
                // ウォーキング
                AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALK, null);

                Intent walkIntent = new Intent(this.getApplicationContext(), ChallengeActivity.class);
                walkIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
                walkIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 0);
                startActivity(walkIntent);
                finish();
                return true;
            }
            case 1006:
                // チームチャレンジ
                VmApp.getInstance().updateSecureData("open-message", "push", "teamchallenge_message");
                AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_TEAM_CHALLENGE, null);
                Intent teamIntent = new Intent(this.getApplicationContext(), ChallengeActivity.class);
                teamIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
                teamIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2);
                startActivity(teamIntent);
                finish();
                return true;
            case 1007: {
                // 2週間チャレンジ
                VmApp.getInstance().updateSecureData("open-message", "push", "2wkchallenge_message");
                AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_TWO_WEEKS_CHALLENGE, null);

                Intent twoWeeksIntent = new Intent(this.getApplicationContext(), ChallengeActivity.class);
                twoWeeksIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
                twoWeeksIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 1);
                startActivity(twoWeeksIntent);
                finish();
                return true;
            }
            case 1008: {
                // お支払い完了
                VmApp.getInstance().updateSecureData("open-message", "push", "wallet_pay_message");
                AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALLET_PAY, null);

                showHomePage();
                Intent payIntent = new Intent(getApplicationContext(), PayWebViewActivity.class);
                payIntent.putExtra("url", ApiEndpoints.getUsageHistoryUrl());
                payIntent.putExtra("title", R.string.walletHistoryTitle);
                startActivity(payIntent);
                finish();
                return true;
            }
            case 1009: {
                // ウォレット残高の有効期限
                VmApp.getInstance().updateSecureData("open-message", "push", "wallet_expiration_date_message");
                AnalyticsTracker.sendPushEvent(VmApp.getAppContext(), PushType.PUSH_OPEN_WALLET_EXPIRATION_DATE, null);

                showHomePage();
                Intent walletIntent = new Intent(getApplicationContext(), PayWebViewActivity.class);
                walletIntent.putExtra("url", ApiEndpoints.getWalletIndexUrl(null));
                walletIntent.putExtra("title", R.string.walletTopTitle);
                startActivity(walletIntent);
                finish();
                return true;
            }
            default:
                // Unknown push types are not handled here and leave the choice to the caller.
                return false;
        }
    }

    /**
     * 友だち紹介完了のリンクから起動された場合、招待情報を保存する。
     */
    public final void handleInviteCompleteLink() {
        // Only a link whose screen name is appInviteComplete is handled. It sets the
        // invite-completed flag and sends the stamp-get action event.
        Uri intentUri = getIntent().getData();
        if (isExternalUrlSchemeOrUniversalLink(intentUri) && "appInviteComplete".equals(getScreenNameFromUri(intentUri))) {
            VmApp.getInstance().setAppInviteCompleted(true);
            String invCode = intentUri.getQueryParameter("invCode");
            String type = intentUri.getQueryParameter("type");
            String symbol = intentUri.getQueryParameter("symbol");
            Map<ShareKey, String> params = new HashMap<>();
            // Only the exact type value 1 counts as a QR share. Any other value, or an absent
            // type, is reported as a URL share.
            if ("1".equals(type)) {
                params.put(ShareKey.SHARE_TYPE, "qr");
            } else {
                params.put(ShareKey.SHARE_TYPE, "url");
            }
            // The analytics map keeps a null symbol as null, while the values stored below turn
            // null into an empty string.
            params.put(ShareKey.SYMBOL, symbol);
            AnalyticsTracker.sendActionEvent(this, ActionCode.INVITEFRIENDS_TAP_STAMPGET, params);
            VmApp.getInstance().setInviteCode(invCode == null ? "" : invCode);
            VmApp.getInstance().setInviteSymbol(symbol == null ? "" : symbol);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the base helper, and its return value is reported as this
        // activity's handling result.
        return moveTaskToBackIfBackKeyDown(event);
    }

    @Override
    public void showVendingConnectedActivity() {
        Logger3.debug("showVendingConnectedActivity.");
        Logger3.debug(getClass().getSimpleName() + "では呼ばない。");
    }


    /**
     * URLスキームの場合はクエリの screenName、ユニバーサルリンクの場合はパスから画面名を取得する。
     * @return screenName
     */
    public final String getScreenNameFromUri(Uri uri) {
        // uri must be non-null, because getScheme is called on it directly. The custom scheme
        // carries the name in a query parameter; every other scheme is resolved from the path.
        if ("com.zaltador.cokeon".equals(uri.getScheme())) {
            return uri.getQueryParameter("screenName");
        } else {
            return extractScreenNameFromPath(uri);
        }
    }

    /**
     * Returns an empty string when the path is null, when any of the three manifest meta-data
     * values is missing, or when the package lookup fails.
     */
    public final String extractScreenNameFromPath(Uri uri) {
        String screenName = "";
        String path = uri.getPath();
        if (path == null) return screenName;

        try {
            ApplicationInfo app = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            String universalLinkPathPrefix = app.metaData.getString("universalLinkPathPrefix");
            String applinksAdjustRaw = app.metaData.getString("applinksAdjustRaw");
            String applinksAdjustBrand = app.metaData.getString("applinksAdjustBrand");

            if (universalLinkPathPrefix != null && applinksAdjustRaw != null && applinksAdjustBrand != null) {
                if ( path.startsWith(universalLinkPathPrefix + "/") ) {
                    screenName = path.substring(universalLinkPathPrefix.length() + 1);
                } else {
                    screenName = path;
                }
                screenName = screenName.replace(".html", "");

                // This chain decides the result. Example with prefix /app: the path
                // /app/payTop.html gives payTop. On a matching link host, the screenName query
                // value is used and may be null. Otherwise only .html is removed, so /help.html
                // gives /help with its slash.
                if ( path.startsWith(universalLinkPathPrefix + "/") ) {
                    screenName = path.substring(universalLinkPathPrefix.length() + 1);
                    screenName = screenName.replace(".html", "");
                } else if ( applinksAdjustRaw.equals(uri.getHost()) || applinksAdjustBrand.equals(uri.getHost()) ) {
                    // Adjust経由のリンクはクエリの screenName を使う
                    screenName = uri.getQueryParameter("screenName");
                } else {
                    screenName = path.replace(".html", "");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return screenName;
    }

    /**
     * Everything after "transitionUrl=" up to the end of the link string is taken. Parameters that
     * follow it in the link therefore become part of the transition URL.
     */
    public final String extractTransitionUrl(Uri intentUriFromActivityIntent) {
        // transitionUrl はクエリとして取り出すと欠損するため、文字列から自前で抽出する
        int uriStringTransitionIndex = intentUriFromActivityIntent.toString().indexOf("transitionUrl");
        String transitionUrl = intentUriFromActivityIntent.toString().substring(uriStringTransitionIndex + "transitionUrl=".length());

        // When transaction_id already appears in the raw text after transitionUrl, that text is
        // returned undecoded.
        if (transitionUrl.contains("transaction_id")) {
            return transitionUrl;
        }
        try {
            transitionUrl = URLDecoder.decode(transitionUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return transitionUrl;
        }

        // A transaction_id placed before transitionUrl in the link is carried over by appending
        // it. When it is empty, nothing is appended.
        String transactionId = intentUriFromActivityIntent.getQueryParameter("transaction_id");
        String transactionIdQuery = !TextUtils.isEmpty(transactionId) ? "transaction_id=" + transactionId : "";
        try {
            return AppUtils.appendQuery(transitionUrl, transactionIdQuery).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return transitionUrl;
        }
    }

    /**
     * transitionUrl のホストが決済用のホストか否か
     * @param transitionUrl 遷移先URL
     * @return true->決済用のホスト
     */
    public final boolean isPayTransitionUrl(String transitionUrl) {
        // A URL counts as a payment target when its host equals the fixed payment host or the host
        // of the campaign URL. A missing host or an unparsable URL gives false.
        try {
            String host = new URI(transitionUrl).getHost();
            if (host == null) return false;

            Logger3.debug("transitionUrl host = " + host);
            if (host.equals("pay-api.app.vendor.example")) {
                return true;
            }
            if (host.equals((new URI(VmApp.getInstance().getCampaignUrl())).getHost())) {
                return true;
            }
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * 外部URLスキーム・ユニバーサルリンクの画面名に応じて遷移する。
     * @param activityIntent 起動元のインテント
     * @param intentUriFromActivityIntent 起動元のインテントURI
     * @param transition 画面名
     */
    public final void routeTransitionUri(Intent activityIntent,
                                    final Uri intentUriFromActivityIntent,
                                    final String transition) {
        // All query values are read up front; any that are absent are null. Each branch below uses
        // only the values it needs.
        final String urlPath = intentUriFromActivityIntent.getQueryParameter("url");
        final String newsId = intentUriFromActivityIntent.getQueryParameter("newsId");
        final String couponcode = intentUriFromActivityIntent.getQueryParameter("couponcode");
        final String fmCampaign = intentUriFromActivityIntent.getQueryParameter("campaign");
        final String tabIndex = intentUriFromActivityIntent.getQueryParameter("tabIndex");
        final String stampId = intentUriFromActivityIntent.getQueryParameter("stampId");
        final String uuid = intentUriFromActivityIntent.getQueryParameter("uniqueId");
        final String rawTktScanResult = intentUriFromActivityIntent.getQueryParameter("UUID");

        final String discountCode = intentUriFromActivityIntent.getQueryParameter("discountCode");
        final String planId = intentUriFromActivityIntent.getQueryParameter("planId");
        final String cardType = intentUriFromActivityIntent.getQueryParameter("cardType");
        final String displayCode = intentUriFromActivityIntent.getQueryParameter("displayDiscountCode");

        // Computed for every link, although only the payAppRegist branch uses it.
        final String transitionUrl = extractTransitionUrl(intentUriFromActivityIntent);

        Logger3.info("transition=" + transition);
        Logger3.info("url=" + urlPath);

        // Branches that queue into pendingStarts and then call showHomePage leave the queued
        // screen to whatever later reads the queue.
        if ("newsDetails".equals(transition)) {
            // ニュース一覧および、ニュース詳細画面
            Logger3.info("ニュース一覧およびニュース詳細を起動します。");

            LaunchArgs.LaunchExtras extras = new LaunchArgs.LaunchExtras(newsId, urlPath, uuid);
            pendingStarts.add(new LaunchArgs(null, extras));

            showHomePage();
            return;
        }
        // The link is honoured only when its transition URL points at a payment host. Otherwise it
        // falls through to the remaining checks.
        if ( "payAppRegist".equals(transition) && isPayTransitionUrl(transitionUrl) ) {
            // The static payType chooses between the pass and pay top screens. It is reset to an
            // empty string below, so the next link defaults to pay top.
            if(PayWebViewActivity.payType.equals("pass")){
                pendingStarts.add(new LaunchArgs(createPassTop(null,null,null,null), null));
            }else{
                pendingStarts.add(new LaunchArgs(createPayTop(), null));
            }

            PayWebViewActivity.payType = "";

            Intent nextIntent2 = new Intent(VmApp.getAppContext(), PayWebViewActivity.class);
            nextIntent2.putExtra("url", transitionUrl);
            nextIntent2.putExtra("title", R.string.payPayConnectTitle);
            nextIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The queue is first-in first-out, so the top screen queued above comes before this
            // web view.
            pendingStarts.add(new LaunchArgs(nextIntent2, null));

            showHomePage();
            return;
        }
        if ("CouponcodeCampaign".equals(transition)) {
            Logger3.info("クーポンコード入力画面へ遷移");
            // The coupon screen is started with the code and campaign values straight from the
            // link, which may be null.
            TicketNavigator.startCouponCampaignWithCode(this, couponcode, fmCampaign);
            return;
        }
        if ( "myPage".equals(transition) ) {
            Intent mypageIntent = new Intent(getApplicationContext(), MyPageActivity.class);
            mypageIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
            mypageIntent.putExtra( "tabIndex", tabIndex );
            mypageIntent.putExtra( "stampId", stampId );

            // ホーム画面を下に置いてからマイページを開く
            Intent homeIntent = new Intent( VmApp.getAppContext(), HomeActivity.class );
            // Home is started first so the my page screen opens above it.
            homeIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( homeIntent );
            startActivity( mypageIntent );
            return;
        }
        if ( "infoList".equals(transition) ) {
            Intent noticeIntent = new Intent(getApplicationContext(), NoticeActivity.class);
            // The notice list is queued so it opens after the home page.
            pendingStarts.add(new LaunchArgs(noticeIntent, null));
            showHomePage();
            return;
        }
        if ("pinsTradeFriend".equals(transition)) {
            CampaignKeyApi client = new CampaignKeyApi();
            // The campaign key is fetched asynchronously, so this branch returns before any screen
            // starts. Navigation happens only in the response callback.
            client.fetchCampaignKey(new VmErrorHandler(this, this) {

                @Override
                public void onResponse(int httpStatusCode, ApiResponse response) {
                    Map<String, String> data = response.getMap();
                    // Without a campaignKey in the response, the callback returns without starting
                    // any screen.
                    if (data.containsKey("campaignKey") == false) { return; }

                    Intent nextIntent = new Intent(SplashActivity.this.getApplicationContext(), WebViewActivity.class);

                    String campaignKey = data.get("campaignKey");
                    Logger3.info("campaignKey=" + campaignKey);
                    nextIntent.putExtra("campaingnCode", campaignKey);
                    // An empty or absent UUID query value gives the plain selection URL; otherwise
                    // it is appended as the UUID parameter.
                    if (TextUtils.isEmpty(rawTktScanResult)) {
                        // UUIDがない場合
                        nextIntent.putExtra("url", ApiEndpoints.getPinsSelectUrl());
                    } else {
                        nextIntent.putExtra("url", ApiEndpoints.getPinsSelectUrl() + "?UUID=" + rawTktScanResult);
                    }
                    nextIntent.putExtra("title", R.string.stamp_trading_title);

                    Intent nextIntentHome = new Intent(VmApp.getAppContext(), HomeActivity.class);
                    nextIntentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // Home is started first so the web view sits above it.
                    SplashActivity.this.startActivity(nextIntentHome);
                    SplashActivity.this.startActivity(nextIntent);

                }
            });
            return;
        }
        if ("appInvite".equals(transition)) {
            Logger3.info("友だち紹介画面へ遷移");

            Intent nextIntentHome = new Intent(getApplicationContext(), HomeActivity.class);
            nextIntentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(nextIntentHome);
            startActivity(new Intent(getApplicationContext(), InviteFriendsActivity.class));
            finish();
            return;
        }
        if ( "walkTop".equals(transition) ) {
            Intent walkIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            walkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(walkIntent);
            finish();
            return;
        }
        if ( "payTop".equals(transition) ) {
            pendingStarts.add(new LaunchArgs(createPayTop(), null));
            showHomePage();
            return;
        }
        if ( "passTop".equals(transition) ) {
            // Unlike payAppRegist, this path passes the link's discount, plan, card type and
            // display code values to the pass top screen.
            pendingStarts.add(new LaunchArgs(createPassTop(discountCode, planId, cardType, displayCode), null));
            showHomePage();
            return;
        }
        if ( "walletTop".equals(transition) ) {
            String serialCode = intentUriFromActivityIntent.getQueryParameter("serialCode");
            // With a serialCode, the wallet top opens right away through showWalletTop. Without
            // one, it is queued to open after home.
            if (serialCode != null) {
                showHomePage();
                showWalletTop(serialCode);
            } else {
                pendingStarts.add(new LaunchArgs(createWalletTop(), null));
                showHomePage();
            }
            return;
        }
        if ( "walletCharge".equals(transition) ) {
            pendingStarts.add(new LaunchArgs(createWalletCharge(), null));
            showHomePage();
            // The wallet top starts now and the charge screen waits in the queue, so the charge
            // screen is reached later through the queue.
            startActivity(createWalletTop());
            return;
        }
        if ( "ICTop".equals(transition) ) {
            pendingStarts.add(new LaunchArgs(createPayTouchTop(), null));
            showHomePage();
            return;
        }
        if ( "codeReader".equals(transition) ) {
            Intent codeReaderIntent = new Intent(getApplicationContext(), CodeScanActivity.class);
            // tabIndex is passed on as the raw query string and may be null.
            codeReaderIntent.putExtra("tabIndex", tabIndex);
            codeReaderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingStarts.add(new LaunchArgs(codeReaderIntent, null));
            showHomePage();
            return;
        }
        if ("teamChallenge".equals(transition)) {
            // チームチャレンジ
            Map<String, String> params = AppUtils.parseQueryString(activityIntent.getData().getQuery());
            Intent teamIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            teamIntent.putExtra("teamId", params.get("teamId"));
            teamIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
            teamIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2);
            String transitionType = params.get("transitionType");
            if (null != transitionType) {
                try {
                    // Only numeric transition types are passed on; anything else is dropped and
                    // the extra is left unset.
                    int transitionTypeInt = Integer.parseInt(transitionType);
                    teamIntent.putExtra("transitionType", transitionTypeInt);
                } catch (NumberFormatException ignored) {}
            }
            startActivity(teamIntent);
            finish();
            return;
        }
        if ( "2weeksChallenge".equals(transition) ) {
            // 2週間チャレンジ
            Intent twoWeeksIntent = new Intent(getApplicationContext(), ChallengeActivity.class);
            twoWeeksIntent.putExtra(ChallengeActivity.FROM_EXTRA, "splash");
            twoWeeksIntent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 1);

            startActivity(twoWeeksIntent);
            finish();
            return;
        }
        if ( "appTop".equals(transition) ) {
            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
            // tabIndex stays a String extra, possibly null, exactly as read from the link.
            homeIntent.putExtra("tabIndex", tabIndex);
            startActivity(homeIntent);
            finish();
            return;
        }
        if ( "vm".equals(transition) ) {
            showHomePage();
            startActivity( new Intent( getApplicationContext(), VmListActivity.class ) );
            return;
        }
        if ( "loginComplete".equals(transition) ) {
            String query = intentUriFromActivityIntent.getQuery();

            // ログイン前の画面に応じて遷移先を決める
            String backScreenName = VmApp.getInstance().getAfterLoginInfo().getScreenName();
            Logger3.info("backScreenName=" + backScreenName);
            if ( backScreenName != null && backScreenName.equals("backAppSetting") ) {
                // アプリ設定からの遷移
                Intent settingIntent = new Intent(getApplicationContext(), AppSettingActivity.class);
                // The query is parsed once for each extra, and a missing value gives a null extra.
                settingIntent.putExtra("azureId", AppUtils.parseQueryString(query).get("azureId"));
                settingIntent.putExtra("janrainId", AppUtils.parseQueryString(query).get("janrainId"));
                pendingStarts.add ( new LaunchArgs(settingIntent, null) );
            }
            else if ( backScreenName != null && backScreenName.equals("backAccountDelete") ) {
                // アカウント削除からの遷移
                Intent deleteIntent = new Intent(getApplicationContext(), AccountDeleteActivity.class);
                deleteIntent.putExtra("azureId", AppUtils.parseQueryString(query).get("azureId"));
                pendingStarts.add ( new LaunchArgs(deleteIntent, null) );
            }
            else { // 上記以外の場合は普通にログイン画面を起動
                Intent loginIntent = buildLoginIntent(query);
                pendingStarts.add ( new LaunchArgs(loginIntent, null) );
            }

            showHomePage();
            return;
        }
        if ( "migration".equals(transition) ) {
            Intent migrationIntent = buildLoginIntent( intentUriFromActivityIntent.getQuery() );
            // Migration reuses the login screen, marked by the isMigration extra.
            migrationIntent.putExtra("isMigration", true);
            pendingStarts.add ( new LaunchArgs(migrationIntent, null) );
            showHomePage();
            return;
        }
        if ( "help".equals(transition) ) {
            showHomePage();
            Intent helpIntent = new Intent( getApplicationContext(), WebViewActivity.class );
            helpIntent.putExtra("url", "https://c.vendor.example/spn/app/help/");
            helpIntent.putExtra("title", R.string.strTitleWebViewHelp);
            startActivity( helpIntent );
            return;
        }
        if ( "inquiry".equals(transition) ) {
            showHomePage();
            Intent helpIntent = new Intent( getApplicationContext(), WebViewActivity.class );
            // The inquiry URL gets the app id and the app version name as query values, both
            // filled in through String.format.
            helpIntent.putExtra("url", String.format("https://c.vendor.example/spn/inquiry/app_contact_input/?appid=%s&version=%s",
                    VmApp.getInstance().getAppId(), AppUtils.getAppVersionName()) );
            helpIntent.putExtra("title", R.string.strTitleWebViewHelp);
            startActivity( helpIntent );
            return;
        }
        if ( "vmMap".equals(transition) ) {
            showHomePage();
            startActivity( new Intent( getApplicationContext(), VmSearchActivity.class ) );
            return;
        }
        if ( "beginnerGuide".equals(transition) ) {
            showHomePage();
            Intent guideIntent = new Intent( getApplicationContext(), WebViewActivity.class );
            guideIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            guideIntent.putExtra("url", "https://c.vendor.example/spn/app/guide/beginner.html");
            startActivity( guideIntent );
            // Opening the beginner guide from a link also marks the menu badge as clicked.
            VmApp.getInstance().setMenuBadgeClicked(true);
            return;
        }
        if ( "appSettings".equals(transition) ) {
            showHomePage();
            startActivity( new Intent( getApplicationContext(), AppSettingActivity.class ) );
            return;
        }

        Logger3.info("startNextActivity：ホーム画面へ遷移します。トラッカーニュースがある場合は表示します。 transition=" + transition);
        // Reached for every screen name not matched above, including null and empty names. The
        // tracker news call is left to decide what appears.
        callGetTrackerNewsApi(false);
    }

    /**
     * Carries the azureId and janrainId values from the query to the login screen. Either one is
     * null when absent from the query.
     */
    public final Intent buildLoginIntent(String query)
    {
        Map<String, String> authCodes = AppUtils.parseQueryString(query);
        Intent loginIntent = new Intent( getApplicationContext(), LoginActivity.class );
        loginIntent.putExtra("azureId", authCodes.get("azureId"));
        loginIntent.putExtra("janrainId", authCodes.get("janrainId"));
        return loginIntent;
    }

}
