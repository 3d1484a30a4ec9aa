/*
 * Runs a LINE sign-in and links the LINE account to the app's account on the server. onCreate
 * wires the buttons, reads the birthday extra, shows progress and calls startLineLogin. That
 * method logs out any earlier LINE session, waiting for it to finish, then starts a login; on
 * success, loadLineProfile fetches the profile and hands the id, name and picture URL to
 * requestLineLogin. The server's reply is stored in the VmApp singleton, the success view and
 * header are shown, and progress ends. A failed login builds a dialog kept in errorDialog that
 * onStart shows; server result 2 offers a way back to FirstTimeStartupActivity.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zaltador.cokeon.R;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.start.FirstTimeStartupActivity;

import unnamed.ApiCallback;
import unnamed.ApiResponse;
import unnamed.AppLog;
import unnamed.VendingMachineController;
import unnamed.DialogAction;
import unnamed.DialogAction.DialogClickListener;
import unnamed.LineLoginOutcome;
import unnamed.LineLoginResultListener;
import unnamed.LineLoginSession;
import unnamed.LineRequestListener;
import unnamed.LineRequestResult;
import unnamed.LineSdkHolder;
import unnamed.LineUserProfile;
import unnamed.RegistrationApi;
import unnamed.ErrorDialogFactory;
import unnamed.MessageDialogFragment;
import unnamed.VmSnsLoginErrorDialogFragment;
import unnamed.AsyncRequestTask;

/**
 * LINEログイン認証完了の表示画面です。
 */
public class LineCheckActivity extends BaseActivity {

    /**
     * 生年月日。
     */
    private String birthday;

