/*
 * First-launch screen that offers new member registration or moving data over from another device.
 * onCreate marks setup as unfinished, shows an optional top image, turns parts of the consent text
 * into links to the terms and privacy pages, and wires the two buttons. Registration shows a
 * progress indicator and calls the registration API. On success it stores the returned
 * credentials, marks setup finished and starts follow-up calls, and the progress is ended on both
 * success and error. onResume checks a takeoverFlg extra; when it is non-zero, it resets app state
 * and may show a data-init, logout or withdrawal dialog.
 */
package jp.co.galrevik.vmapp.ui.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.io.File;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;

import unnamed.ActivityTask;
import unnamed.HealthConnectManager;
import unnamed.ApiResponse;
import unnamed.AppStateResetter;
import unnamed.AppUtils;
import unnamed.AsyncRequestTask;
import unnamed.BaseDialogFragment3;
import unnamed.ClickListener;
import unnamed.DataInitDialogs;
import unnamed.GoalStateStore;
import unnamed.Logger;
import unnamed.LogoutDialogs;
import unnamed.PayAuthorizeManager;
import unnamed.StatusBarHelper;
import unnamed.TrackingKey;
import unnamed.RegistrationApi;
import unnamed.VendingMachineController;
import unnamed.VmErrorHandler;
import unnamed.WithdrawDialogs;

/**
 * 初回起動時の会員登録・機種変更の画面。
 */
public class FirstTimeStartupActivity extends BaseActivity {

    /**
     * Clears the access token whatever button was pressed; the which value is ignored.
     */
    public static void onLogoutDialogResult(final BaseDialogFragment3 fragment, final int which) {
        VmApp.getInstance().setAccessToken(null);
    }

