/*
 * Runs the app settings screen: the notification switches, the biometric lock switch, the Health
 * Connect button, and linking or unlinking of third-party sign-in accounts. onStart fetches the
 * notification settings and starts loading account info. onResume re-checks the Health Connect
 * permission, and its result reloads the settings; onResume also handles a pending or failed LINE
 * login and any reassociation extras on the intent. Server calls report to callback objects, which
 * end the shared progress indicator and redraw views from the response. Flags such as isLoading,
 * healthConnectGranted and lineLoginFailed carry state between those callbacks and the lifecycle
 * methods. The Apple, LINE, type 4 and reassociation flows all end in linkThirdParty, which
 * reloads account info or opens the completion screen on success.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zaltador.cokeon.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.SnsType;
import jp.co.galrevik.vmapp.api.model.user.ReassociatedVO;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.common.VmApp.LoginType;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ApiCallback;
import unnamed.BaseActivityTask;
import unnamed.ApiEndpoints;
import unnamed.ApiResponse;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment3;
import unnamed.BiometricAuthKt;
import unnamed.ClickListener;
import unnamed.DpUtil;
import unnamed.ErrorDialogFactory;
import unnamed.GoalStateStore;
import unnamed.HealthConnectManager;
import com.google.gson.Gson;
import unnamed.Logger;
import unnamed.ProfileAttribute;
import unnamed.SecurityRequiredDialog;
import unnamed.SnsLinkApi;
import unnamed.StampApi;
import unnamed.ThirdPartyTypes;
import unnamed.UnlinkConfirmDialog;
import unnamed.WalkSettings;
import unnamed.WalletInfoCache;
import unnamed.HttpAsyncTask;

public class AppSettingActivity extends BaseAccountActivity {
	/**
	 * Set in onActivityResult when a LINE login returns without a usable token. onResume shows the
	 * auth error dialog once and then clears it.
	 */
	public boolean lineLoginFailed;
	/**
	 * Built in setupToast, which runs only when linked accounts are displayed. unlinkThirdParty
	 * and showRemovedToastAndDisable show it, so both depend on setupToast having run first.
	 */
	public Toast accountToast;
	/**
	 * The inflated custom toast layout. showRemovedToastAndDisable adds a DetachClickableListener
	 * to it so it can tell when the toast has gone.
	 */
	public View toastView;
	public TextView toastText;
	/**
	 * Caches the news and vending-machine flags used by the toggle handlers, and the initDone flag
	 * read by applyNotificationSettings.
	 */
	public VmApp vmApp = VmApp.getInstance();
	public ImageButton newsSwitch;
	public ImageButton vmSwitch;
	public TextView healthConnectButton;
	public ImageButton stepsNotificationSwitch;
	public ImageButton securitySwitch;
	public ScrollView scrollView;
	public RelativeLayout stepsLayout;
	public ImageView stepsLine;
	public ImageView vendingNoticeLine;
	public WalkSettings walkSettings;
	public HealthConnectManager healthClient;
	public GoalStateStore appConfig;
	/**
	 * Set from a successful Health Connect permission check. It decides whether the button unlinks
	 * or opens the linking screen, and onHealthUnlinked sets it back to false.
	 */
	public boolean healthConnectGranted;
	/** API通信中フラグ */
	public boolean isLoading = false;
	public final boolean enabledFlag = true;
	public final boolean disabledFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// healthClient must be assigned before walkSettings, because the walk settings are read
		// from it; checkHealthConnect in onResume also uses it.
		healthClient = VmApp.getInstance().getApiClient();
		walkSettings = healthClient.getWalkSettings();
		setContentView(R.layout.activity_app_setting);
		setupHeaderMenu(VmHeaderLayout.LeftButton.BACK,
				getString(R.string.titleAppSetting), VmHeaderLayout.RightButton.NONE);
		// 画面更新
		TextView appIdTextView = findViewById(R.id.textViewAppId);
		// Shows the cached app ID straight away; loadAccountInfo later replaces it with the server
		// value.
		appIdTextView.setText(VmApp.getInstance().getAppId());
		TextView textViewVersion = findViewById(R.id.textViewVersion);
		String appVersionName = AppUtils.getAppVersionName();
		textViewVersion.setText(appVersionName);

		// ①タップ時のタッチイベントを設定 OSSライセンスのページを呼び出します
		findViewById(R.id.layoutVersion).setOnClickListener(this::openLicense);
		// ②おサイフリカバリーPINチェック
		findViewById(R.id.layoutPinCheck).setOnClickListener(this::openPinCheck);
		// ③プロフィール
		findViewById(R.id.layoutProfileCheck).setOnClickListener(this::openProfile);

		newsSwitch = findViewById(R.id.settingNewsSwitch);
		vmSwitch = findViewById(R.id.settingVmSwitch);
		healthConnectButton = findViewById(R.id.healthConnectSetting);
		stepsNotificationSwitch = findViewById(R.id.settingStepsNotificationSwitch);
		stepsLayout = findViewById(R.id.settingStepsLayout);
		stepsLine = findViewById(R.id.settingStepsLine);
		vendingNoticeLine = findViewById(R.id.VendingNoticeLine);
		appConfig = GoalStateStore.getInstance();
		scrollView = findViewById(R.id.appSettingScrollView);
		securitySwitch = findViewById(R.id.settingSecuritySwitch);

		/* アカウント連携紹介ページへのテキスト作成 */
		TextView textViewAccount = findViewById(R.id.textViewAccount);
		// 下線を追加
        textViewAccount.setPaintFlags(textViewAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewAccount.setOnClickListener(this::openAbout);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels any biometric prompt started by toggleSecurity when the screen is paused.
		BiometricAuthKt.cancelPrompt();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The permission result arrives asynchronously and, through onHealthPermissionResult,
		// triggers a second loadNotificationSettings. That second load redraws the steps row using
		// the fresh healthConnectGranted value.
		checkHealthConnect();
		VmApp.getInstance().attachDataStore(this, "アプリ設定");
		// LINEログインセッション管理
		if (lineLoginStarted) {
			// LINEログイン要求中の場合は進捗ダイアログを再表示する
			showProgress();
		} else {
			// Not waiting on LINE, so the progress is cleared. Any failure recorded by
			// onActivityResult is then shown; the platform delivers that result before onResume,
			// so it is seen on the same return.
			finishProgress();

			// ログインエラーの場合はエラーダイアログを表示する。 ※LINE側の問題で lineLoginStarted = false に戻らなかった場合はダイアログが出ない
			if (lineLoginFailed) {
				showAccountErrorDialog(
						R.string.strAccountAuthDialogTitle,
						R.string.strAccountAuthDialogMessage,
						0);
				// 連携エラー
				logAuthError(2);

				// Cleared so the dialog appears only once for each failure.
				lineLoginFailed = false;
			}
		}

		// Runs on every resume, but returns at once unless the intent still carries an azureId
		// extra.
		reassociateAccounts();
	}

	/**
	 * 画面表示
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Listeners are bound again on every start. They act on flags cached in vmApp and
		// walkSettings, which this fetch refreshes.
		loadNotificationSettings();
		newsSwitch.setOnClickListener(this::toggleNewsNotification);
		vmSwitch.setOnClickListener(this::toggleVmNotification);
		stepsNotificationSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flipped walk setting is sent as type 3 and stored locally once the update
				// succeeds.
				boolean enabled = !walkSettings.isEnabled();
				updateNotificationSetting(3, enabled);
			}
		});
		securitySwitch.setOnClickListener(this::toggleSecurity);

		// セキュリティ設定がONかOFFか
		securitySwitch.setActivated(VmApp.getInstance().isAppSecuritySetting());
	}

	/**
	 * The response holds the notification and walk settings as JSON strings; each is parsed into a
	 * map and passed to applyNotificationSettings. loadAccountInfo is started right after the
	 * request is issued, so both loads run at the same time.
	 */
	public void loadNotificationSettings() {
		// Keeps the appSetting view hidden behind the progress indicator until
		// finishProgressAndDisplayView runs on one of the response paths.
		showProgressBeforeDisplay(R.id.appSetting);
		new StampApi().fetchSettings(new ApiCallback(this, this) {
			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				scrollView.setVisibility(View.VISIBLE);
				Map<String, String> data = response.getMap();

				String notification = data.get("notification");
				String walk = data.get("walk");

				Map<String, String> json_notification;
				Map<String, String> json_walk;

				try {
					// レスポンスをマッピング
					json_notification = AppUtils.jsonToMap(new JSONObject(notification));
					json_walk = AppUtils.jsonToMap(new JSONObject(walk));
				} catch (JSONException e) {
					// 一般エラー扱い
					ErrorDialogFactory.create().show(AppSettingActivity.this.getFragmentManager(), "VmGeneralErrorDialogFragment");
					// A parse failure is treated as a general error, and the progress view is
					// still cleared before returning.
					AppSettingActivity.this.finishProgressAndDisplayView(R.id.appSetting);
					return;
				}

				applyNotificationSettings(json_notification, json_walk);
				// 処理終了
				finishProgressAndDisplayView(R.id.appSetting);
			}

			@Override
			public void onError(int statusCode, HttpAsyncTask error) {
				super.onError(statusCode, error);
				// On error the settings list is hidden and the base callback handles the error
				// display.
				scrollView.setVisibility(View.INVISIBLE);
				Logger.error("アプリ設定を取得するときエラーが発生しました！");

				// 処理終了
				finishProgressAndDisplayView(R.id.appSetting);
			}
		});

		// Called without waiting for the settings response, so account info loads alongside the
		// settings.
		loadAccountInfo();
	}

	/**
	 * Sends the opposite of the cached flag: a cached 1 sends false, and any other value sends
	 * true. Example: newsDelivFlag 0 gives updateNotificationSetting(1, true).
	 */
	public final void toggleNewsNotification(View v) {
		int newsDelivFlag = vmApp.getNewsDelivFlag();
		updateNotificationSetting(1, newsDelivFlag != 1);
	}

	/**
	 * Same inversion as the news toggle, using the cached vending-machine flag and notification
	 * type 2.
	 */
	public final void toggleVmNotification(View v) {
		int vmNoticeFlag = vmApp.getVmNoticeFlag();
		updateNotificationSetting(2, vmNoticeFlag != 1);
	}

	/**
	 * Without biometric hardware, a dialog is shown and the setting is not touched. Otherwise the
	 * switch flips only in BiometricAuthCallback's success handler.
	 */
	public final void toggleSecurity(View v) {
		if (!BiometricAuthKt.hasBiometricHardware()) { // スマホ本体にセキュリティ設定の対応がない時
			SecurityRequiredDialog.newInstance().show(getFragmentManager(), "VmSecuritySettingRequiredDialogFragment");
		} else {
			BiometricAuthKt.authenticate(this, new BiometricAuthCallback(this, v));
		}
	}

	private void openLicense(View v) {
		startActivity(new Intent(getApplicationContext(), LicenseActivity.class));
	}

	public final void openPinCheck(View v) {
		Intent intent = new Intent(VmApp.getAppContext(), AppIDCheckActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openProfile(View v) {
		Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void openAbout(View v) {
		Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
		// WebViewActivity receives the url and title extras. The title is passed as a string
		// resource ID (an int), not as text.
		intent.putExtra("url", ApiEndpoints.getOsaifuHelpUrl());
		intent.putExtra("title", R.string.appSettingAccountAbout);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 通知連携対応
	 * <p>
	 * ボタンタップ時に通知設定の更新リクエストを実施する
	 * リクエスト完了時に通知設定を再取得する
	 *
	 * @param notiKbn  通知種別1：ニュース2：自販機3：歩数
	 * @param switchFlg スイッチフラグtrueでオン、false でオフ
	 *
	 */
	public final void updateNotificationSetting(int notiKbn, boolean switchFlg) {
		// 通信中の場合は多重実行防止
		if (isLoading) {
			// While an update is in flight, taps on any of the three switches are dropped rather
			// than queued.
			return;
		}
    	isLoading = true;
    	showProgress();

		// 通知設定更新APIを呼び出す
		new StampApi().updateChangeValue(notiKbn, switchFlg, new ApiCallback(this, this) {

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				scrollView.setVisibility(View.VISIBLE);
				// Only the steps setting is mirrored locally; the news and vending-machine flags
				// are refreshed by the reload that follows.
				if (notiKbn == 3) {
					walkSettings.setEnabled(switchFlg);
				}

				// 処理終了
				loadNotificationSettings();

		    	// isLoading is cleared once the reload has been issued, not when it completes.
		    	isLoading = false;
			}

			@Override
			public void onError(int statusCode, HttpAsyncTask error) {
				super.onError(statusCode, error);
				scrollView.setVisibility(View.INVISIBLE);
				Logger.error("配信設定を変更するときエラーが発生しました！");
				isLoading = false;
				// On failure nothing is reloaded, so the switches keep their previous state.
				finishProgress();
			}
		});
	}

	/**
	 * 連携アカウント情報の取得
	 */
	private void loadAccountInfo() {
		showProgress();

		WalletInfoCache cache = WalletInfoCache.Companion.getInstance();
		cache.getWalletInfo(new ApiCallback(this, this) {

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				Map<String, String> data = response.getMap();
				// Progress ends before the views are updated from the response.
				finishProgress();
				// AppID
				String appId = data.get("appId");
				// The server app ID replaces the cached one both in VmApp and in the text view.
				VmApp.getInstance().setAppId(appId);
				TextView appIdTextView =  findViewById(R.id.textViewAppId);
				appIdTextView.setText(appId);
				appIdTextView.invalidate();
				// 連携情報
				String thirdPartyInfo = data.get("thirdPartyInfo");
				// A null or empty thirdPartyInfo means no linked accounts, and the login button is
				// shown instead.
				boolean isAccountInfo = !TextUtils.isEmpty(thirdPartyInfo);

				if (isAccountInfo) {
					// Picks out the thirdPartyType values as strings. An info string with no types
					// is handled the same way as having no info.
					List<String> linkTypes = ThirdPartyTypes.parseTypes(thirdPartyInfo, "thirdPartyType");
					if (linkTypes.isEmpty()) {
						VmApp.getInstance().setLoginData(null);
						showLoginButton();
					} else {
						// The raw thirdPartyInfo string is stored as the login data only when at
						// least one type was found.
						VmApp.getInstance().setLoginData(thirdPartyInfo);

						// 未ログイン用ボタン非表示
						findViewById(R.id.loginButton).setVisibility(View.GONE);

						// 連携先アカウント表示
						LinearLayout layoutAccount = findViewById(R.id.layoutAccount);
						// Each row below is drawn by renderAccountButton. Example: for linkTypes
						// ["2"], the LINE row gets the grey button because it is the only link,
						// and the Apple row gets a link button. The last row has no "1", so it is
						// drawn as type 4 with a link button.
						layoutAccount.setVisibility(View.VISIBLE);
						// The toast must exist before any unlink tap, and every unlink button is
						// created after this call.
						setupToast(layoutAccount);

						// AppleID連携
						renderAccountButton(linkTypes,
								3,
								findViewById(R.id.accountAppleButton),
								findViewById(R.id.alreadyAccountAppleButton));

						// Line連携
						renderAccountButton(linkTypes,
								2,
								findViewById(R.id.accountLineButton),
								findViewById(R.id.alreadyAccountLineButton));

						// CCP連携
						if(linkTypes.contains(String.valueOf(1))) {
                            // 種別1で連携済みの場合は種別1で表示
                            renderAccountButton(linkTypes,
                                    1,
                                    findViewById(R.id.accountCocaColaButton),
                                    findViewById(R.id.alreadyAccountCocaColaButton));
                        }else {
                            // それ以外は種別4で表示
                            renderAccountButton(linkTypes,
                                    4,
                                    findViewById(R.id.accountCocaColaButton),
                                    findViewById(R.id.alreadyAccountCocaColaButton));
                        }
					}
				} else {
					VmApp.getInstance().setLoginData(null);
					showLoginButton();
				}
			}

			@Override
			public void onError(int statusCode, HttpAsyncTask e) {
				finishProgress();
				if (statusCode == 400) {
					// A 400 status shows the account error dialog with its extra link text. A 500
					// status shows the connection dialog with no link (0). Any other code goes to
					// the base handler.
					showAccountErrorDialog(R.string.strAccountErrorDialogTitle, R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
				} else if (statusCode == 500) {
					// サーバーエラー
					showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
				} else {
					super.onError(statusCode, e);
				}
			}
		});

	}

	/**
	 * 未ログイン時のボタンの表示
	 *
	 */
	public final void showLoginButton() {

		// 連携ボタン非表示
		findViewById(R.id.layoutAccount).setVisibility(View.GONE);

		// ログインボタン表示
		View v = findViewById(R.id.loginButton);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(new ClickListener() {
			@Override
			public void onSingleClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				// Tells LoginActivity that it was opened from this settings screen.
				intent.putExtra("screenName", "appSettings");
				startActivity(intent);
			}
		});
	}

	/**
	 * 連携状態に応じて、ボタンの表示とアクションを設定
	 *
	 * @param loginTypes       ログインタイプ
	 * @param type             ログイン種別
	 * @param aLinkButton      連携ボタン
	 * @param aAlreadyLinkText すでに連携しているかどうかのテキスト
	 *
	 */
	public final void renderAccountButton(List<String> loginTypes, final int type, TextView aLinkButton, TextView aAlreadyLinkText) {

		// Membership is tested on strings, so type 3 matches the entry "3" in the list.
		if (loginTypes.contains(String.valueOf(type))) {
			// 連携済みの場合
			if(loginTypes.size() == 1) {
				//　本会員連携のアカウントが1件のみの場合は解除ボタンを無効化
				aLinkButton.setText(R.string.unlink_active);
				aLinkButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_gray_round_gray));
				aLinkButton.setTextColor(getColor(R.color.white));
				aAlreadyLinkText.setText(R.string.linked); // すでに連携済み
				aAlreadyLinkText.setVisibility(View.VISIBLE);
				// When only one account is linked, tapping shows a toast instead of the unlink
				// dialog, so the last link cannot be removed from this screen.
				aLinkButton.setOnClickListener(v -> showRemovedToastAndDisable(aLinkButton, v));
			}else {
				aLinkButton.setText(R.string.unlink_active);
				aLinkButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_white_round_gray));
				aLinkButton.setTextColor(getColor(R.color.text_black));
				aAlreadyLinkText.setText(R.string.linked); // すでに連携済み
				aAlreadyLinkText.setVisibility(View.VISIBLE);
				// With two or more links, tapping asks for confirmation before this type is
				// unlinked.
				aLinkButton.setOnClickListener(v -> showUnlinkDialog(type, v));
			}

		} else {
			// 連携に含まれていない場合
			aLinkButton.setText(R.string.link);
			aLinkButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_white_round_red));
			aLinkButton.setTextColor(getColor(R.color.colorPrimary));
			aAlreadyLinkText.setVisibility(View.GONE);
			// A tap starts the link flow for this type. The last row only ever passes type 4 here,
			// because type 1 is used only when it is already linked.
			aLinkButton.setOnClickListener(v -> onLinkClick(type, v));
		}
	}

	/**
	 * 歩数通知設定の行を非表示にする
	 *
	 */
	public final void hideStepsLayout() {
		stepsLayout.setVisibility(View.GONE);
		stepsLine.setVisibility(View.GONE);
		// With the steps row gone, the vending-notice divider uses the border image with 20 dp
		// margins; when the row is shown it uses the line image with 30 dp.
		setImageWithMargin(vendingNoticeLine, R.mipmap.border_l, 20, 20);
	}

	/**
	 * 通知設定スイッチを反映
	 *
	 * @param notification  通知設定値
	 * @param walk          ウォーク設定値
	 *
	 */
	public final void applyNotificationSettings(Map<String, String> notification, Map<String, String> walk) {
		// A missing or empty flag is taken as 0. Any non-zero value activates the switch, and the
		// raw value is cached in vmApp for the toggle handlers.
		int PermitNewsVal = notification.get("isPermitNews") != null && !notification.get("isPermitNews").isEmpty() ? Integer.parseInt(notification.get("isPermitNews")) : 0;
		int PermitVmVal = notification.get("isPermitVM") != null && !notification.get("isPermitVM").isEmpty() ? Integer.parseInt(notification.get("isPermitVM")) : 0;
		newsSwitch.setActivated(PermitNewsVal == 0 ? false : true);
		vmApp.setNewsDelivFlag(PermitNewsVal);
		vmSwitch.setActivated(PermitVmVal == 0 ? false : true);
		vmApp.setVmNoticeFlag(PermitVmVal);

		// health connect 設定
		Integer isJoined = walk.get("isJoined") != null && !walk.get("isJoined").isEmpty() ? Integer.parseInt(walk.get("isJoined")) : null;
		int PermitWalkVal = notification.get("isPermitWalk") != null && !notification.get("isPermitWalk").isEmpty() ? Integer.parseInt(notification.get("isPermitWalk")) : 0;

		if (isJoined == null) {
			return;
		}
		// When joined and permitted, the steps row and the button in its unlink state are shown
		// only below API 34 (UPSIDE_DOWN_CAKE) or before vmApp.initDone is set; otherwise this
		// branch changes no views. Otherwise the row is hidden, and the button shows connect when
		// permission is missing. Example: isJoined 1 with permission false takes the else branch,
		// hiding the row and showing connect.
		if (isJoined == 1 && healthConnectGranted) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || !vmApp.initDone) {
				stepsLayout.setVisibility(View.VISIBLE);
				stepsLine.setVisibility(View.VISIBLE);
				setImageWithMargin(vendingNoticeLine, R.mipmap.line, 30, 20);
				// Only exactly 1 turns the steps switch on, whereas the news and vending-machine
				// switches treat any non-zero value as on.
				stepsNotificationSwitch.setActivated(PermitWalkVal == 1);
				renderHealthConnectButton(false, healthConnectButton, findViewById(R.id.connectedButton));
				bindHealthConnectClick();
			}
		} else {
			hideStepsLayout();
			renderHealthConnectButton(!healthConnectGranted, healthConnectButton, findViewById(R.id.connectedButton));
			bindHealthConnectClick();
		}
		// Reached whenever isJoined is present, so walkSettings follows the server flag even while
		// the row is hidden.
		setStepsEnabled(PermitWalkVal);
	}

	/**
	 * 歩数通知の設定値を保存
	 *
	 * @param PermitWalkVal  歩数通知設定値
	 *
	 */
	public final void setStepsEnabled(int PermitWalkVal) {
		walkSettings.setEnabled(PermitWalkVal == 1);
	}

	public final void setupToast(LinearLayout layoutAccount) {
		// 独自Viewを作成
		toastView = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_toast_account, null);
		LinearLayout toastLayout = toastView.findViewById(R.id.toastLayout);
		toastText = toastView.findViewById(R.id.toastText);
		toastLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Toast作成
		accountToast = new Toast(this);
		// Posted so that it runs after layout, when the header height is known.
		layoutAccount.post(this::positionToast);
		accountToast.setDuration(Toast.LENGTH_SHORT);
		accountToast.setView(toastView);
	}

	public final void bindHealthConnectClick() {
		healthConnectButton.setOnClickListener(this::onHealthConnectClick);
	}

	public void checkHealthConnect() {
		// The check is asynchronous, and its result goes to onHealthPermissionResult.
		healthClient.checkPermission(this::onHealthPermissionResult);
	}

	public final void onHealthPermissionResult(Task<Boolean> task) {
		// A failed task leaves healthConnectGranted unchanged and skips the reload. On success,
		// the reload is posted to the main looper because it updates views.
		if (task.isSuccessful()) {
			healthConnectGranted = task.getResult();
			new Handler(Looper.getMainLooper()).post(this::loadNotificationSettings);
		}
	}

	public final void positionToast() {
		// Places the toast at the header height plus 20 px from the top; for example, a 150 px
		// header gives a y offset of 170.
		accountToast.setGravity(Gravity.TOP, 0, vmHeader.getHeight() + 20);
	}

	private void startAppleLink() {
		// Firebase sign-in with the "apple.com" OAuth provider, with the locale parameter set to
		// ja.
		OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
		provider.addCustomParameter("locale", "ja");

		FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

		firebaseAuth
				.startActivityForSignInWithProvider(AppSettingActivity.this, provider.build())
				.addOnSuccessListener(this::onAppleLinkSuccess)
				.addOnFailureListener(this::onAppleLinkFailure);

		// アプリ内のアカウント連携時のみ、Apple ID認証画面表示時にバイオーム認証スキップ
		BiometricAuthKt.suppressPrompt();
	}

	public final void onAppleLinkSuccess(AuthResult authResult) {
		Logger.error("appleLink onSuccess: " + authResult.getUser());

		FirebaseUser firebaseUser = authResult.getUser();

		if (firebaseUser != null) {
			Logger.info("AppleUserInfo情報の取得に成功：" + firebaseUser);
			AdditionalUserInfo additionalUserInfo = authResult.getAdditionalUserInfo();
			String appleRefreshToken = null;

			// プロフィール内の44文字の文字列をトークンとして扱う
			for (Object value : additionalUserInfo.getProfile().values()) {
				// The first String value in the profile map with a length of exactly 44 is taken,
				// and the loop then breaks. If no value matches, null is sent as the token.
				if (!(value instanceof String)) {
					continue;
				}
				if (((String) value).length() != 44) {
					continue;
				}
				appleRefreshToken = (String) value;
				break;
			}

			// APPLEトークンで連携
			linkThirdParty(3, appleRefreshToken, null, null);

		} else {
			// APPLE IDユーザー情報の取得失敗
			Logger.warn("AppleUserInfo情報の取得に失敗。");
			// A null user is treated like a failed sign-in: the auth error dialog is shown and a
			// type 3 auth error event is logged.
			showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
			logAuthError(3);
		}
	}

	public final void onAppleLinkFailure(Exception e) {
		Logger.error("appleLink onFailure: " + e);
		showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
		logAuthError(3);
	}

	/**
	 * サードパーティーアカウント連携申請
	 *
	 * @param type サードパーティーアカウントタイプ
	 * @param token トークン
	 * @param secret シークレット
	 * @param janrainToken JanrainID用のToken
	 *
	 */
	public final void linkThirdParty(int type, String token, String secret, String janrainToken) {
		showProgress();

		new SnsLinkApi().postThirdPartyAssociation(type, token, secret, janrainToken, new BaseActivityTask(this, this) {

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				Logger.info("userThirdParty.onResponse. response=" + response);
				// lineLoginStarted is reset on every outcome, so onResume stops showing the
				// progress indicator.
				AppSettingActivity.this.lineLoginStarted = false;
				AppSettingActivity.this.finishProgress();

				Map<String, String> data = response.getMap();
				// A result of 0 means linked and 1 shows the link error dialog; any other value
				// only ends the progress. A missing result key makes requireNonNull throw
				// NullPointerException.
				if (0 == Integer.parseInt(Objects.requireNonNull(data.get("result")))) {
					logLinkComplete(type);
					// Clears the wallet cache that loadAccountInfo reads from, before account info
					// is loaded again.
					WalletInfoCache.Companion.getInstance().clearWalletCache();
					// Type 4 opens the completion screen instead of reloading this one.
					if (type == 4) {
						// 【CCP】ログイン完了ページへの遷移
						Intent intent = new Intent(getApplicationContext(), MemberLoginCompleteActivity.class);
						startActivity(intent);
					} else {
						loadAccountInfo();
					}
				} else {
					if (1 == Integer.parseInt(Objects.requireNonNull(data.get("result")))) {
						logAuthError(type);
						showAccountErrorDialog(R.string.strAccountLinkDialogTitle, R.string.strAccountLinkDialogMessage, 0);
					}
				}
			}

			@Override
			public void onError(int statusCode, HttpAsyncTask e) {
				Logger.info("userThirdParty.onError. statusCode=" + statusCode);
				AppSettingActivity.this.lineLoginStarted = false;
				AppSettingActivity.this.finishProgress();
				// Every error response is logged as an auth error for analytics before the dialog
				// for its status is chosen.
				logAuthError(type);
				if (statusCode == 400) {
					showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
				} else if (statusCode == 500) {
					// サーバーエラー
					showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
				} else {
					super.onError(statusCode, e);
				}
			}
		});

	}

	/**
	 * サードパーティーアカウント解除申請
	 *
	 * @param type　サードパーティータイプ
	 *
	 */
	public final void unlinkThirdParty(final int type) {
		showProgress();

		new SnsLinkApi().postThirdPartyType(type, new BaseActivityTask(this, this) {

			@Override
			public void onResponse(int statusCode, ApiResponse response) {
				AppSettingActivity.this.finishProgress();
				logUnlinkComplete(type);

				VmApp.getInstance().attachDataStore(AppSettingActivity.this, "連携解除完了");

				// 成功
				AppSettingActivity.this.toastText.setText(R.string.appSettingAccountRemoveOKToast);
				// accountToast exists here because unlink buttons appear only after
				// loadAccountInfo has called setupToast.
				AppSettingActivity.this.accountToast.show();

				// WalletInfoCacheからデータ削除
				WalletInfoCache.Companion.getInstance().clearWalletCache();

				// 連携アカウント情報の取得
				loadAccountInfo();
			}

			@Override
			public void onError(int statusCode, HttpAsyncTask e) {
				AppSettingActivity.this.finishProgress();
				// A 400 status shows the confirmation-failure dialog and a 500 status shows the
				// connection dialog; other codes go to the base handler.
				if (statusCode == 400) {
					// 解除できなかった場合
					showAccountErrorDialog(R.string.strAccountConfirmDialogTitle, R.string.strAccountConfirmDialogMessage, 0);
				} else if (statusCode == 500) {
					// サーバーエラー
					showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0);
				} else {
					super.onError(statusCode, e);
				}
			}
		});
	}

	/**
	 * 画像を表示
	 *
	 * <p>
	 * 指定したImageViewに、指定したリソースにあるImageを表示する。 また、Viewの左右にmarginを持たせる。
	 *
	 * @param imageView 対象となるImageView
	 * @param resource　イメージAssetsのID
	 * @param leftDp　　左右マージン
	 * @param rightDp　　未使用
	 *
	 */
	public final void setImageWithMargin(ImageView imageView, int resource, int leftDp, int rightDp) {
		imageView.setImageResource(resource);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		// Both the start and end margins use leftDp, and rightDp is never read. Example: (30, 20)
		// gives 30 dp on both sides.
		params.setMarginStart(DpUtil.toPx(leftDp));
		params.setMarginEnd(DpUtil.toPx(leftDp));
		imageView.setLayoutParams(params);
	}

	/**
	 * Health Connect の連携状態に応じてボタンを表示
	 *
	 * @param healthConnectIntegrated true で連携ボタン、false で解除ボタンを表示
	 * @param healthConnectSetting 連携ボタン
	 * @param connectedButton 連携済み表示
	 */
	public void renderHealthConnectButton(boolean healthConnectIntegrated, TextView healthConnectSetting, TextView connectedButton) {
		// true draws the red connect button and hides the connected label; false draws the grey
		// unlink button and shows the label.
		if (healthConnectIntegrated) {
			healthConnectSetting.setText(R.string.connectHealthConnect);
			healthConnectSetting.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_white_round_red));
			healthConnectSetting.setTextColor(getColor(R.color.cokeRed));
			connectedButton.setVisibility(View.GONE);
		} else {
			healthConnectSetting.setText(R.string.unlink_active);
			healthConnectSetting.setBackground(ContextCompat.getDrawable(this, R.drawable.button_bg_white_round_gray));
			healthConnectSetting.setTextColor(getColor(R.color.neutral_black));
			connectedButton.setVisibility(View.VISIBLE);
		}
	}

	public final void onHealthUnlinked() {
		// Setting initDone means that on API 34 and above the joined-and-granted branch of
		// applyNotificationSettings no longer shows the steps row.
		vmApp.initDone = true;
		healthConnectGranted = false;
		renderHealthConnectButton(true, healthConnectButton, findViewById(R.id.connectedButton));
		stepsLayout.setVisibility(View.GONE);
		stepsLine.setVisibility(View.GONE);
		setImageWithMargin(vendingNoticeLine, R.mipmap.border_l, 20, 20);
		finishProgress();
	}

	public final void onHealthUnlinkResult(Task<Boolean> task) {
		// Only a successful task with a true result counts as unlinked. The view update is posted
		// to the main looper because it touches views.
		if (task.isSuccessful() && task.getResult()) {
			new Handler(Looper.getMainLooper()).post(this::onHealthUnlinked);
		}
	}

	public final void onHealthConnectClick(View v) {
		// healthconnectの連携・解除
		if (healthConnectGranted) {
			// This progress ends in onHealthUnlinked.
			showProgress();
			// healthconnectの解除
			AnalyticsTracker.logAction(this, Analytics.WALK_UNLINK_APP, null);
			healthClient.unlink(this::onHealthUnlinkResult);
		} else {
			// healthconnectの連携のための画面へ遷移
			Intent intent = new Intent(VmApp.getAppContext(), ChallengeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			healthConnectButton.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void logAuthError(int type) {
		Map<ProfileAttribute,String> parameters = new HashMap<>();

		switch (type) {
			case 2:
				// Types 2, 3 and 4 set the method. Any other type, including 1, sends the event
				// with an empty parameter map.
				parameters.put(ProfileAttribute.METHOD, LoginType.LINE.getValue());
				break;
			case 3:
				parameters.put(ProfileAttribute.METHOD, LoginType.APPLE.getValue());
				break;
			case 4:
				parameters.put(ProfileAttribute.METHOD, LoginType.CCP.getValue());
				break;
			default:
				break;
		}
		AnalyticsTracker.logEvent(this, AnalyticsEvent.AUTHENTICATION_ERROR_3RDPARTY, parameters);
	}

	public final void logLinkComplete(int type) {
		Map<ProfileAttribute,String> parameters = new HashMap<>();

		switch (type) {
			case 2:
				parameters.put(ProfileAttribute.METHOD, LoginType.LINE.getValue());
				break;
			case 3:
				parameters.put(ProfileAttribute.METHOD, LoginType.APPLE.getValue());
				break;
			case 4:
				parameters.put(ProfileAttribute.METHOD, LoginType.CCP.getValue());
				break;
			default:
				break;
		}
		AnalyticsTracker.logEvent(this, AnalyticsEvent.ACCOUNT_COMPLETE_LINK, parameters);
	}

	public final void logTapLink(String method) {
		Map<ProfileAttribute,String> parameters = new HashMap<>();
		parameters.put(ProfileAttribute.METHOD, method);
		AnalyticsTracker.logEvent(this, AnalyticsEvent.ACCOUNT_TAP_LINK, parameters);
	}

	public final void logUnlinkComplete(int type) {
		Map<ProfileAttribute,String> parameters = new HashMap<>();

		switch (type) {
			// Types 1 and 4 are both logged as CCP.
			case 1:
				parameters.put(ProfileAttribute.METHOD, LoginType.CCP.getValue());
				break;
			case 2:
				parameters.put(ProfileAttribute.METHOD, LoginType.LINE.getValue());
				break;
			case 3:
				parameters.put(ProfileAttribute.METHOD, LoginType.APPLE.getValue());
				break;
			case 4:
				parameters.put(ProfileAttribute.METHOD, LoginType.CCP.getValue());
				break;
			default:
				break;
		}
		AnalyticsTracker.logEvent(this, AnalyticsEvent.ACCOUNT_COMPLETE_UNLINK, parameters);
	}

	public final void logTapUnlink(String method) {
		Map<ProfileAttribute,String> parameters = new HashMap<>();
		parameters.put(ProfileAttribute.METHOD, method);
		AnalyticsTracker.logEvent(this, AnalyticsEvent.ACCOUNT_TAP_UNLINK, parameters);
	}

	public final void showUnlinkDialog(final int type, View v) {
		BaseDialogFragment3 dialog = UnlinkConfirmDialog.newInstance();
		// The row's type is captured so the dialog result can be matched to the account row that
		// opened it.
		dialog.setResultListener((dialog1, which) -> onUnlinkDialogResult(type, dialog1, which) );
		dialog.show(getFragmentManager(), "VmUnlinkDialogFragment");
	}

	public final void showRemovedToastAndDisable(TextView aLinkButton, View v) {
	// 解除不可とする
		aLinkButton.setClickable(false);
		// The button stays unclickable until the toast view detaches; DetachClickableListener then
		// makes it clickable again.
		toastText.setText(R.string.appSettingAccountRemoveToast);
		accountToast.show();

		// toast表示が終了したら解除ボタンを再び活性化する
		toastView.addOnAttachStateChangeListener(new DetachClickableListener(this, aLinkButton));
	}

	public final void onLinkClick(int type, View v) {
		// 連携
		if (type == 3) {
			// AppleID連携
			logTapLink(LoginType.APPLE.getValue());
			startAppleLink();

		} else if (type == 2) {
			// LINE連携
			logTapLink(LoginType.LINE.getValue());
			startLineLogin();
			// アプリ内のアカウント連携時のみ、LINE認証画面表示時にバイオーム認証スキップ
			BiometricAuthKt.suppressPrompt();

		} else if (type == 4) {
            // CCP連携
            logTapLink(LoginType.CCP.getValue());
            // Opens the login URL in an external viewer. The after-login info is stored first so
            // that it is already set when the flow returns.
            String loginUrl = getLoginUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl));
            VmApp.getInstance().setAfterLoginInfo("backAppSetting", null, null);
            startActivity(intent);
            // アプリ内のアカウント連携時のみ、ブラウザ表示時にバイオーム認証スキップ
            BiometricAuthKt.suppressPrompt();
        }
	}

	public final void onUnlinkDialogResult(int type, BaseDialogFragment3 dialog, int which) {
		// Only which == 2 unlinks; any other result does nothing. Types 1 and 4 both log as CCP
		// but each sends its own type to the server.
		if (which == 2) {
			// 解除
			if (type == 3) {
				// AppleID解除
				logTapUnlink(LoginType.APPLE.getValue());
				unlinkThirdParty(3);

			} else if (type == 2) {
				logTapUnlink(LoginType.LINE.getValue());
				unlinkThirdParty(2);

			} else if (type == 4) {
				// cocacola.jp解除
				logTapUnlink(LoginType.CCP.getValue());
				unlinkThirdParty(4);

			} else if (type == 1) {
				logTapUnlink(LoginType.CCP.getValue());
				unlinkThirdParty(1);
			}
		}
	}

	private void reassociateAccounts() {
		// Example: azureId "A" with no janrainId links type 4 with token "A" directly. With
		// janrainId "J", postSnsLink runs first; janrainToken is then null if the result is 2, and
		// "J" otherwise.
		String azureId = getIntent().getStringExtra("azureId");
		String janrainId = getIntent().getStringExtra("janrainId");

		if (TextUtils.isEmpty(azureId)) {
			return;
		}

		// 次回のonResumeで再処理しないようにExtraを削除
		getIntent().removeExtra("azureId");
		// Both extras are removed before any request is made, so a later resume does not process
		// them again.
		getIntent().removeExtra("janrainId");

		if (TextUtils.isEmpty(janrainId)) {
			linkThirdParty(4, azureId, null, null);
			return;
		}

		SnsLinkApi api = new SnsLinkApi();
		api.postSnsLink(
				SnsType.JANRAIN,
				janrainId,
				SnsType.AZURE,
				azureId,
				new BaseActivityTask(this, this) {

					@Override
					public void onResponse(int statusCode, ApiResponse response) {
						Logger.info("reassociated success. response=" + response);
						// The response body is parsed with Gson, and only getResult is read from
						// it.
						ReassociatedVO vo = new Gson().fromJson(response.getBody(), ReassociatedVO.class);
						String janrainToken = vo.getResult() == 2 ? null : janrainId;
						linkThirdParty(4, azureId, null, janrainToken);
					}

					@Override
					public void onError(int statusCode, HttpAsyncTask e) {
						super.onError(statusCode, e);
					}

					@Override
					public void onMaintenance(MaintenanceType maintenanceType) {
						super.onMaintenance(maintenanceType);
					}
				}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is handled as the LINE login result; other codes are passed only to
		// super.
		if (requestCode == 0) {
			LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
			if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
				Logger.info("LINE連携成功");
				String lineToken;
				if (result.getLineCredential() != null) {
					lineToken = result.getLineCredential().getAccessToken().getTokenString();
					Logger.info("LINEアクセストークン取得成功");
					// LINEトークンで連携
					linkThirdParty(2, null, AppUtils.encryptAes(lineToken), null);
				} else {
					Logger.warn("LINEアクセストークン取得失敗。");
					// トークン取得失敗の場合はダイアログを表示したいのでここでは何もしない
					lineLoginStarted = false;
					// With lineLoginStarted false, onResume clears the progress and shows the
					// failure dialog for this flag.
					lineLoginFailed = true;
				}

			} else {
				Logger.info("LINE連携失敗");
				// ログイン失敗の場合はダイアログを表示したいのでここでは何もしない
				lineLoginStarted = false;
				lineLoginFailed = true;
			}
		}
	}
}