    /**
     * エラーダイアログ。onStart() で表示する。
     */
    private MessageDialogFragment errorDialog;

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_check);
        setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, "LINE認証完了", VmHeaderLayout.RightButton.NONE);
        // The header stays hidden until requestLineLogin's onResponse makes it visible after the
        // server confirms the link.
        findViewById(R.id.headerMenuLayout).setVisibility(View.INVISIBLE);

        // When no LINE login exists yet, the success view is hidden here and only made visible
        // again in requestLineLogin's onResponse; the label given to attachDataStore becomes
        // "LINE認証完了" after success.
        if (!VmApp.getInstance().isLineLoggedIn()) {
            findViewById(R.id.lineLoginSuccess).setVisibility(View.GONE);
            VmApp.getInstance().attachDataStore("LINE認証");
        }

        ImageButton btn = (ImageButton) findViewById(R.id.addFriend);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-friend event is recorded before the page is handed to whatever app
                // handles ACTION_VIEW for the URI.
                VmApp.getInstance().updateSecureData("line-add-friend", "complete", VmApp.getInstance().getGaLoginEventLabel());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://line.me/ti/p/%40example"));
                startActivity(intent);
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTheTargetActivity();
            }
        });

        // The birthday may be null when the extra is absent; it is passed unchanged to the server
        // in requestLineLogin.
        birthday = getIntent().getStringExtra("birthday");
        AppLog.info("birthday=" + birthday);

        // The progress indicator stays up until finishProgress runs, either at the end of
        // requestLineLogin's onResponse or on a login error; a cancelled login finishes the
        // activity instead.
        showProgress();
        startLineLogin();
    }

    private void startLineLogin() {
        LineSdkHolder.init(getApplicationContext());
        LineLoginSession lineSession = LineSdkHolder.getInstance().getLoginSession();
        Future<?> future = lineSession.logout();

        // 前回のLINEセッションをログアウトしてからログインする
        try {
            // get() blocks the calling thread until the logout finishes; a failure is only logged,
            // and the login below still starts.
            future.get();
        } catch (InterruptedException | ExecutionException e) {
            AppLog.error("LINEからのログアウトに失敗しました。", e);
        }

        lineSession.login(this).addListener(new LineLoginResultListener() {
            @Override
            public void onComplete(LineLoginOutcome result) {
                // SUCCESS goes on to the profile fetch, CANCELED closes the screen with no dialog,
                // and every other status takes the error branch.
                switch (result.getStatus()) {
                case SUCCESS:
                    AppLog.info("LINEログイン成功");
                    loadLineProfile();
                    break;
                case CANCELED:
                    AppLog.info("LINEログインがキャンセルされました");
                    finish();
                    break;
                default:
                    AppLog.error("LINEログインでエラーが発生しました", result.getCause());
                    finishProgress();
                    // The dialog is only stored here; it is displayed by onStart, not at this
                    // point.
                    errorDialog = ErrorDialogFactory.create();
                }
            }
        });
    }

    /*
     * 画面表示
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        AppLog.info("onStart is called.");

        // The dialog comes from a failed login in startLineLogin; while errorDialog stays set,
        // each onStart calls show again.
        if (errorDialog != null) {
            errorDialog.show(getFragmentManager(), "VmGeneralErrorDialogFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("onResume is called.");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN runs the back handling, so a single press does not go back twice.
        // The event is still passed to super afterwards.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // finishAndBack leads to backToTheTargetActivity, the same target as the
                    // on-screen back button.
                    finishAndBack();
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    // 戻る
    @Override
    public void finishAndBack() {
        backToTheTargetActivity();
    }

    /**
     * The LINE account is in place: setup counts as finished, and the registration id as sent when
     * there is one.
     */
    private void onLoginCompleted() {
        // Called from requestLineLogin's onResponse after the login data has been saved.
        VmApp app = VmApp.getInstance();
        app.markSetupFinished();
        // The registration-id flag is set only when an id exists; with a null id, setup is still
        // marked finished.
        if (app.getRegistrationId() != null) {
            app.setRegistrationIdUpdated(true);
        }
    }

    private void loadLineProfile() {
        // On any status other than SUCCESS, the cause is logged and requestLineLogin is not
        // called.
        LineSdkHolder.getInstance().getApiClient().getProfile(new LineRequestListener<LineUserProfile>() {
            @Override
            public void onComplete(LineRequestResult result) {
                switch (result.getStatus()) {
                case SUCCESS:
                    LineUserProfile profile = (LineUserProfile) result.getData();
                    String lineMid = profile.mid;

                    String displayName = profile.displayName;
                    String pictureUrl = profile.pictureUrl;
                    // A null or empty picture URL is replaced with a fixed default image URL, so
                    // the server always receives a value.
                    if (pictureUrl == null || pictureUrl.isEmpty()) {
                        pictureUrl = "https://secure.vendor.example/images/mypage/no_image.gif";
                    }

                    AppLog.info("LINEプロフィール情報の取得に成功：" + profile);

                    requestLineLogin(lineMid, displayName, pictureUrl);
                    break;
                default:
                    AppLog.error("LINEプロフィール情報の取得に失敗。", result.getCause());
                }
            }
        });
    }

    private void requestLineLogin(String lineMid, String displayName, String pictureUrl) {
        // The server call sends the LINE id, display name, picture URL and the birthday read in
        // onCreate; the reply is handled in onResponse or onError below.
        new RegistrationApi().lineLogin(lineMid, displayName, pictureUrl, birthday, new ApiCallback(this) {
            @Override
            public void onResponse(int status, ApiResponse response) {
                AppLog.info("lineLogin.onResponse. status=" + status);

                Map<String, String> data = response.getMap();
                String pinCode = data.get("pinCode");
                String accessToken = data.get("accessToken");
                String refreshToken = data.get("refreshToken");
                String hardwareNo = data.get("hardwareNo");
                String appId = data.get("appId");
                String vmConnectionId = data.get("vmConnectionId");
                String birthYear = null;
                // The returned birthday is split on "/", and its first field is used as the year:
                // "1990/01/02" gives "1990". A value with no slash yields the whole string, and a
                // missing value leaves birthYear null.
                String yearAndBirthDay = data.get("birthday");
                if (yearAndBirthDay != null) {
                    birthYear = yearAndBirthDay.split("/")[0];
                    AppLog.debug("birthYear=" + birthYear + ", birthday=" + yearAndBirthDay);
                }

                // appIdが変化した場合はMustBuyダイアログの非表示フラグをリセットする
                VmApp app = VmApp.getInstance();
                // The new id must be compared before setAppId overwrites the stored one; once
                // setAppId has run, the comparison could no longer detect a change.
                if (!appId.equals(app.getAppId())) {
                    AppLog.debug("appId が変化したので、MustBuyダイアログの非表示フラグをリセットします。 appId=" + appId + ", oldAppId="
                            + app.getAppId());
                    app.clearMustBuyHidden();
                }
                app.setAppId(appId);

                app.setAppPin(pinCode);
                app.setHardwareNo(hardwareNo);
                app.setAccessToken(accessToken);
                app.setRefreshToken(refreshToken);
                app.setVmConnectionId(vmConnectionId);
                app.setLoginType(VmApp.LoginType.LINE);
                // saveLoginInfo runs after all the setters above, so the saved state includes the
                // new credentials and the LINE login type.
                app.saveLoginInfo();

                // LINE ログイン成功を表示
                View loginSuccess = findViewById(R.id.lineLoginSuccess);
                View headerMenu = findViewById(R.id.headerMenuLayout);
                loginSuccess.setVisibility(View.VISIBLE);
                headerMenu.setVisibility(View.VISIBLE);

                app.addSecureValue(appId);
                app.updateUserProperties();
                app.setBirthYear(birthYear); // may be null

                app.attachDataStore("LINE認証完了");
                VmApp.getInstance().updateSecureData("cokeon-login", "line", VmApp.getInstance().getGaLoginEventLabel());

                onLoginCompleted();

                app.setCardInfoChanged(Boolean.valueOf(true));

                // The controller is set up only after the credentials are stored and card info is
                // flagged as changed.
                VendingMachineController.getInstance().setup(getApplicationContext());

                AppLog.info("LINE ID とアカウントの紐付け完了");

                finishProgress();
            }

            @Override
            public void onError(int status, int apiResult, AsyncRequestTask error) {
                AppLog.info("lineLogin.onError. result=" + apiResult);
                // Result 2 shows the SNS login error dialog; any button on it starts
                // FirstTimeStartupActivity and finishes this screen, ignoring the button value.
                // Other results go to ApiCallback's default handling.
                if (apiResult == 2) {
                    VmSnsLoginErrorDialogFragment dialog = VmSnsLoginErrorDialogFragment.newInstance();
                    dialog.setDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogAction dialog, int button) {
                            AppLog.info("ログイン・認証画面に戻ります。");

                            Intent intent = new Intent(getApplicationContext(), FirstTimeStartupActivity.class);
                            // With CLEAR_TOP, if FirstTimeStartupActivity is already in the task,
                            // the activities above it are closed rather than a new copy being
                            // stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show(getFragmentManager(), "VmSnsLoginErrorDialogFragment");
                } else {
                    super.onError(status, apiResult, error);
                }
            }
        });
    }
}
