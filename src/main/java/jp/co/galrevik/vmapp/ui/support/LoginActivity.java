/*
 * Drives the login screen, where a birthday must be known before the LINE, Apple and CCP buttons
 * replace the plain login button. The birthday comes either from the wallet-info API when an
 * access token exists or from the embedded BirthdayInputFragment. Each provider button opens a
 * notice dialog, and its OK result starts that provider: the LINE SDK answers in onActivityResult,
 * Apple signs in through Firebase OAuth, and CCP opens a browser URL. An Intent carrying azureId
 * is handled by reassociateAccount on resume, which ends in loginWithAzure. Every provider posts
 * postThirdPartyLogin, then runs saveUserSession and markLoggedIn, then fetches wallet info
 * through a LoginUserInfoCallback subclass that picks the next screen. Separately, onStart loads
 * an announcement JSON under a five-second cancel timer, and onStop tears both down.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.SnsType;
import jp.co.galrevik.vmapp.api.model.user.ReassociatedVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ProfileAttribute;
import unnamed.HttpStringFetchTask;
import unnamed.BaseActivityTask;
import unnamed.NoticeDialogFactory;
import unnamed.ClickListener;
import unnamed.AppStateResetter;
import unnamed.PayListener;
import unnamed.AfterLoginInfo;
import unnamed.BiometricAuthKt;
import unnamed.DialogFactory;
import unnamed.Logger2;
import com.google.gson.Gson;
import unnamed.AppUtils;
import unnamed.ScreenType;
import unnamed.ApiResponse;
import unnamed.PayAuthorizeManager;
import unnamed.JsonUtils;
import unnamed.BirthdayInputFragment;
import unnamed.SnsLinkApi;
import unnamed.AsyncTask2;
import unnamed.NoticeLoader;
import unnamed.HttpAsyncTask;
import unnamed.BaseDialogFragment3;
import unnamed.AnalyticsEvent5;
import unnamed.JsonLoadListener;
import unnamed.WalletInfoCache;

/**
 * ログイン画面。
 */
public class LoginActivity extends BaseAccountActivity implements BirthdayInputFragment.Listener {

  /**
   * Screen widgets looked up in onCreate and setupViews; appleLoginButton, lineLoginButton and
   * ccpLoginButton swap visibility with loginButton in setLoginButtonsEnabled.
   */
  private View appleLoginButton;
  private View lineLoginButton;
  private TextView lineLoginButtonView;
  private View ccpLoginButton;
  private TextView ccpLoginButtonView;
  private TextView loginButton;
  private TextView requiredLabel;
  private TextView birthdayValue;
  private TextView birthdayErrorText;
  private TextView birthdayNotice;
  private ImageView arrowImage;
  private TextView headline;
  private TextView announceText;
  private ImageButton transitionButton;
  private View announceView;
  private View anonymousView;
  private View birthdayArea;
  /**
   * Container of the birthday picker rather than the fragment itself; its visibility serves as the
   * picker's open state, which dispatchKeyEvent and the login dialog read or change.
   */
  private View birthdayInputFragment;

  // お知らせ読み込みのタイムアウト用タイマー
  private Timer timer;
  // お知らせ読み込みタスク
  private HttpStringFetchTask loadTask;
  // LINEログインに失敗したかどうか
  private boolean lineLoginFailed;

  // AzureのID
  private String azureId;
  // 再連携時に使用するjanrainId（optional）
  private String janrainId;
  // 移行認証かどうか
  private boolean isMigration;

  // 初回ログインかどうか
  private boolean isFirstTimeLogin;

  // 生年月日
  private String birthday = null;
  // 子供かどうか
  private boolean isKid = false;
  // 生年月日取得APIを呼び出し済みか
  private boolean birthdayRequested = false;

  // 生年月日を取得中かどうか
  private boolean requestingBirthday = false;
  // お知らせのロードをスキップするかどうか
  private boolean skipMessageLoad = false;
  // レビュー画面を表示する必要があるかどうか
  private boolean showReviewFragment = false;

  /**
   * Receives the announcement download started in onStart; an arriving body stops the timeout
   * timer before parsing, so the timer can no longer cancel a load that has already delivered.
   */
  private final JsonLoadListener loadListener = new JsonLoadListener() {
    // With no data nothing is shown, and the timer is left to fire or to be cancelled in onStop.
    @Override
    public void onNoData() {
    }

    @Override
    public void onJsonLoaded(String body) {
      Logger2.debug("onLoadFinished");
      LoginActivity.this.cancelTimer();
      // An empty body leaves the announcement views in whatever state the layout gave them.
      if (TextUtils.isEmpty(body)) return;
      try {
        final JSONObject json = new JSONObject(body);
        LoginActivity.this.applyAnnouncement(json);
      }
      catch (JSONException e) {
        // Malformed JSON is only logged, and the announcement is not applied.
        Logger2.error("JSONException", e);
      }
    }
  };

  /**
   * Called from the load listener and from onStop. When timer is null or already cancelled, the
   * exception is swallowed. The field is always reset to null because a cancelled java.util.Timer
   * cannot schedule again, so startTimer must build a new one.
   */
  private void cancelTimer() {
    try {
      Logger2.debug("cancel timer");
      timer.cancel();
    } catch (Exception e) {
      // タイマー未起動時は無視
    }
    timer = null;
  }