    /**
     * Same as the logout result: the token is cleared for any button.
     */
    public static void onWithdrawDialogResult(final BaseDialogFragment3 fragment, final int which) {
        VmApp.getInstance().setAccessToken(null);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarHelper.apply(this);

        setContentView(R.layout.activity_first_time_startup);
        // setEnvironmentBtnを非表示にする
        Button btn = (Button)this.findViewById(R.id.setEnvironmentBtn);
        // The environment selection button is always hidden on this screen.
        btn.setVisibility(View.GONE);

        VmApp.getInstance().setSplashStartFlag(false);

        // Setup stays marked unfinished until registration succeeds and markSetupFinished runs.
        VmApp.getInstance().setSetupUnfinished();

        //TOP画像を設定する
        ImageView imageView = (ImageView) findViewById(R.id.imageViewTopbg);
        // Reads topbg.png from the app's internal files directory. If it is absent or cannot be
        // decoded, decodeFile returns null and the image view keeps whatever the layout set.
        Bitmap bitmap = BitmapFactory.decodeFile(this.getFilesDir().getAbsolutePath() + File.separator + "topbg.png");
        if (bitmap != null){
            Logger.info("Top画像取得成功。topbg.png");
            imageView.setImageBitmap(bitmap);
        } else {
            Logger.info("Top画像取得失敗。");
        }


        TextView linkTextView = (TextView) findViewById(R.id.firstTimeLoginLinkTextView);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The spans are laid over a copy of the layout's text, so the character ranges in the
        // integer resources must match that text.
        sb.append(linkTextView.getText());

        // 規約・ポリシーの範囲にクリック・イベントを設定する。
        ClickListener termsClickListener = new ClickListener() {

            @Override
            public void onSingleClick(final View widget) {
                // 規約の URL を表示する Web Activity を呼び出す。
                Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
                intent.putExtra("url", "https://portal.example/spn/app/term/");
                // The title extra is a string resource ID, not the text itself.
                intent.putExtra("title", R.string.titleTermsOfService);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        AppUtils.setUnderlinedClickSpan(sb, termsClickListener,
                VmApp.getAppContext().getResources().getInteger(R.integer.teams_of_service_title_start),
                VmApp.getAppContext().getResources().getInteger(R.integer.teams_of_service_title_end));

        // 個人情報の取扱い
        ClickListener privacyClickListener = new ClickListener() {
            @Override
            public void onSingleClick(final View widget) {
                VmApp.getInstance().attachDataStore(FirstTimeStartupActivity.this, "プライバシーポリシー");

                // Web ブラウザで開く。
                Uri uri = Uri.parse("https://www.corporate.example/jp/ja/legal/privacy-policy");
                Logger.warn("ブラウザで以下のURLを開きます：" + uri);
                // Opens the privacy page in an external browser through ACTION_VIEW, instead of
                // the in-app web view used for the terms.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
        AppUtils.setUnderlinedClickSpan(sb, privacyClickListener,
                VmApp.getAppContext().getResources().getInteger(R.integer.privacy_policy_start),
                VmApp.getAppContext().getResources().getInteger(R.integer.privacy_policy_end));

        linkTextView.setText(sb);
        // LinkMovementMethod is needed for the click spans to receive taps.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.firstTimeLoginButton).setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(final View view) {
                onFirstTimeLoginClicked(view);
            }
        });

        findViewById(R.id.deviceChangeButton).setOnClickListener(new ClickListener() {

            @Override
            public void onSingleClick(final View view) {
                onDeviceChangeClicked(view);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();

        // GA測定
        VmApp.getInstance().attachDataStore(this, "初回　ログイン/復元確認");

        // 引き継ぎフラグ確認
        int num = getIntent().getIntExtra("takeoverFlg", 0);

        // 0だったら何もしない
        if (num != 0) {
            // A non-zero takeoverFlg triggers a full reset. The values 1, 2 and 3 select the
            // dialog shown below, and any other non-zero value resets without showing one.
            VmApp app = VmApp.getInstance();

            // The client reference is taken before the settings are cleared, and it is reset only
            // after the tracking events are sent.
            HealthConnectManager apiClient = app.getApiClient();
            app.clearAllSettings();
            AppStateResetter.Companion.clearAllState();

            // GA測定
            AnalyticsTracker.trackScreen(this);
            AnalyticsTracker.trackEvent(this, TrackingKey.APP_VERSION, AppUtils.getAppVersionName());
            // Login status is read after the clear, so it reports the state left by the reset.
            AnalyticsTracker.LoginStatus logingStatus =
                    VmApp.getInstance().isLoggedIn() ? AnalyticsTracker.LoginStatus.LOGGED_IN : AnalyticsTracker.LoginStatus.NOT_LOGGED_IN;
            AnalyticsTracker.trackEvent(this,
                    TrackingKey.LOGIN,
                    String.valueOf(logingStatus.getCode()));

            // ApiClientをリセットします。
            apiClient.reset();

            // GoalStateをClearします。
            GoalStateStore.getInstance().clear();

            app.setAfterReset(true);

            // LINEログアウト
            app.setRestartSdkManager(true);
            app.startLineLogout();

            //引き継ぎ処理でスキャンを停止する
            VendingMachineController.getInstance().stopVmSearch2();

            BaseDialogFragment3 confirmDialog = null;
            if (num == 1) {
                // データ初期化ダイアログ

                confirmDialog = DataInitDialogs.createDialog();
                // Each dialog routes its result to a handler on this class: data init goes to
                // handleDataInitDialogResult, and logout and withdrawal go to the static handlers
                // that clear the token.
                confirmDialog.setResultListener((fragment, which) -> handleDataInitDialogResult(fragment, which));

                confirmDialog.show(getFragmentManager(), "VmDataInitializationDialogFragment");

            } else if (num == 2) {
                // ログアウトダイアログ

                confirmDialog = LogoutDialogs.createDialog();
                confirmDialog.setResultListener((fragment, which) -> onLogoutDialogResult(fragment, which));

                confirmDialog.show(
                        getFragmentManager(),
                        "VmLogoutDialogFragment");

            } else if (num == 3) {
                // 退会ダイアログ

                // サードパーティー種別
                int thirdParty = getIntent().getIntExtra("thirdPartyType", 1);

                // thirdPartyType defaults to 1 when the extra is missing and is passed unchanged
                // to the withdrawal dialog.
                confirmDialog = WithdrawDialogs.createDialog(thirdParty);
                confirmDialog.setResultListener((fragment, which) -> onWithdrawDialogResult(fragment, which));

                // After this block the flag is removed from the intent, so a later onResume does
                // not reset again or show a second dialog.
                confirmDialog.show(
                        getFragmentManager(),
                        "VmEntryWithdrawDialogFragment");
            }

            // インテントからフラグを外す
            getIntent().removeExtra("takeoverFlg");
        }
    }

    public final void handleDataInitDialogResult(BaseDialogFragment3 fragment, int which) {
        // Button 1 opens the contact section of the help page in a browser, button 2 clears the
        // access token, and any other value does nothing.
        if (which == 1) {
            // ヘルプページを開く
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://portal.example/spn/app/help/index.html#app_contact"));
            startActivity(intent);

        } else if (which == 2) {
            VmApp.getInstance().setAccessToken(null);
        }
    }

    /**
     * 機種変更ボタン押下時の処理
     * @param view
     */
    public final void onDeviceChangeClicked(final View view) {
        Logger.info("onClickDeviceChangeButton. view=" + view);
        // GAログイン経路設定
        VmApp.getInstance().setGaLoginEventLabel("important");

        // The isFirstTimeLogin extra marks that the device-change flow starts from this screen.
        Intent intent = new Intent(getApplicationContext(), DeviceChangeActivity.class);
        intent.putExtra("isFirstTimeLogin", true);
        startActivity(intent);
    }

    /**
     * 登録メソッド
     * @param view
     */
    public final void onFirstTimeLoginClicked(final View view) {
        Logger.info("onClickFirstTimeButton. view=" + view);

        // The progress shown here is ended by the registration handler on both success and error.
        showProgress();
        VmApp vmApp = VmApp.getInstance();
        String deviceToken = vmApp.getRegistrationId();
        Logger.info("deviceToken=" + deviceToken);

        // ユーザー登録 API を呼び出して、端末を登録する。(初回起動)
        vmApp.setChildUnderTwelve(false);
        // The child-under-twelve flag is cleared first, so registration starts as a non-child
        // user. The device token may be null.
        registerFirstTimeUser(deviceToken);
    }

    /**
     * 会員登録 API を呼び出す。
     */
    public final void registerFirstTimeUser(final String deviceToken) {
        RegistrationApi api = new RegistrationApi();
        // The handler's onResponse stores the results and onError defers to the base handling;
        // both end the progress.
        VmErrorHandler errorHandler = new VmErrorHandler(this, this) {
            @Override
            public void onError(final int requestId, final int result, final AsyncRequestTask task) {
                // エラーの場合はプログレスを終了する。
                super.onError(requestId, result, task);
                Logger.info("会員登録するときエラーが発生しました！result=" + result);
                // Without this the progress indicator would stay up after a failed registration.
                FirstTimeStartupActivity.this.finishProgress();
            }

            @Override
            public void onResponse(final int requestId, final ApiResponse response) {
                // Keys missing from the response map give null, which is passed on to the setters
                // as is.
                Map<String, String> responseData = response.getMap();
                VmApp vmApp = VmApp.getInstance();

                // 取得した appId を保存する。
                String appIdInfo = responseData.get("appId");
                String pinInfo = responseData.get("pinCode");
                // The appId is both written to secure storage and set on the app object below.
                vmApp.putSecureValue(appIdInfo);

                // Adjust
                Logger.debug("Adjust: 新規ユーザー作成");
                vmApp.trackAdjustEvent(AnalyticsManager.eventCreateUser());

                vmApp.setAppId(appIdInfo);
                vmApp.setAppPin(pinInfo);
                vmApp.setAccessToken(responseData.get("accessToken"));
                vmApp.setRefreshToken(responseData.get("refreshToken"));
                vmApp.setVmConnectionId(responseData.get("vmConnectionId"));
                vmApp.setMaId(responseData.get("maid"));
                vmApp.setHardwareNo(responseData.get("hardwareNo"));
                // Setup is marked finished only after all credentials are stored.
                vmApp.markSetupFinished();

                // デバイストークンがある場合は登録ID更新済みにする。
                if (deviceToken != null) {
                    // With no device token the registration ID is not marked as updated.
                    vmApp.setRegistrationIdUpdated(true);
                }

                VmApp.getInstance().setPurchaseDone(true);
                // Follow-up calls run in order: push version check, payment authorization, launch
                // call, then the progress end and the news request.
                FirstTimeStartupActivity.this.checkAppVersionForPush();

                PayAuthorizeManager.INSTANCE.authorizeWithActivity(FirstTimeStartupActivity.this, null);

                FirstTimeStartupActivity.this.callApiAppLaunch();

                // プログレスの終了
                FirstTimeStartupActivity.this.finishProgress();

                // Runs after finishProgress; the news request itself waits for the task started in
                // requestTrackerNews.
                FirstTimeStartupActivity.this.requestTrackerNews();
                }
        };
        api.register(2, "18000101", deviceToken, errorHandler);
    }

    /**
     * タスク完了後に Tracker News API を呼び出す。
     */
    public final void requestTrackerNews() {
        new ActivityTask() {
            @Override
            public void onFinished() {
                // Once the task executed with this activity reports finished, the news API is
                // called with true.
                FirstTimeStartupActivity.this.callGetTrackerNewsApi(true);
            }
        }.execute(this);
    }

}