  /**
   * Adds BirthdayInputFragment into its container once per onCreate; after that only the
   * container's visibility shows or hides the picker. It also wires the three provider buttons.
   */
  private void setupViews() {
    Logger2.info("setViews is called.");

    // 生年月日入力ビューの用意。
    birthdayInputFragment = findViewById(R.id.birthdayInputFragment);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.add(R.id.birthdayInputFragment, BirthdayInputFragment.newInstance());
    transaction.addToBackStack(null);
    transaction.commit();

    // 生年月日エリア：タップすると生年月日入力ビューがポップアップ
    birthdayArea = findViewById(R.id.birthdayArea);
    // Tapping the birthday area opens the picker. loadBirthdayAndUserInfo removes this listener
    // once it accepts a server birthday, which locks the value.
    birthdayArea.setOnClickListener(new ClickListener() {
      @Override
      public void onSingleClick(View view) {
        birthdayInputFragment.setVisibility(View.VISIBLE);
      }
    });

    lineLoginButton = findViewById(R.id.lineLoginButton);
    // All three provider buttons go through showLoginNotice, which keys on the view id, so these
    // ids must match the cases in onLoginDialogResult.
    lineLoginButton.setOnClickListener(new ClickListener() {
      @Override
      public void onSingleClick(View view) {
        LoginActivity.this.showLoginNotice(view);
      }
    });
    lineLoginButtonView = (TextView) findViewById(R.id.lineLoginButtonView);

    ccpLoginButton = findViewById(R.id.ccpLoginButton);
    ccpLoginButton.setOnClickListener(new ClickListener() {
      @Override
      public void onSingleClick(View view) {
        LoginActivity.this.showLoginNotice(view);
      }
    });
    ccpLoginButtonView = (TextView) findViewById(R.id.ccpLoginButtonView);

    loginButton = (TextView) findViewById(R.id.loginButton);

    appleLoginButton = findViewById(R.id.appleLoginButton);
    appleLoginButton.setOnClickListener(new ClickListener() {
      @Override
      public void onSingleClick(View view) {
        LoginActivity.this.showLoginNotice(view);
      }
    });
  }

  /**
   * Progress may be dismissed only when neither the LINE flow (lineLoginStarted) nor the birthday
   * request is in flight, so one flow finishing does not hide the spinner the other still needs.
   */
  private boolean shouldDismissProgress() {
    return !lineLoginStarted && !requestingBirthday;
  }

  /**
   * Reads the launch extras. The challenge parameters go into VmApp at once, while azureId,
   * janrainId and isMigration wait for reassociateAccount in onResume. The review flag is decided
   * once here and forwarded later by proceedToNext.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);

    Logger2.info("onCreate.");
    setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, getString(R.string.loginActivityTitle), VmHeaderLayout.RightButton.NONE);
    anonymousView = findViewById(R.id.anonymous);
    final Intent intent = getIntent();
    // Defaults to false when absent; every completion subclass copies it into the next screen's
    // Intent.
    isFirstTimeLogin = intent.getBooleanExtra("isFirstTimeLogin", false);
    extractChallengeParams(intent);
    azureId = intent.getStringExtra("azureId");
    janrainId = intent.getStringExtra("janrainId");
    isMigration = intent.getBooleanExtra("isMigration", false);
    requiredLabel = (TextView) findViewById(R.id.requiredLabel);
    birthdayValue = (TextView) findViewById(R.id.birthdayValue);
    birthdayNotice = (TextView) findViewById(R.id.birthdayNotice);
    birthdayErrorText = (TextView) findViewById(R.id.textBirthDayErr);
    arrowImage = (ImageView) findViewById(R.id.arrow);
    headline = (TextView) findViewById(R.id.headline);
    announceText = (TextView) findViewById(R.id.announce_text);
    transitionButton = (ImageButton) findViewById(R.id.transition_button);
    announceView = findViewById(R.id.announce_view);
    setupViews();
    // レビュー画面を表示する必要があるか確認
    showReviewFragment = checkShowVmReviewFragment();
  }

  /**
   * お知らせのロードをスキップするかを取得する。
   */
  @Override
  public void onRestart() {
    // onRestart runs only when the activity returns from being stopped, just before onStart, so
    // this flag decides whether that one onStart skips the announcement reload; onStart resets it
    // to false afterwards.
    super.onRestart();
    skipMessageLoad = VmApp.activityTracker.isSkipMessageLoad();
  }

  @Override
  public void onResume() {
    // Runs on every resume, including the return from the LINE SDK screen, Firebase sign-in or the
    // browser.
    super.onResume();
    Logger2.info("onResume.");
    VmApp.getInstance().attachDataStore(this, "ログイン・認証");
    // Runs first, so requestingBirthday is already set when the progress calls below run.
    loadBirthdayAndUserInfo();
    // onActivityResult runs before onResume. lineLoginStarted is therefore still true here only
    // while the LINE server login is in flight, and the spinner stays up.
    if (lineLoginStarted) {
      showProgress();
    } else {
      finishProgress();
      // A LINE failure recorded in onActivityResult is reported here once, and the flag is cleared
      // so a later resume does not show the dialog again.
      if (lineLoginFailed) {
        showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
        logAuthenticationErrorTag(VmApp.LoginType.LINE.getValue());
        lineLoginFailed = false;
      }
    }
    // Does nothing unless the launch Intent carried azureId, and clears it on first use, so it
    // runs at most once per Intent.
    reassociateAccount();
    // Re-enables the announcement tap that openAnnouncement disabled, but only when a link exists,
    // as shown by the arrow button.
    if (transitionButton.getVisibility() == View.VISIBLE) announceView.setEnabled(true);
    // Cleared on each resume; onLoginDialogResult sets it to true when the user leaves for a
    // provider.
    VmApp.getInstance().setReviewSkipped(false);
  }


  /**
   * ログイン認証ダイアログのボタン押下
   * @param resId ログインボタンのリソースID
   * @param dialog ボタン押下のログイン認証ダイアログ
   * @param which 押されたボタン（1=OK）
   */
  private void onLoginDialogResult(final int resId, final BaseDialogFragment3 dialog, int which) {
    // The dialog is dismissed for every button. Only which == 1 (OK) starts a login; any other
    // value just closes it.
    dialog.dismiss();

    // OKボタン
    if (which == 1) {
      switch (resId) {
        case R.id.lineLoginButton:  // LINEログインボタン
          Logger2.info("LINEログインボタンを選択");
          logLoginTap(VmApp.LoginType.LINE.getValue());
          // Closes the picker if it is open before the LINE SDK screen takes over.
          birthdayInputFragment.setVisibility(View.GONE);
          startLineLogin();
          break;
        case R.id.ccpLoginButton:  // CCPログインボタン
          Logger2.info("CCPログインボタンを選択");
          logLoginTap(VmApp.LoginType.CCP.getValue());
          // The CCP flow leaves the app for a browser, so the chosen birthday is stored in VmApp;
          // reassociateAccount later reads it back through getBirthdayCcp for loginWithAzure.
          VmApp.getInstance().setBirthdayCcp(birthday);
          final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getLoginUrl()));
          startActivity(intent);
          break;
        case R.id.appleLoginButton:  // Appleログインボタン
          Logger2.info("Appleログインボタンを選択");
          logLoginTap(VmApp.LoginType.APPLE.getValue());
          startAppleSignIn();
          break;
      }
      // Runs after every OK, even for an id matched by no case, and suppresses the biometric
      // prompt while the user is away.
      BiometricAuthKt.suppressPrompt();
      VmApp.getInstance().setReviewSkipped(true);
    }
  }

  @Override
  public synchronized void finishProgressAndDisplayViewIfExists(Integer resId) {
    Logger2.debug("finishProgressAndDisplayViewIfExists is called. progressDialog=" + progressDialog);
    if (progressDialog != null && progressDialog.isShowing()) {
      if (shouldDismissProgress()) {
        Logger2.debug("プログレスを非表示に。");
        progressDialog.dismiss();
        progressDialog = null;
      }
    }
    if (resId == null) return;
    View view = findViewById(resId);
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
  }


  /**
   * お知らせのHTML画面へ遷移
   * @param link リンク先
   * @param view タップされたビュー
   */
  private void openAnnouncement(String link, View view) {
    // Disabled so a second tap cannot open the page twice; onResume enables it again.
    announceView.setEnabled(false);
    final Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("url", link);
    // The title travels as a string resource id (an int), not as text.
    intent.putExtra("title", R.string.loginAnnounceTitle);
    startActivity(intent);
  }

  /**
   * LINEログインオペレーションの結果を処理する。
   * @param token LINEアクセストークン
   */
  private void loginWithLine(String token) {
    // Receives the AES-encrypted LINE access token from onActivityResult and sends it with the
    // birthday currently held in the field.
    final SnsLinkApi api = new SnsLinkApi();
    api.postThirdPartyLogin(2, null, token, birthday, null, new BaseActivityTask(this, this) {
      @Override
      public void onResponse(int statusCode, ApiResponse response) {
        Logger2.info("lineLogin.onResponse. response=" + response);
        // 完了ステータスの変更。
        lineLoginStarted = false;
        finishProgress();
        Map<String, String> map = response.getMap();
        String strResult = map.get("result");
        // A missing "result" throws NullPointerException. A value of 0 completes the login, 2
        // shows the kids-policy dialog, and any other value only ends the progress.
        if (Integer.parseInt(Objects.requireNonNull(strResult)) == 0) {
          saveUserSession(map);
          markLoggedIn();
          // Wallet info is fetched once the session is saved; LineLoginCompletion handles its
          // reply and opens the next screen. The activity is passed as both Activity and
          // PayListener.
          WalletInfoCache.Companion.getInstance().getWalletInfo(new LineLoginCompletion(LoginActivity.this, LoginActivity.this));
        } else if (2 == Integer.parseInt(Objects.requireNonNull(map.get("result")))) {
          logAuthenticationErrorTag(VmApp.LoginType.LINE.getValue());
          showKidsPolicyErrorDialog();
        }
      }

      @Override
      public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        Logger2.info("lineLogin.onError. statusCode=" + statusCode);
        logAuthenticationErrorTag(VmApp.LoginType.LINE.getValue());
        // 完了ステータスの変更。
        lineLoginStarted = false;
        // Only this LINE error path calls startLineLogout; the Apple and Azure handlers do not.
        VmApp.getInstance().startLineLogout();
        finishProgress();
        // A 400 shows the authentication dialog, a 500 the connection dialog, and anything else
        // falls back to the base task's handling.
        if (statusCode == 400) {
          showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
        } else if (statusCode == 500) {
          showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
        } else {
          super.onError(statusCode, asyncRequestTask);
        }
      }
    });
  }

  /**
   * ログイン認証ダイアログの表示
   * @param view ログインボタン
   */
  private void showLoginNotice(final View view) {
    // The id is captured before the lambda, so the dialog result knows which provider button
    // opened it.
    final int resId = view.getId();

    BaseDialogFragment3 fragment = NoticeDialogFactory.create();
    fragment.setResultListener((f, which) -> {
      onLoginDialogResult(resId, f, which);
    });
    fragment.show(getFragmentManager(), "LoginNoticeDialogFragment");
  }


  /**
   * Apple でのログイン処理開始
   */
  private void startAppleSignIn() {

    // Firebase's generic OAuth provider with the "apple.com" id and a Japanese locale; Firebase
    // runs the sign-in UI and reports back through the Task listeners below.
    final OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
    provider.addCustomParameter("locale", "ja");

    FirebaseAuth.getInstance()
            .startActivityForSignInWithProvider(this, provider.build())
            .addOnSuccessListener((AuthResult result) -> onSignInSuccess(result))
            .addOnFailureListener((Exception e) -> onSignInFailure(e));
  }

  /**
   * サインイン成功時
   * @param result AuthResult
   */
  private void onSignInSuccess(AuthResult result) {
    Logger2.debug("Sign In onSuccess: " + result.getUser());
    onAppleUserInfo(result);
  }

  /**
   * サインイン失敗時
   * @param e Exception
   */
  private void onSignInFailure(Exception e) {
    // A user cancellation is only logged; every other error code shows the authentication dialog
    // and sends the error event.
    String errorCode = ((FirebaseAuthException) e).getErrorCode();
    // キャンセルはエラーでない
    if (errorCode.equals("ERROR_USER_CANCELLED")) {
      Logger2.debug("Sign In onCancel: " + e);
    } else {
      Logger2.debug("Sign In onFailure: " + e);
      showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
      logAuthenticationErrorTag(VmApp.LoginType.APPLE.getValue());
    }
  }

  /**
   * Apple ユーザー情報取得
   * @param result AuthResult
   */
  private void onAppleUserInfo(AuthResult result) {
    // token stays null if no matching value is found, and loginWithApple is still called with it.
    String token = null;
    FirebaseUser user = result.getUser();
    if (user != null) {
      Logger2.info("AppleUserInfo情報の取得に成功：" + user);

      Map<String, Object> profile = result.getAdditionalUserInfo().getProfile();
      // Scans the additional-profile map in its iteration order and takes the first String value
      // exactly 44 characters long.
      for (Object v : profile.values()) {
        // 長さ44の文字列をトークンとして取得
        if (v instanceof String && ((String) v).length() == 44) {
          token = (String) v;
          break;
        }
      }
      loginWithApple(token);
    } else {
      Logger2.warn("AppleUserInfo情報の取得に失敗。");
      showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
      logAuthenticationErrorTag(VmApp.LoginType.APPLE.getValue());
    }
  }

  /**
   * Appleログインオペレーションの結果を処理する。
   * @param token アクセストークン
   */
  private void loginWithApple(String token) {
    // Unlike the LINE path, which keeps its spinner through lineLoginStarted, Apple shows its own
    // progress here. The token goes in postThirdPartyLogin's second argument, where LINE uses the
    // third.
    showProgress();
    final SnsLinkApi api = new SnsLinkApi();
    api.postThirdPartyLogin(3, token, null, birthday, null, new BaseActivityTask(this, this) {
      @Override
      public void onResponse(int statusCode, ApiResponse response) {
        Logger2.info("appleLogin.onResponse. response=" + response);
        finishProgress();
        final Map<String, String> map = response.getMap();
        final String strResult = map.get("result");
        // Same result handling as LINE: 0 saves the session and fetches wallet info for
        // AppleLoginCompletion, 2 shows the kids-policy dialog, and any other value only ends the
        // progress.
        if (Integer.parseInt(Objects.requireNonNull(strResult)) == 0) {
          saveUserSession(map);
          markLoggedIn();
          WalletInfoCache.Companion.getInstance().getWalletInfo(new AppleLoginCompletion(LoginActivity.this, LoginActivity.this));
        } else if (2 == Integer.parseInt(Objects.requireNonNull(map.get("result")))) {
          logAuthenticationErrorTag(VmApp.LoginType.APPLE.getValue());
          showKidsPolicyErrorDialog();
        }
      }

      @Override
      public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        Logger2.info("appleLogin.onError. statusCode=" + statusCode);
        finishProgress();
        logAuthenticationErrorTag(VmApp.LoginType.APPLE.getValue());
        if (statusCode == 400) {
          showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
        } else if (statusCode == 500) {
          showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
        } else {
          super.onError(statusCode, asyncRequestTask);
        }
      }
    });
  }

  /**
   * Azure SocialログインオペレーションをサーバAPIに連携する。
   * @param azureToken AzureToken
   * @param ccpBirthday 生年月日
   * @param janrainToken janrainId（不要な場合はnull）
   */
  public void loginWithAzure(String azureToken, String ccpBirthday, String janrainToken) {
    // Takes its birthday from the caller, not the field; reassociateAccount passes the value
    // onLoginDialogResult stored before the browser opened. janrainToken goes in the fifth
    // argument and may be null.
    showProgress();
    final SnsLinkApi api = new SnsLinkApi();
    api.postThirdPartyLogin(4, azureToken, null, ccpBirthday, janrainToken, new BaseActivityTask(this, this) {
      @Override
      public void onResponse(int statusCode, ApiResponse response) {
        Logger2.info("azureLogin success. response=" + response);
        finishProgress();
        final Map<String, String> map = response.getMap();
        final String strResult = map.get("result");
        if (Integer.parseInt(Objects.requireNonNull(strResult)) == 0) {
          saveUserSession(map);
          markLoggedIn();
          // Success continues through CcpLoginCompletion, so Azure logins record analytics under
          // the CCP login type.
          WalletInfoCache.Companion.getInstance().getWalletInfo(new CcpLoginCompletion(LoginActivity.this, LoginActivity.this));
        } else if (2 == Integer.parseInt(Objects.requireNonNull(map.get("result")))) {
          logAuthenticationErrorTag(VmApp.LoginType.CCP.getValue());
          showKidsPolicyErrorDialog();
        }
      }

      @Override
      public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        Logger2.info("azureLogin.onError. statusCode=" + statusCode);
        finishProgress();
        logAuthenticationErrorTag(VmApp.LoginType.CCP.getValue());
        if (statusCode == 400) {
          showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
        } else if (statusCode == 500) {
          showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
        } else {
          super.onError(statusCode, asyncRequestTask);
        }
      }
    });
  }

  public void reassociateAccount() {
    // azureId is copied and cleared before any network call, so repeated resumes do not send it
    // again.
    if (TextUtils.isEmpty(azureId)) return;
    final String azureToken = azureId;
    azureId = null;
    // With no janrainId and no migration, no link step is needed, and the Azure login runs
    // directly with a null janrainToken.
    if (TextUtils.isEmpty(janrainId) && !isMigration) {
      loginWithAzure(azureToken, VmApp.getInstance().getBirthdayCcp(), null);
      return;
    }
    final SnsLinkApi api = new SnsLinkApi();
    // Asks the server to link the janrainId account to the Azure token; the reply body is parsed
    // into ReassociatedVO.
    api.postSnsLink(SnsType.JANRAIN, janrainId, SnsType.AZURE, azureToken, new BaseActivityTask(this, this) {
      @Override
      public void onResponse(int statusCode, ApiResponse response) {
        Logger2.info("reassociated success. response=" + response);
        final ReassociatedVO vo = new Gson().fromJson(response.getBody(), ReassociatedVO.class);
        final int result = vo.getResult();
        // In migration the flow moves to MigrationActivity and no Azure login is made, once a link
        // was moved; result 2 (nothing moved) goes on to the Azure login below.
        if (isMigration && result != 2) {
          startActivity(new Intent(getApplicationContext(), MigrationActivity.class));
          return;
        }
        final String thirdPartyId;
        // Example: isMigration false, janrainId "j1", and result 0 gives loginWithAzure(token,
        // birthday, "j1"), while result 2 gives loginWithAzure(token, birthday, null).
        if (result == 2) {
          thirdPartyId = null;
        } else {
          thirdPartyId = janrainId;
        }
        loginWithAzure(azureToken, VmApp.getInstance().getBirthdayCcp(), thirdPartyId);
      }

      // These overrides only delegate to the base task's handling.
      @Override
      public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
        super.onError(statusCode, asyncRequestTask);
      }

      @Override
      public void onMaintenance(MaintenanceType maintenanceType) {
        super.onMaintenance(maintenanceType);
      }
    });
  }

  /**
   * 生年月日とユーザ情報をAPIから取得する。
   */
  private void loadBirthdayAndUserInfo() {
    // Called on every resume. It first redraws from the current field, then requests at most once
    // per activity instance, because birthdayRequested is set here and never reset.
    Logger2.debug("getUserInfoAndSetBirthday.");

    refreshBirthdayViews();

    if (birthday != null) {
      Logger2.debug("生年月日をフィールドに保持しているので、WAPI呼び出しはスキップ。");
      return;
    }

    if (birthdayRequested) {
      Logger2.debug("既にWAPI呼び出し済みのためスキップ。");
      return;
    } else {
      birthdayRequested = true;
    }

    // Without an access token nothing is requested, and the login buttons stay disabled until the
    // user picks a birthday.
    if (VmApp.getInstance().getAccessToken() != null) {
      // Set before showing progress, so shouldDismissProgress keeps the spinner up while the
      // request runs.
      requestingBirthday = true;
      showProgressBeforeDisplay(R.id.anonymous);

      WalletInfoCache.Companion.getInstance().getWalletInfo(new BaseActivityTask(this, this) {
        @Override
        public void onResponse(int statusCode, ApiResponse response) {
          Logger2.debug("list statusCode=" + statusCode +
            ", response=" + response);

          final Map<String, String> map = response.getMap();
          VmApp.getInstance().setAppId(map.get("appId"));
          // The PIN arrives encrypted and is decrypted with AES before it is stored.
          VmApp.getInstance().setAppPin(AppUtils.decryptAes(map.get("pinCode")));
          // 生年月日
          String birthdayStr = map.get("birthday");
          if (birthdayStr != null) {
            // The server sends yyyy/MM/dd, which is reformatted to the field's yyyyMMdd; for
            // example "1990/04/01" becomes "19900401". A result equal to "18000101" is not kept,
            // so the birthday stays null and the picker stays open to the user.
            String formatDate = AppUtils.formatDate(AppUtils.parseDate(birthdayStr, "yyyy/MM/dd"), "yyyyMMdd");
            if (!"18000101".equals(formatDate)) {
              birthday = formatDate;
              // An accepted server birthday is locked: the tap listener is removed and the arrow
              // hidden. isKid stays false, so refreshBirthdayViews enables the provider buttons.
              birthdayArea.setOnClickListener(null);
              arrowImage.setVisibility(View.GONE);
            }
          }
          // フィールドへの保存が終わった後でビューの更新処理
          refreshBirthdayViews();

          // Cleared before finishing progress so that shouldDismissProgress allows the dismissal.
          requestingBirthday = false;
          finishProgressAndDisplayView(R.id.anonymous);
        }

        @Override
        public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
          requestingBirthday = false;
          finishProgress();
          if (statusCode == 400) {
            showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
          } else if (statusCode == 500) {
            showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
          } else {
            super.onError(statusCode, asyncRequestTask);
          }
          requestingBirthday = false;
        }

        @Override
        public void onMaintenance(MaintenanceType maintenanceType) {
          super.onMaintenance(maintenanceType);
          // A maintenance reply also clears the flag, after the base handling.
          requestingBirthday = false;
        }
      });
    }
  }

  /**
   *　生年月日を表示
   */
  private void refreshBirthdayViews() {

    // Three states: no birthday, the rejected "18000101" value, which shows the error text, and a
    // valid date. Only the valid state can enable the provider buttons.
    if (birthday == null) { // 生年月日未入力
      requiredLabel.setVisibility(TextView.VISIBLE);
      birthdayValue.setVisibility(TextView.GONE);
      birthdayNotice.setVisibility(TextView.VISIBLE);
      birthdayErrorText.setVisibility(TextView.INVISIBLE); // エラーは非表示
      setLoginButtonsEnabled(false);
    } else if ("18000101".equals(birthday)) { // 不正な生年月日
      Logger2.debug("不正な生年月日");
      requiredLabel.setVisibility(TextView.VISIBLE);
      birthdayValue.setVisibility(TextView.GONE);
      birthdayNotice.setVisibility(TextView.VISIBLE);
      birthdayErrorText.setVisibility(TextView.VISIBLE); // エラーを表示
      setLoginButtonsEnabled(false);
    } else {
      requiredLabel.setVisibility(TextView.GONE);
      birthdayValue.setVisibility(TextView.VISIBLE);
      birthdayNotice.setVisibility(TextView.GONE);
      birthdayErrorText.setVisibility(TextView.INVISIBLE); // エラーは非表示

      // For example, "19900401" is parsed with yyyyMMdd and shown in the strBirthdayFormat
      // resource pattern.
      final String birthdayDateStr = AppUtils.formatDate(AppUtils.parseDate(birthday, "yyyyMMdd"), getString(R.string.strBirthdayFormat));
      birthdayValue.setText(birthdayDateStr);
      // A birthday marked as a child's keeps the provider buttons hidden.
      setLoginButtonsEnabled(! isKid);
    }
  }

  /**
   *　ログインボタン表示
   */
  private void setLoginButtonsEnabled(boolean enabled) {
    // Enabled shows the three provider buttons and hides the plain login button; disabled does the
    // reverse. The LINE and CCP labels follow the same enabled state.
    if (enabled) {
      loginButton.setVisibility(View.GONE);
      appleLoginButton.setVisibility(View.VISIBLE);
      lineLoginButton.setVisibility(View.VISIBLE);
      ccpLoginButton.setVisibility(View.VISIBLE);
    }
    else {
      loginButton.setVisibility(View.VISIBLE);
      appleLoginButton.setVisibility(View.GONE);
      lineLoginButton.setVisibility(View.GONE);
      ccpLoginButton.setVisibility(View.GONE);
    }
    lineLoginButtonView.setEnabled(enabled);
    ccpLoginButtonView.setEnabled(enabled);
  }


  /**
   * Opened when a login reply has result 2.
   */
  private void showKidsPolicyErrorDialog() {
    BaseDialogFragment3 fragment = DialogFactory.create();
    fragment.setResultListener((f, which) -> onKidsPolicyDialogResult(f, which));
    fragment.show(getFragmentManager(),"VmKidsPolicyErrorDialogFragment");
  }

  /**
   * キッズポリシーダイアログ表示後の挙動
   */
  private void onKidsPolicyDialogResult(BaseDialogFragment3 dialogFragment, int which) {
    // OK opens the help page in WebViewActivity, filled with the current appId and version name.
    // Either choice then shows the anonymous view.
    if (which == 1) {
      String url = String.format("https://help.example/spn/app/help/trouble-shooting/?appid=%s&version=%s#ts_kids-policy", VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
      Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
      intent.putExtra("url", url);
      intent.putExtra("title", R.string.strTitleWebViewHelp);
      startActivity(intent);
    }

    anonymousView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBirthdaySelected(String fmtBirthday, boolean kid) {
    VmApp.getInstance().removeBirthday();
    birthday = fmtBirthday;
    isKid = kid;
    Logger2.info("birthday=" + birthday + ", isKid=" + isKid);

    birthdayInputFragment.setVisibility(View.GONE);
    refreshBirthdayViews();
  }

  @Override
  public void hideBirthdayProgress() {
    birthdayInputFragment.setVisibility(View.GONE);
    refreshBirthdayViews();
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger2.info("onStart.");
    // The announcement is fetched on every start unless onRestart set the skip flag.
    if (!skipMessageLoad) {
      loadTask = new NoticeLoader();
      loadTask.setListener(loadListener);
      loadTask.execute("https://contents.example/data/login/message.json");
      // If the load has not delivered within five seconds, the timer thread calls cancelLoadTask;
      // the listener cancels the timer when a body arrives first.
      startTimer(new TimerTask() {
        @Override
        public void run() { LoginActivity.this.cancelLoadTask(); }
      });
    }
    skipMessageLoad = false;
  }

  private void startTimer(TimerTask task) {
    // Only one timer exists at a time. A call while one is running schedules nothing, and its task
    // is dropped.
    if (timer == null) {
      Logger2.debug("start timer");
      timer = new Timer();
      // 5 * 1000L = 5000 ms, the single-shot delay.
      timer.schedule(task, 5 * 1000L);
    } else {
      Logger2.debug("Timer is already running");
    }
  }

  private void cancelLoadTask() {
    Logger2.debug("cancel load task");
    // A finished task is left alone. Otherwise setRunning(false) runs before cancel(true), which
    // interrupts the task.
    if (loadTask != null && !loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
      loadTask.setRunning(false);
      loadTask.cancel(true);
    }
  }

  /**
   *　お知らせを表示
   * @param json お知らせをLoadした結果
   */
  private void applyAnnouncement(JSONObject json) {
    String headlineStr = null;
    String textStr = null;
    String link = null;

    try {
      // A missing key or JSON null gives null. A JSONException from a later key leaves that key
      // and the ones after it as null.
      headlineStr = json.isNull("headline") ? null : json.getString("headline");
      textStr = json.isNull("text") ? null : json.getString("text");
      link = json.isNull("link") ? null : json.getString("link");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The headline alone decides whether the block shows; text and link are optional parts inside
    // it.
    if (TextUtils.isEmpty(headlineStr)) { // お知らせ非表示
      announceView.setVisibility(View.GONE);
    } else { // お知らせ表示
      announceView.setVisibility(View.VISIBLE);

      // ヘッドライン（キャッチコピー）
      headline.setVisibility(View.VISIBLE);
      headline.setText(headlineStr);

      // テキスト（リード文）
      if (TextUtils.isEmpty(textStr)) {
        announceText.setVisibility(View.GONE);
      } else {
        announceText.setVisibility(View.VISIBLE);
        announceText.setText(textStr);
      }

      // Example: {"headline":"A","text":"","link":null} shows only the headline, with no arrow and
      // the block not tappable.
      if (TextUtils.isEmpty(link)) { // リンク（WebView画面）
        transitionButton.setVisibility(View.GONE);
        announceView.setEnabled(false);
      } else {
        transitionButton.setVisibility(View.VISIBLE);
        announceView.setEnabled(true);
        final String url = link;
        // The click listener captures the link, and openAnnouncement disables the view on tap.
        announceView.setOnClickListener(view -> {
          openAnnouncement(url, view);
        });
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Cancelled whenever the screen stops; the next onStart restarts both unless the skip flag is
    // set.
    cancelTimer();
    cancelLoadTask();
  }

  /**
   *　アプリ内チャレンジ用に保持しているフィールドの状態をIntentにセット
   * @param intent 遷移する画面のintent
   */
  private void addScreenNameExtra(final Intent intent) {
    final AfterLoginInfo afterLoginInfo = VmApp.getInstance().getAfterLoginInfo();
    // applyTo runs first, so the screenName put below replaces any value it wrote. An empty
    // screenName or "appTop" becomes "myPage".
    afterLoginInfo.applyTo(intent);

    String screenName = afterLoginInfo.getScreenName();

    // appTopからの遷移は「マイページ」表示とする
    if (TextUtils.isEmpty(screenName) || screenName.equals("appTop")) {
      screenName = "myPage";
    }

    intent.putExtra("screenName", screenName);
  }

  /**
   *　アプリ内チャレンジ用保持データをIntentのExtraから抽出しフィールドに格納
   */
  private void extractChallengeParams(final Intent intent) {

    // Any of these extras may be null; all three are stored as they are.
    final String screenName = intent.getStringExtra("screenName");
    final String targetUrl  = intent.getStringExtra("url");
    final String encryptedChallengeId = intent.getStringExtra("encryptedChallengeId");

    VmApp.getInstance().setAfterLoginInfo(screenName, targetUrl, encryptedChallengeId);

  }

  private void saveUserSession(Map<String, String> map) {
    // Stores the session values from a successful login reply. appId is cleared here and filled
    // again from the wallet-info reply in LoginUserInfoCallback.
    VmApp.getInstance().setHardwareNo(map.get("hardwareNo"));
    VmApp.getInstance().setAccessToken(map.get("accessToken"));
    VmApp.getInstance().setMaId(map.get("maid"));
    VmApp.getInstance().setAppId(null);
  }

  private void markLoggedIn() {
    // Clears all app state, then authorizes payment for this activity, then marks setup, purchase
    // and card as done.
    AppStateResetter.Companion.clearAllState();
    PayAuthorizeManager.INSTANCE.authorizeWithActivity(this, null);

    //セットアップを完了状態にする
    VmApp.getInstance().markSetupFinished();
    VmApp.getInstance().setPurchaseDone(true);

    // The registration-update flag is set only when a registration id already exists.
    if (VmApp.getInstance().getRegistrationId() != null) VmApp.getInstance().setRegistrationIdUpdated(true);
    VmApp.getInstance().setCardRegistered(true);

    //AnalyticsTracker用の画面送信：ログイン完了
    AnalyticsTracker.sendScreenEvent(this, ScreenType.LOGIN, String.valueOf(AnalyticsTracker.LoginStatus.LOGGED_IN.getValue()));
  }

  /**
   * This helper and the two below each send one analytics event whose METHOD attribute is the
   * login type's value, such as VmApp.LoginType.LINE.getValue().
   */
  private void logAuthenticationErrorTag(String method) {
    final Map<ProfileAttribute, String> attributes = new HashMap<>();
    attributes.put(ProfileAttribute.METHOD, method);
    AnalyticsTracker.sendEvent(this, AnalyticsEvent5.AUTHENTICATION_ERROR_3RDPARTY, attributes);
  }

  private void logLoginCompleteTag(String method) {
    final Map<ProfileAttribute, String> attributes = new HashMap<>();
    attributes.put(ProfileAttribute.METHOD, method);
    AnalyticsTracker.sendEvent(this, AnalyticsEvent5.LOGIN_COMPLETE, attributes);
  }

  private void logLoginTap(String method) {
    final Map<ProfileAttribute, String> attributes = new HashMap<>();
    attributes.put(ProfileAttribute.METHOD, method);
    AnalyticsTracker.sendEvent(this, AnalyticsEvent5.LOGIN_TAP_LOGIN, attributes);
  }

  /**
   * LINE認証オペレーション完了を処理する。
   * 非同期で呼び出される点に注意。
   *
   * @param requestCode リクエストコード
   * @param resultCode  結果コード
   * @param data        結果データ
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 0, the LINE login, is handled; any other code is logged as unknown.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 0:
        // LINEアプリログイン時
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
          // ログイン成功時処理
          Logger2.info("LINEログイン成功");
          if (result.getLineCredential() != null) {
            // アクセストークンを抜き出してLINEログインのapiに処理を渡す
            String accessToken = result.getLineCredential().getAccessToken().getTokenString();
            Logger2.info("LINEアクセストークン取得成功");
            loginWithLine(AppUtils.encryptAes(accessToken));
          }
          else {
            Logger2.warn("LINEアクセストークン取得失敗。");
            // Both failure paths clear the started flag and set lineLoginFailed; the onResume that
            // follows shows the error dialog.
            lineLoginStarted = false;
            lineLoginFailed = true;
          }
        } else {
          Logger2.info("LINEログイン失敗");
          lineLoginStarted = false;
          lineLoginFailed = true;
        }
        break;
      default:
        Logger2.warn("onActivityResult: Unknown request code");
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // On a back press with the picker open, the picker is hidden and false is returned, so the
    // activity stays. Otherwise finishAndBack runs and the event still goes on to super.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      final View view = birthdayInputFragment;
      if (view == null || view.getVisibility() != View.VISIBLE) {
        finishAndBack();
      } else {
        birthdayInputFragment.setVisibility(View.INVISIBLE);
        return false; // 生年月日入力表示中の時は、activityを終了しない
      }
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * After a LINE login it opens LineLoginCompleteActivity, while the Apple and CCP subclasses open
   * MemberLoginCompleteActivity. All three pass isFirstTimeLogin on.
   */
  private class LineLoginCompletion extends LoginUserInfoCallback {

    public LineLoginCompletion(Activity activity, PayListener listener) {
      super(activity, listener);
    }

    @Override
    protected Intent createNextIntent() {
      final Intent intent = new Intent(getApplicationContext(), LineLoginCompleteActivity.class);
      intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
      return intent;
    }

    @Override
    protected void recordLoginAnalytics() {
      // Writes an "app-login" secure-data entry labelled with the provider, then sends the
      // login-complete event; the two subclasses below do the same with "apple" and "ccp".
      VmApp.getInstance().updateSecureData("app-login", "line", VmApp.getInstance().getGaLoginEventLabel());
      logLoginCompleteTag(VmApp.LoginType.LINE.getValue());
    }
  }

  private class AppleLoginCompletion extends LoginUserInfoCallback {

    public AppleLoginCompletion(Activity activity, PayListener listener) {
      super(activity, listener);
    }

    @Override
    protected Intent createNextIntent() {
      final Intent intent = new Intent(getApplicationContext(), MemberLoginCompleteActivity.class);
      intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
      return intent;
    }

    @Override
    protected void recordLoginAnalytics() {
      VmApp.getInstance().updateSecureData("app-login", "apple", VmApp.getInstance().getGaLoginEventLabel());
      logLoginCompleteTag(VmApp.LoginType.APPLE.getValue());
    }
  }

  private class CcpLoginCompletion extends LoginUserInfoCallback {

    public CcpLoginCompletion(Activity activity, PayListener listener) {
      super(activity, listener);
    }

    @Override
    protected Intent createNextIntent() {
      final Intent intent = new Intent(getApplicationContext(), MemberLoginCompleteActivity.class);
      intent.putExtra("isFirstTimeLogin", isFirstTimeLogin);
      return intent;
    }

    @Override
    protected void recordLoginAnalytics() {
      VmApp.getInstance().updateSecureData("app-login", "ccp", VmApp.getInstance().getGaLoginEventLabel());
      logLoginCompleteTag(VmApp.LoginType.CCP.getValue());
    }
  }

  /**
   * Handles the wallet-info reply after a successful login. On response, error or maintenance
   * alike it calls saveGender, and so recordLoginAnalytics, then moves to the subclass's next
   * screen.
   */
  private abstract class LoginUserInfoCallback extends BaseActivityTask {

    public LoginUserInfoCallback(Activity activity, PayListener listener) {
      super(activity, listener);
    }

    /**
     * 次画面へ
     * @return 次画面へ遷移するためのIntent
     */
    protected abstract Intent createNextIntent();

    /**
     * 次画面へ遷移する。
     */
    protected void proceedToNext() {
      // Sets the SDK-restart flag, builds the subclass Intent, adds the challenge and review
      // extras, checks the app version, starts the screen and finishes this one, so back does not
      // return to login.
      VmApp.getInstance().setRestartSdkManager(true);
      final Intent intent = createNextIntent();
      addScreenNameExtra(intent);  // 現在のアプリ内チャレンジ情報
      intent.putExtra("IsNecessaryToShowReviewFragment", showReviewFragment);  // アプリレビュー画面表示フラグを追加
      checkAppVersionForPush();
      startActivity(intent);
      LoginActivity.this.finish();
    }

    /**
     * Deletes the secure-data entry keyed by the gender string, which is null on error and
     * maintenance, and then records the login analytics.
     */
    protected void saveGender(String strGender) {
      VmApp.getInstance().deleteSecureData(strGender);
      recordLoginAnalytics();
    }

    /**
     * 非同期処理の完了後、次画面へ
     */
    protected void showReviewAndProceed() {
      // proceedToNext runs through AsyncTask2 with this activity, not directly on the callback.
      new AsyncTask2() {
        @Override
        public void doTask() {
          proceedToNext();
        }
      }.execute(LoginActivity.this);
    }

    /**
     *　Analyticsログイン情報収集
     */
    protected abstract void recordLoginAnalytics();

    @Override
    public void onResponse(int statusCode, ApiResponse response) {
      Logger2.info("getUserInfo.onResponse. statusCode=" + statusCode + ", response=" + response);

      final Map<String, String> map = response.getMap();

      VmApp.getInstance().setAppId(map.get("appId"));
      // appId was cleared in saveUserSession and is restored here, and the PIN is decrypted with
      // AES as in loadBirthdayAndUserInfo.
      VmApp.getInstance().setAppPin(AppUtils.decryptAes(map.get("pinCode")));

      //　性別
      final String strGender = map.get("gender");
      saveGender(strGender);
      String strThirdPartyInfo = map.get("thirdPartyInfo");
      // thirdPartyInfo is stored only when it is non-empty and its JSON has a non-empty
      // thirdPartyType.
      if (!TextUtils.isEmpty(strThirdPartyInfo)) {
        String loginData = JsonUtils.getString(strThirdPartyInfo,"thirdPartyType");
        if (!loginData.isEmpty()) {
          VmApp.getInstance().setLoginData(strThirdPartyInfo);
        }
      }
      // The app-launch API is called before the move to the next screen.
      callApiAppLaunch();
      showReviewAndProceed();
    }

    @Override
    public void onError(int statusCode, HttpAsyncTask asyncRequestTask) {
      Logger2.info("getUserInfo.onError. statusCode=" + statusCode + ", asyncRequestTask=" + asyncRequestTask);
      // Even on error, gender is cleared, analytics are recorded and the next screen is started;
      // the status code then picks the dialog, as in the login handlers.
      saveGender(null); // 性別
      proceedToNext();

      if (statusCode == 400) {
        showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
      } else if (statusCode == 500) {
        showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
      } else {
        super.onError(statusCode, asyncRequestTask);
      }
    }

    @Override
    public void onMaintenance(MaintenanceType maintenanceType) {
      // Maintenance still moves on to the next screen, without calling the base maintenance
      // handling.
      Logger2.info("getUserInfo.onMaintenance.");
      saveGender(null); // 性別
      proceedToNext();
    }
  }
}
