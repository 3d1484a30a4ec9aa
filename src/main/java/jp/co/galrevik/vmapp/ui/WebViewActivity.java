/*
 * Hosts a WebView screen that loads the URL from its "url" extra with app-specific request
 * headers, and links the page to the native app in both directions. Navigation passes through
 * webViewClient. Links with the "app" scheme are routed by host name to native screens, dialogs or
 * analytics calls, several other schemes go to external apps, and remaining links load in place.
 * After each page finishes, the client pushes intent extras, location, app version and the
 * campaign key into the page by calling global JavaScript functions, and the page calls back
 * through the methods exposed under the name "Android". The campaign key lives as an extra in the
 * activity's own intent and is fetched from an API when absent, and lifecycle callbacks use static
 * and per-instance flags to decide whether returning to the screen reloads the page.
 */
package jp.co.galrevik.vmapp.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.health.connect.client.HealthConnectClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltador.cokeon.R;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity;
import jp.co.galrevik.vmapp.ar.internal.ui.ReceiptApplicationCameraActivity;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;
import jp.co.galrevik.vmapp.ui.news.NewsDetailWebViewActivity;
import jp.co.galrevik.vmapp.ui.news.NoticeActivity;
import jp.co.galrevik.vmapp.ui.news.SamplingDrinkTicket.SamplingDrinkTicketGetGuideActivity;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.paytouch.PayTouchWebViewActivity;
import jp.co.galrevik.vmapp.ui.support.AccountDeleteActivity;
import jp.co.galrevik.vmapp.ui.support.AppIDCheckActivity;
import jp.co.galrevik.vmapp.ui.support.AppSettingActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;
import jp.co.galrevik.vmapp.ui.support.receiptApply.ReceiptHistoryActivity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorial2Activity;
import jp.co.galrevik.vmapp.ui.tutorial.HowToUseTicketTutorialView;
import jp.co.galrevik.vmapp.ui.tutorial.WalkTutorialSlideView;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VmListActivity;
import jp.co.galrevik.vmapp.ui.vm.VmSearchActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.walk.WalkSetGoalActivity;

import unnamed.ActivityHelper;
import unnamed.AfterLoginInfo;
import unnamed.ActivityStack;
import unnamed.AnalyticsParam;
import unnamed.ApiCallback;
import unnamed.ApiEndpoints;
import unnamed.AppUtils;
import unnamed.ApiResponse;
import unnamed.AsyncRequestTask;
import unnamed.BackgroundStateHelper;
import unnamed.BaseActivityTask;
import unnamed.CampaignEvent;
import unnamed.CampaignKeyApi;
import unnamed.CollectionUtils;
import unnamed.ErrorEvent;
import unnamed.HealthConnectHelper;
import unnamed.HealthConnectManager;
import unnamed.Logger2;
import unnamed.PassEvent;
import unnamed.PayEvent;
import unnamed.SamplingDrinkTicketVO;
import unnamed.TicketInfo;
import unnamed.TicketNavigator;
import unnamed.UserApi;
import unnamed.VendingMachineApi;
import unnamed.VendingMachineController;
import unnamed.VibrateUtil;
import unnamed.BaseDialogFragment3;
import unnamed.VmCameraPermissionDeniedDialogFragment;
import unnamed.VmCameraPermissionDialogFragment;
import unnamed.VmChargeSettingsApi;
import unnamed.CommunicationErrorDialog;
import unnamed.RateDialogs;
import unnamed.VmSevenBankATMChargeDialogFragment;
import unnamed.VmStoragePermissionDialogFragment;
import unnamed.VmTicketCountDialogFragment;
import unnamed.WalkTutorialPagerAdapter;
import unnamed.WalletInfoCache;
import unnamed.WebViewLoadMonitor;
import unnamed.HttpAsyncTask;

/**
 * Extends BaseActivity and relies on inherited members that are not declared here, such as
 * setupHeaderMenu, showProgress, finishProgress, showHomePage, finishAndBack, isStateResumed and
 * the request code constants REQUEST_PAY_HELP and REQUEST_BACK_RELOAD.
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * Static, so one value is shared by every instance of this class and its subclasses.
	 * handleWebViewClose sets it when a page closes with reload=1. The onResume of whichever
	 * instance resumes next consumes it by re-fetching the campaign key and reloading its current
	 * URL. onCreate and onRestart clear it.
	 */
	public static boolean reloadRequested;
	/**
	 * Static flag meaning the camera-denied dialog must be shown on the next onResume. It is set
	 * when the camera permission is refused, or by onStop when that dialog was on screen as the
	 * activity stopped.
	 */
	public static boolean permissionDialogPending;
	/**
	 * Static flag that is true while the camera-denied dialog is on screen. onStop turns it into
	 * permissionDialogPending so the dialog comes back after the user returns. onPermissionRequest
	 * and the dialog's close button clear it.
	 */
	public static boolean permissionDialogShowing;

	/**
	 * Registered in onCreate, because the activity result API only accepts registration before the
	 * activity is started. execDeviceAuth launches it, and a RESULT_OK answer is passed to the
	 * page as setDeviceAuthResult("1").
	 */
	public ActivityResultLauncher<Intent> deviceAuthLauncher;
	/**
	 * Created in onCreate only when checkShowVmReviewFragment() allows it. The next onResume shows
	 * it once and then clears the field, so later resumes do not show it again.
	 */
	public RateDialogs reviewDialog;
	/**
	 * The WebView camera request kept by grantVideoCapture while the runtime permission dialog is
	 * open. onRequestPermissionsResult grants it when the answer for request code 1001 comes back
	 * positive.
	 */
	public PermissionRequest pendingPermissionRequest;
	/**
	 * MediaStore row created just before the chooser opens and passed to the camera as
	 * EXTRA_OUTPUT. onActivityResult falls back to it when the picker returns RESULT_OK without a
	 * data URI, which happens when the photo was written to this location instead.
	 */
	public Uri cameraImageUri;
	/**
	 * Starts as the default URL set in onCreate, or the "url" extra when one is given. In-page
	 * navigation does not update it, unlike webView.getUrl(), so onKeyDown, finishAndBack and
	 * onResume test the URL the screen was opened with.
	 */
	public String webViewUrl;
	/**
	 * Filled by buildRequestHeaders from the "trackingId" extra on every header build, and null
	 * when the extra is missing. onPageFinished pushes it to the page, and the webviewLaunch route
	 * forwards it to the next screen.
	 */
	public String trackingId;
	/**
	 * An "app" scheme URL the page sets through setReturnURLScheme. When it is non-empty, a back
	 * press with no WebView history and finishAndBack both dispatch it through
	 * handleReturnUrlScheme.
	 */
	public String returnUrlScheme;
	/**
	 * Taken from VmApp.getApiClient() in onCreate. The walkTutorial route shows the in-screen
	 * tutorial only when its getStatus() returns 3, and otherwise opens ChallengeActivity.
	 */
	public HealthConnectManager walkTutorialStatus;
	/**
	 * Callback that WebView handed to onShowFileChooser. Each path in this class answers it once,
	 * with the chosen URIs or with null, and then sets the field to null. A null field therefore
	 * means no chooser is pending.
	 */
	public ValueCallback<Uri[]> fileChooserCallback;
	public WebView webView;
	public ProgressDialog progressDialog;
	public VmSevenBankATMChargeDialogFragment atmChargeDialog;
	public HowToUseTicketTutorialView howToUseTicketView;
	public WalkTutorialSlideView walkTutorialView;
	/**
	 * Set when the sampling ticket guide (request code 9) returns. It suppresses the next
	 * background-return reload in onRestart, and any navigation or back press clears it again.
	 */
	public boolean ticketGetResult = false;
	/**
	 * Set by the page through setReloadControl("0"). While it is true, a return from the
	 * background skips all of the reload logic in onRestart, including clearing the campaign key.
	 */
	public boolean reloadDisabled = false;
	/**
	 * Set just before the file chooser starts. On the way back it stops onRestart from reloading
	 * the page and stops callCheckAppVersion from running the version check. It is reset when the
	 * chooser cannot start, or by onRestart after a background return.
	 */
	public boolean skipNextRestart = false;

	/**
	 * Has the same value as the literal 1001 that grantVideoCapture passes to requestPermissions
	 * and that onRequestPermissionsResult checks.
	 */
	public final int cameraPermissionRequestCode = 1001;

	// チェックディジット計算に使う文字の並び
	public final List<String> checkdigitChars = Arrays.asList(
			"a", "d", "e", "f", "h", "k", "m", "n", "r", "t", "u", "A", "D", "E", "F", "H", "J", "K", "L", "M", "N", "P", "R", "T", "U", "Y", "2", "3", "4", "5", "6", "7", "9");

	/**
	 * Makes updateWalletUserStatus schedule its delayed retry only once per activity. The first
	 * getAndSet(true) returns false and lets the retry start; every later call returns true.
	 * Nothing resets it.
	 */
	public final AtomicBoolean walletStatusRetrying = new AtomicBoolean(false);

	/**
	 * Builds an explicit intent for this activity carrying the page URL in the "url" extra, which
	 * onCreate reads. It uses the application context, so callers that are not activities can use
	 * it, and a caller starting it from outside an activity would still need to add a new-task
	 * flag.
	 */
	@NonNull
	public static Intent createWebViewIntent(@NonNull String url) {
		Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	/**
	 * The layout must contain the webView view that onCreate looks up. It may also contain the
	 * how_to_use_ticket and walk_tutorial views.
	 */
	public int getLayoutId() {
		return R.layout.activity_web_view;
	}

	/**
	 * Builds the extra HTTP headers sent with loadUrl. Besides marker headers for the app and for
	 * login state, it copies the campaign and tracking values from the intent and adds a
	 * latitude/longitude pair when a location is known. The access token is added only for URLs
	 * matched by isPayUpdateUrl, UrlRouter.isCampaignUrl or isPassUrl. As a side effect it stores
	 * the tracking id in trackingId, which onPageFinished later sends to the page.
	 */
	public Map<String, String> buildRequestHeaders(String urlString) {
		// Null or empty input becomes "", so the URL predicates below never receive null.
		if (TextUtils.isEmpty(urlString)) {
			urlString = "";
		}
		Map<String, String> headers = new HashMap<>();
		VmApp app = VmApp.getInstance();
		// Reads the user agent from the WebView's settings, so webView must already be set, which
		// onCreate does before the first load.
		headers.put("User-Agent", webView.getSettings().getUserAgentString());
		headers.put("X-VMAPP", "1");
		if (app.isLoggedIn()) {
			headers.put("X-LOGINED", "1");
		}

		Intent intent = getIntent();
		// The concatenated key is the same extra name as the literal "campaingnCode" written
		// elsewhere in this class. An empty value, as written by clearCampaignCode, is treated
		// like a missing one, so no X-CAMPAIGN header is sent after a reload clears the key.
		String campaignCode = intent.getStringExtra("camp" + "aingn" + "Cod" + "e");
		if (campaignCode != null && !campaignCode.isEmpty()) {
			Logger2.debug("キャンペーンキーをヘッダーに追加。 campaignKey=" + campaignCode);
			headers.put("X-CAMPAIGN", campaignCode);
		}
		// Overwrites trackingId on every build, so the field always matches the current intent
		// extra.
		trackingId = intent.getStringExtra("trackingId");
		if (trackingId != null) {
			Logger2.debug("トラッキングIDをヘッダーに追加。 trackingId=" + trackingId);
			headers.put("X-TRACKING-ID", trackingId);
		}

		// A location passed in by the caller wins. Only when there is none is the LocationManager
		// asked through getBestLocation. If that also gives null, no coordinate headers are sent
		// at all.
		Location location = intent.getParcelableExtra("location");
		if (location == null) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = VmApp.getInstance().getBestLocation(lm);
		}
		if (location != null) {
			headers.put("X-VMAPP-LAT", String.valueOf(location.getLatitude()));
			headers.put("X-VMAPP-LON", String.valueOf(location.getLongitude()));
		}

		// The access token goes out only for the three URL groups checked here. Every other page
		// gets the headers above without it.
		if (isPayUpdateUrl(urlString) || UrlRouter.isCampaignUrl(urlString) || isPassUrl(urlString)) {
			String accessToken = VmApp.getInstance().getAccessToken();
			if (accessToken != null) {
				headers.put("accessToken", accessToken);
			}
		}

		return headers;
	}

	/**
	 * Default load path. With tryReloadCampKey set to true, a missing campaign key is fetched from
	 * the API before the page loads.
	 */
	public void loadPage(String urlString) {
		loadUrlWithHeaders(urlString, true);
	}

	/**
	 * Configures the WebView and loads the URL. When the intent already holds a campaign key, or
	 * tryReloadCampKey is false, it loads at once with headers. Otherwise it calls the campaign
	 * key API first, and the callback calls this method again with false, which stops a second
	 * fetch. Settings and clients are applied again on every call, so each load installs a new
	 * WebChromeClient.
	 */
	public void loadUrlWithHeaders(String urlString, boolean tryReloadCampKey) {
		if (TextUtils.isEmpty(urlString)) {
			urlString = "";
		}

		// Runs before the null check so that progressDialog exists for onPageStarted and
		// onPageFinished, which call show and dismiss on it without checking.
		prepareProgressDialog();

		if (webView == null) {
			return;
		}
		// The WebViewClient is one shared field, while the WebChromeClient below is a new
		// anonymous instance on each call.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants geolocation to every origin that asks. Because retain is false, the
				// answer is not remembered and this prompt is answered again on the next request.
				callback.invoke(origin, true, false);
			}

			// Resets both static permission-dialog flags for each new page request. Requests that
			// include video capture go through grantVideoCapture; any other request goes to the
			// default handling of the superclass.
			@Override
			public void onPermissionRequest(PermissionRequest request) {
				permissionDialogPending = false;
				permissionDialogShowing = false;
				List<String> resources = Arrays.asList(request.getResources());
				if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
					grantVideoCapture(request);
				} else {
					super.onPermissionRequest(request);
				}
			}

			// Opens a system chooser for image or video files, with camera photo and video capture
			// offered as extra entries. Returning false tells WebView that no chooser was shown.
			// That happens when the camera permission, or the storage permission on API 28, is
			// missing, and a permission dialog is shown instead. Returning true commits this class
			// to answering filePathCallback later in onActivityResult.
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				// 0 is the value of PackageManager.PERMISSION_GRANTED, so any other result means
				// the camera permission is not held and dialog type 0 explains it.
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != 0) {
					showPermissionDialog(0);
					return false;
				}
				// Storage write permission is checked only on API level 28 exactly; dialog type 2
				// is the storage permission dialog.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
						ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
					showPermissionDialog(2);
					return false;
				}
				// A callback still pending from an earlier chooser is answered with null first, so
				// it does not stay unanswered once the field is overwritten.
				if (fileChooserCallback != null) {
					cancelFileChooser();
				}

				fileChooserCallback = filePathCallback;

				// 撮影画像の保存先を用意する
				String filename = System.currentTimeMillis() + ".jpg";
				// Inserting a MediaStore row gives a content URI the camera app can write into.
				// The title is a millisecond timestamp followed by .jpg.
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.Media.TITLE, filename);
				cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

				// カメラ使用Intent
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

				// Video capture gets no output URI, so its result can only arrive as the data URI
				// in onActivityResult.
				Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

				// ファイル選択ダイアログを表示するIntent
				Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
				getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
				getContentIntent.setType("*/*");
				getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});

				Intent chooserIntent = Intent.createChooser(getContentIntent, "写真・動画を選択");
				// EXTRA_INITIAL_INTENTS places the photo and video capture apps in the same
				// chooser next to the document picker.
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { imageCaptureIntent, videoCaptureIntent });
				boolean result = false;
				try {
					// 選択画面から戻った時にリロードしないようにする
					skipNextRestart = true;
					// Request code 1 is the only code onActivityResult accepts as a file chooser
					// result; any other code cancels a pending callback.
					startActivityForResult(chooserIntent, 1);
					BackgroundStateHelper.ignoreNextBackground();
					result = true;

				} catch (ActivityNotFoundException e) {
					// No activity can handle the chooser. The callback is dropped, and both the
					// field and the skip flag are reset, so false tells WebView that no chooser
					// opened.
					fileChooserCallback = null;
					skipNextRestart = false;
				}

				return result;
			}
		});

		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for both the javascript: URL calls made from onPageFinished and
		// the "Android" interface. DOM storage and the database API are enabled for the page's own
		// storage.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);

		// Exposes this activity's @JavascriptInterface methods to page script as window.Android.
		// WebView calls them on a background thread, which is why the ones that touch the WebView
		// or the window post their work with runOnUiThread.
		webView.addJavascriptInterface(this, "Android");

		String campaignKey = getIntent().getStringExtra("camp" + "aingn" + "Cod" + "e");

		// Example: opened with a campaign code extra of "abc", the page loads now with the header
		// X-CAMPAIGN: abc. Opened without one and with tryReloadCampKey true, the key is fetched
		// first. The callback then passes false, so this branch loads even when the API returned
		// no key.
		if ((campaignKey != null && !campaignKey.isEmpty()) || !tryReloadCampKey) {
			Map<String, String> headers = buildRequestHeaders(urlString);

			// The headers are copied and the access token removed only for the log line; the map
			// passed to loadUrl still contains the token.
			Map<String, String> loggedHeaders = new HashMap<>(headers);
			loggedHeaders.remove("accessToken");
			Logger2.info("URL=" + urlString + ", HEADER=" + loggedHeaders);
			webView.loadUrl(urlString, headers);
		} else {
			// キャンペーンキーをAPIで取得してからロードする
			new CampaignKeyApi().fetchCampaignKey(createLoadCallback(urlString));
		}
	}

	/**
	 * Callback for the campaign key fetch started by loadUrlWithHeaders and onResume. Each of its
	 * three callbacks, apart from full maintenance, ends in loadUrlWithHeaders(urlString, false).
	 * The page therefore loads once whether or not a key came back, and false keeps the fetch from
	 * repeating.
	 */
	public ApiCallback createLoadCallback(final String urlString) {
		return new ApiCallback() {
			@Override
			public void onError(int responseCode, int result, AsyncRequestTask asyncRequestTask) {
				Logger2.warn("エラーが発生しました。 statusCode=" + responseCode + ", result=" + result + ", asyncRequestTask=" + asyncRequestTask);
				// A failed fetch still loads the page, just without a campaign header.
				loadUrlWithHeaders(urlString, false);
			}

			@Override
			public void onResponse(int responseCode, ApiResponse response) {
				Logger2.info("onResponse. statusCode=" + responseCode + ", response=" + response);
				Map<String, String> results = response.getMap();
				// A returned key is written into this activity's intent, so buildRequestHeaders,
				// onPageFinished and later reloads all read it from there.
				if (results.containsKey("campaignKey")) {
					String campaignKey = results.get("campaignKey");
					Logger2.info("campaignKey=" + campaignKey);
					Intent intent = getIntent();
					intent.putExtra("camp" + "aingn" + "Cod" + "e", campaignKey);
					setIntent(intent);
				}
				loadUrlWithHeaders(urlString, false);
			}

			@Override
			public void onMaintenance(MaintenanceType maintenanceType) {
				Logger2.info("メンテナンス中です。");
				// Only MaintenanceType.ALL stops the load and opens the maintenance screen with
				// request code 900. Other maintenance types still load the page.
				if (maintenanceType == MaintenanceType.ALL) {
					Intent maintenance = new Intent(getApplicationContext(), MaintenanceInformationActivity.class);
					startActivityForResult(maintenance, 900);
					return;
				}
				loadUrlWithHeaders(urlString, false);
			}
		};
	}

	/**
	 * Creates the dialog once and then reuses it, while the message and spinner style are set
	 * again on each call. onPageStarted shows it, and onPageFinished and onDestroy dismiss it.
	 */
	public void prepareProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	}

	/**
	 * Skips the inherited version check while skipNextRestart is set, that is, on the way back
	 * from the file chooser. Otherwise it delegates, always passing null as the second callback.
	 */
	@Override
	public void callCheckAppVersion(UpdateCallback callback, VersionCheckCallback2 callback2) {
		if (!skipNextRestart) {
			super.callCheckAppVersion(callback, null);
		}
	}

	/**
	 * Order matters here. The content view must be set before webView is looked up, and webView
	 * must exist before clearCookies and loadPage use it. The start URL is the default unless the
	 * "url" extra is present. The header title comes from an optional "title" string resource id,
	 * where 0 means no title.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Clears a reload request left over from another instance, since the flag is static.
		reloadRequested = false;
		setContentView(getLayoutId());
		webView = (WebView) findViewById(R.id.webView);
		clearWalletCache();
		// Cookies and WebView history are wiped once when the app asks for it. The flag is then
		// cleared so later screens keep their cookies.
		if (VmApp.getInstance().isCookieClearRequired()) {
			clearCookies();
			VmApp.getInstance().setCookieClearRequired(false);
		}
		VmApp.getInstance().setTicketRefreshFlag(Boolean.TRUE);
		walkTutorialStatus = VmApp.getInstance().getApiClient();
		webViewUrl = "https://app.example/";
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (url != null) {
			webViewUrl = url;
		}
		Logger2.trace();
		Logger2.debug("url=" + webViewUrl);
		HowToUseTicketTutorialView view = (HowToUseTicketTutorialView) findViewById(R.id.how_to_use_ticket);
		howToUseTicketView = view;
		// The how_to_use_ticket view is optional in the layout. Its listener starts the ticket
		// tutorial activity and then hides the overlay.
		if (view != null) {
			view.setHowToUseTicketTutorialListener(() -> {
				startHowToUseTicketTutorial();
				howToUseTicketView.hide();
			});
		}
		walkTutorialView = (WalkTutorialSlideView) findViewById(R.id.walk_tutorial);
		// Example: a "title" extra holding a string resource id shows that string in the header,
		// while no extra gives 0 and a null title.
		int titleResId = intent.getIntExtra("title", 0);
		String title = titleResId != 0 ? VmApp.getAppContext().getResources().getString(titleResId) : null;
		setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, title, VmHeaderLayout.RightButton.NONE);
		// When offline, a retry dialog is shown but loadPage still runs; the dialog's listener
		// reloads the page once the network is back.
		if (!AppUtils.isNetworkConnected()) {
			showCommunicationError();
		}
		loadPage(webViewUrl);
		if (checkShowVmReviewFragment()) {
			reviewDialog = RateDialogs.newInstance();
		}
		// Only RESULT_OK is reported to the page. A cancelled or failed check sends nothing back,
		// so the page gets no result in that case.
		deviceAuthLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RESULT_OK) {
						webView.loadUrl(String.format("javascript:setDeviceAuthResult(\"%s\")", "1"));
						Logger2.debug("onAuthenticationSucceeded: javascript setDeviceAuthResult on called");
					}
				});
	}

	/**
	 * Runs on every return to the foreground. It logs a pay screen view for the opening URL, shows
	 * a camera-denied dialog that is pending, runs a requested reload, shows a queued review
	 * dialog, and handles the one-time ticketCount request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		sendPayScreenView(webViewUrl);
		if (permissionDialogPending) {
			showPermissionDialog(1);
			permissionDialogPending = false;
		}
		if (reloadRequested) {
			reloadRequested = false;
			prepareProgressDialog();
			// The reload fetches the campaign key again for the URL the WebView currently shows.
			// The callback then loads that URL with fresh headers, so the whole header path runs
			// again.
			new CampaignKeyApi().fetchCampaignKey(createLoadCallback(webView.getUrl()));
		}
		BaseDialogFragment3 dialog = reviewDialog;
		if (dialog != null) {
			dialog.show(getFragmentManager(), RateDialogs.class.getSimpleName());
			reviewDialog = null;
		}
		Intent intent = getIntent();
		// The extra is removed right after it is read, so the ticket check runs on this resume
		// only and not on later ones.
		boolean ticketCount = intent.getBooleanExtra("ticketCount", false);
		intent.removeExtra("ticketCount");
		if (ticketCount) {
			showProgress();
			VendingMachineController.getInstance().fetchDTickets((digitalTickets, cokeOnTickets) -> {
				finishProgress();
				ArrayList<TicketInfo> tickets = cokeOnTickets.getTickets();
				// The count dialog appears only when the controller decides the fetched list
				// warrants it. The digital ticket list is not used here.
				if (VendingMachineController.getInstance().shouldShowTicketCountDialog(tickets)) {
					VmTicketCountDialogFragment.newInstance().show(getFragmentManager(), VmTicketCountDialogFragment.class.getSimpleName());
				}
			}, null);
		}
	}

	/**
	 * Decides whether coming back to this screen reloads the page, checking in order. A background
	 * return while the page disabled reloads skips everything. A wallet index page always reloads.
	 * Pages refused by isReloadableUrl never reload. Any other page reloads only on a background
	 * return that does not follow the ticket guide or the file chooser.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		ActivityStack tracker = VmApp.activityTracker;
		if (tracker.isReturnedFromBackground() && reloadDisabled) {
			Logger2.debug("リロードをスキップ");
			return;
		}

		// Clearing the key means the next load finds no campaign key, so loadPage fetches a fresh
		// one from the API.
		clearCampaignCode();

		// Uses the current WebView URL, not webViewUrl, so a wallet index page reached by
		// navigation inside the page also reloads.
		if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains(ApiEndpoints.getWalletIndexUrl(null))) {
			reloadRequested = false;
			reloadPage();
			return;
		}

		// Any non-reloadable page also drops a pending reload request, so onResume does not reload
		// it either.
		if (!isReloadableUrl()) {
			reloadRequested = false;
			return;
		}

		if (tracker.isReturnedFromBackground()) {
			// skipNextRestart is cleared on both branches here, so one background return consumes
			// it whether or not the page reloads.
			if (!ticketGetResult && !skipNextRestart) {
				reloadRequested = false;
				reloadPage();
				skipNextRestart = false;
			} else {
				Logger2.debug("リロードをスキップ");
				skipNextRestart = false;
			}
		}
	}

	/**
	 * Reloads the current URL through the full load path. The key is cleared first, so loadPage
	 * fetches a new campaign key before loading.
	 */
	public void reloadPage() {
		clearCampaignCode();
		loadPage(webView.getUrl());
	}

	/**
	 * Writes an empty string rather than removing the extra. Every reader in this class treats an
	 * empty key the same as a missing one.
	 */
	public final void clearCampaignCode() {
		getIntent().putExtra("camp" + "aingn" + "Cod" + "e", "");
	}

	public final void clearWalletCache() {
		WalletInfoCache.Companion.getInstance().clearWalletCache();
	}

	/**
	 * Clears this WebView's back history and all cookies. removeAllCookies works asynchronously,
	 * and the empty callback ignores its result.
	 */
	public final void clearCookies() {
		webView.clearHistory();
		CookieManager.getInstance().removeAllCookies(value -> { });
	}

	/**
	 * True when the current URL is empty or contains none of the listed wallet hosts, the other
	 * listed host, the ApiEndpoints no-reload URL or the two pack ticket pages. Example: a URL
	 * containing "web/pack_ticket/confirmation.html" gives false, so onRestart does not reload it.
	 */
	public final boolean isReloadableUrl() {
		return TextUtils.isEmpty(webView.getUrl())
				|| (!webView.getUrl().contains("https://stg-web.wallet.example")
				&& !webView.getUrl().contains("https://stg2-web.wallet.example")
				&& !webView.getUrl().contains("https://prod-web.wallet.example")
				&& !webView.getUrl().contains("https://www.instagram.com")
				&& !webView.getUrl().contains(ApiEndpoints.noReloadUrl())
				&& !webView.getUrl().contains("web/pack_ticket/complete.html")
				&& !webView.getUrl().contains("web/pack_ticket/confirmation.html"));
	}

	/**
	 * Back key handling. On the pins pages, matched against the opening URL webViewUrl, back is
	 * swallowed entirely. Elsewhere back first steps through WebView history, then dispatches a
	 * page-provided return scheme, and only then falls to the default handling, which can close
	 * the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Logger2.debug("Back webViewLoadURL=" + webViewUrl);
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// ピンズ関連ページは独自の戻る処理を優先させる
			if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(webViewUrl) && (
					webViewUrl.contains(ApiEndpoints.getPinsSelectUrl())
							|| webViewUrl.contains(ApiEndpoints.getPinsConnectSpbUrl())
							|| webViewUrl.contains("promotion/olympic202003/pins_collection/right")
							|| webViewUrl.contains("promotion/olympic202003/pins_collection/collection")
							|| webViewUrl.contains(ApiEndpoints.getPinsConnectUrl()))) {
				// Returning true consumes the key, so on these pages the activity neither goes
				// back in history nor finishes.
				return true;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Any back press clears ticketGetResult, so a later background return may reload
				// again.
				ticketGetResult = false;
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				} else if(!TextUtils.isEmpty(returnUrlScheme)){
					handleReturnUrlScheme();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On the pins connect page, a request goes to VendingMachineApi before the base finish runs.
	 * Its response is ignored, errors are only logged, and maintenance other than ALL is also
	 * ignored. After the inherited finish, a return scheme set by the page is dispatched.
	 */
	@Override
	public void finishAndBack() {
		Logger2.debug("Finish webViewLoadURL=" + webViewUrl);
		if(!TextUtils.isEmpty(webViewUrl) && webViewUrl.contains(ApiEndpoints.getPinsConnectUrl())){
			new VendingMachineApi().postEmptyRequest(new BaseActivityTask(this, this) {
				@Override
				public void onResponse(int responseCode, ApiResponse response) {
				}

				@Override
				public void onError(int responseCode, HttpAsyncTask errorResponse) {
					Logger2.warn("API send failed");
				}

				@Override
				public void onMaintenance(MaintenanceType maintenanceType) {
					if(MaintenanceType.ALL.equals(maintenanceType)) {
						super.onMaintenance(maintenanceType);
					}
				}

			});
		}
		super.finishAndBack();

		if (!TextUtils.isEmpty(returnUrlScheme)) {
			handleReturnUrlScheme();
		}
	}

	/**
	 * If the camera-denied dialog is on screen when the activity stops, it is marked pending so
	 * onResume shows it again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (permissionDialogShowing) {
			permissionDialogPending = true;
		}
	}

	/**
	 * Tears the WebView down in order: stop loading, detach from the parent, destroy, then drop
	 * the reference. The JavaScript bridge callbacks check webView for null before using it, which
	 * is why the field is cleared here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		webView.stopLoading();
		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		webView.destroy();
		webView = null;
	}

	/**
	 * Request code 9 marks a return from the sampling ticket guide so that onRestart skips one
	 * reload. After that, the result is used only while a file chooser callback is pending. A
	 * non-OK result cancels it, request code 1 passes on the picked URI or, when no data came
	 * back, cameraImageUri, and any other code cancels.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 9){
			ticketGetResult = true;
		}

		if (fileChooserCallback == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			cancelFileChooser();
			return;
		}

		if (requestCode == 1) {
			if (data != null && data.getData() != null) {
				handleFileChooserResult(data.getData());
			} else {
				handleFileChooserResult(cameraImageUri);
			}
		} else {
			cancelFileChooser();
		}
	}

	/**
	 * Only request code 1001 is handled. Granted camera permission completes the stored WebView
	 * request for video capture. Refusal sets permissionDialogPending so that onResume shows the
	 * denied dialog. An empty grantResults array, which the platform returns when the request is
	 * interrupted, counts as refusal.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1001) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pendingPermissionRequest.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
			} else {
				permissionDialogPending = true;
			}
		}
	}

	/**
	 * Passes the URI to the page only when it uses the content scheme and the resolver returns a
	 * cursor for it. The cursor is moved and closed without reading the DATA column, so the query
	 * serves only as a check that the URI resolves. Null URIs, other schemes and failed queries
	 * all fall through to cancelFileChooser, which answers null.
	 */
	public final void handleFileChooserResult(final Uri uri) {
		if (uri != null) {
			Uri[] uris = new Uri[]{uri};
			Context ctx = getApplicationContext();
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					cursor.close();
					fileChooserCallback.onReceiveValue(uris);
					fileChooserCallback = null;
					return;
				}
			}
		}
		cancelFileChooser();
	}

	/**
	 * Answering null tells WebView the chooser was cancelled. The field is then cleared, so
	 * callers must make sure it is non-null before calling, as onActivityResult and
	 * onShowFileChooser do.
	 */
	public final void cancelFileChooser(){
		fileChooserCallback.onReceiveValue(null);
		fileChooserCallback = null;
	}

	// 0:カメラ権限 1:カメラ権限拒否後 その他:ストレージ権限
	public final void showPermissionDialog(int dialogType) {
		// Types 0 and 2 show a dialog whose button result 2 opens this app's system settings page,
		// while any other button only dismisses it. Type 1 shows the camera-denied dialog, whose
		// close button finishes this activity.
		if (dialogType == 0) {
			final BaseDialogFragment3 dialog = VmCameraPermissionDialogFragment.newInstance();
			dialog.setResultListener((clicked, which) -> {
				clicked.dismiss();
				if (which == 2) {
					ActivityHelper.openAppSettings(WebViewActivity.this);
				}
			});
			dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
		} else if (dialogType == 1) {
			final VmCameraPermissionDeniedDialogFragment permitFragment = new VmCameraPermissionDeniedDialogFragment();
			// Marked as showing before show() is called, so an onStop while it is up queues it
			// again through permissionDialogPending.
			permissionDialogShowing = true;
			permitFragment.setOnCloseClickListener(v -> {
				permissionDialogShowing = false;
				finish();
			});
			permitFragment.show(getFragmentManager(), VmCameraPermissionDeniedDialogFragment.class.getSimpleName());
		} else {
			final BaseDialogFragment3 dialog = VmStoragePermissionDialogFragment.newInstance();
			dialog.setResultListener((clicked, which) -> {
				clicked.dismiss();
				if (which == 2) {
					ActivityHelper.openAppSettings(WebViewActivity.this);
				}
			});
			dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
		}
	}

	/**
	 * Stores the request first because, when permission is missing, the answer only arrives later
	 * in onRequestPermissionsResult under code 1001. When the camera permission is already held,
	 * only RESOURCE_VIDEO_CAPTURE is granted immediately.
	 */
	public final void grantVideoCapture(PermissionRequest request){
		pendingPermissionRequest = request;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
		} else {
			// すでにカメラ許可済みの場合
			request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
		}
	}

	/**
	 * One client instance shared by every load. The helper methods declared inside it are called
	 * only from its own callbacks.
	 */
	public final WebViewClient webViewClient = new WebViewClient(){

		// Calls the page's setAdStatus with the status number in quotes. It uses WebView.loadUrl,
		// so it must run on the UI thread, which is why sendAdStatus posts it there.
		private static void setAdStatus(WebView webView, int permissionStatus) {
			webView.loadUrl(String.format("javascript:setAdStatus(\"%s\")", permissionStatus));
			Logger2.debug("onPageFinished: javascript setAdStatus called  permissionStatus=" + permissionStatus);
		}

		// Dismisses the ATM charge dialog when navigation reaches either charge-complete URL. The
		// comparison is an exact string match, so any added query string or fragment prevents the
		// match.
		public final void onPaymentFlowUrl(String url) {
			if (url.equals(ApiEndpoints.getSevenAtmChargeCompleteUrl()) || url.equals(ApiEndpoints.getSevenAtmChargeCompleteStgUrl())) {
				dismissAtmDialog();
			}
		}

		// MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT, which is
		// what startActivity requires for implicit intents.
		public boolean canResolveIntent(Intent intent, PackageManager manager) {
			return manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
		}

		// Invoked from the ad id lookup callback, which may arrive off the UI thread, so the
		// JavaScript call is posted with runOnUiThread. The status value is read from the app
		// setting before posting.
		public final void sendAdStatus(WebView webView, String adId) {
			final int permissionStatus = VmApp.getInstance().isAdTrackingEnabled() ? ADID_PERMISSION_DENIED : ADID_PERMISSION_AUTHORIZED;
			runOnUiThread(() -> setAdStatus(webView, permissionStatus));
		}

		// Builds the PayWebViewActivity intent for a payment registration. transitionType defaults
		// to "1", and service types 3 and 103 get the account-link flag parameter appended. The
		// switch picks a title, and type 9 replaces the URL with the transition registration URL,
		// whose transition defaults to "2". Example: serviceType "1" with no transitionType
		// formats the registration URL with ("1","1") and uses payCardRegisterTitle. Unknown types
		// keep the URL but get no title extra.
		public final Intent buildPayIntent(String serviceType, @Nullable String transitionType) {
			Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
			String transition = TextUtils.isEmpty(transitionType) ? "1" : transitionType;
			String url = String.format(ApiEndpoints.getPaymentRegistWithTransitionUrl(), serviceType, transition);
			if (serviceType.equals("3") || serviceType.equals("103")) {
				url = String.format(url + "&paypayAccountLinkFlg=1");
			}
			switch (serviceType) {
				case "1":
					intent.putExtra("title", R.string.payCardRegisterTitle);
					break;
				case "2":
				case "3":
				case "4":
				case "5":
				case "6":
				case "7":
				case "8":
				case "10":
				case "103":
				case "105":
				case "106":
				case "110":
				case "210":
					intent.putExtra("title", R.string.payPayConnectTitle);
					break;
				case "9":
					String walletTransition = TextUtils.isEmpty(transitionType) ? "2" : transitionType;
					url = String.format(ApiEndpoints.getTransitionRegistrationUrl(), walletTransition);
					intent.putExtra("title", R.string.walletPayRegistTitle);
					break;
				default:
					break;
			}
			intent.putExtra("url", url);
			return intent;
		}

		// Logs a WEBVIEW_ERROR analytics event whose only parameter is the given error code
		// string.
		public final void logWebViewError(String errorCode) {
			Map<AnalyticsParam, String> params = new HashMap<>();
			params.put(AnalyticsParam.ERROR_CODE, errorCode);
			AnalyticsTracker.logErrorEvent(WebViewActivity.this, ErrorEvent.WEBVIEW_ERROR, params);
		}

		// When WebView offers a resend message, the form data is sent again without asking the
		// user.
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			if (resend != null) {
				// 再送信を行う場合
				resend.sendToTarget();
			} else {
				// 再送信を行わない場合
				super.onFormResubmission(view, dontResend, resend);
			}
		}

		// Runs after each page load and pushes native values into the page through javascript:
		// URLs in this order: coupon code (on coupon pages only), unique id, setCode, news id, ad
		// status (asynchronously), app version, language, a fixed "0" payment support flag,
		// encrypted challenge id, display discount code, campaign key, location and tracking id.
		// Optional values are sent only when non-empty. Language, location and tracking id are
		// sent even when missing, as "-1" or "". It ends by dismissing the spinner shown in
		// onPageStarted.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			String uniqueId = getIntent().getStringExtra("uniqueId");

			// Only pages under the coupon code base URL receive the coupon code, and they also
			// raise the ticket refresh flag.
			if (url.startsWith(ApiEndpoints.getCouponCodeBaseWebUrl())) {
				String couponCode = getIntent().getStringExtra("couponCode");
				if (!TextUtils.isEmpty(couponCode)) {
					view.loadUrl(String.format("javascript:setCouponCode(\"%s\")", couponCode));
					Logger2.debug("onPageFinished: javascript setCouponCode called");
				}
				VmApp.getInstance().setTicketRefreshFlag(true);
			}

			// When both the "uniqueId" and "setCode" extras are present, the page's setCode
			// function is called twice, with the uniqueId value first.
			if (!TextUtils.isEmpty(uniqueId)) {
				view.loadUrl(String.format("javascript:setCode(\"%s\")", uniqueId));
				Logger2.debug("onPageFinished: javascript setCode called");
			}

			String setCode = getIntent().getStringExtra("setCode");
			if (!TextUtils.isEmpty(setCode)) {
				view.loadUrl(String.format("javascript:setCode(\"%s\")", setCode));
				Logger2.debug("onPageFinished: javascript setCode called");
			}

			String newsId = getIntent().getStringExtra("newsId");
			if (!TextUtils.isEmpty(newsId)) {
				view.loadUrl(String.format("javascript:setNewsId(\"%s\")", newsId));
				Logger2.debug("onPageFinished: javascript setNewsId called");
			}

			// The ad id lookup is asynchronous, so setAdStatus may reach the page after the calls
			// below.
			AnalyticsManager.fetchGoogleAdId(getApplicationContext(), adId -> sendAdStatus(view, adId));

			try {
				// A missing package name only prints the stack trace, and the page then gets no
				// version call.
				String versionName = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;

				Logger2.info("versionName：" + versionName);

				if (!TextUtils.isEmpty(versionName)) {
					view.loadUrl(String.format("javascript:setAppVersion(\"%s\")", versionName));
					Logger2.debug("onPageFinished: javascript setAppVersion called");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The language code comes from the string resource language_code, so it follows the
			// app's locale resources.
			String langCode = VmApp.getAppContext().getString(R.string.language_code);
			view.loadUrl(String.format("javascript:setLangCode(\"%s\")", langCode));
			Logger2.debug("onPageFinished: javascript setLangCode called : " + langCode);

			// Apple Payは非対応
			view.loadUrl(String.format("javascript:setIsApplePaySupport(\"%s\")", "0"));
			Logger2.debug("onPageFinished: javascript setIsApplePaySupport called");

			// 暗号化されたチャレンジIDをセット
			String encryptedChallengeId = getIntent().getStringExtra("encryptedChallengeId");
			if (!TextUtils.isEmpty(encryptedChallengeId)) {
				view.loadUrl(String.format("javascript:setEncryptedChallengeId(\"%s\")", encryptedChallengeId));
				Logger2.debug("onPageFinished: javascript setEncryptedChallengeId called");
			}

			String displayDiscountCode = getIntent().getStringExtra("displayDiscountCode");
			if (!TextUtils.isEmpty(displayDiscountCode)) {
				view.loadUrl(String.format("javascript:setDisplayDiscountCode(\"%s\")", displayDiscountCode));
				Logger2.debug("onPageFinished: javascript setDisplayDiscountCode called:" + displayDiscountCode);
			}

			// キャンペーンキーをセット
			String campaingnCod = getIntent().getStringExtra("camp" + "aingn" + "Cod" + "e");
			// With no key in the intent, or an empty one left by clearCampaignCode,
			// loadCampaignKey fetches a key and pushes it to the page later.
			if (!TextUtils.isEmpty(campaingnCod)) {
				view.loadUrl(String.format("javascript:setCampaignKey(\"%s\")", campaingnCod));
			} else {
				// キャンペーンキーがない場合はAPIから取得
				loadCampaignKey();
			}

			// 位置情報をセット
			LocationManager lm = (LocationManager) VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			// Location is looked up again at page finish, unlike the headers, which may have used
			// the location passed in the intent. Example: latitude 35.68 and longitude 139.76 give
			// setLocation("35.68","139.76"), while no location gives setLocation("-1","-1").
			Location location = VmApp.getInstance().getBestLocation(lm);

			if (location != null) {
				String latitude = String.valueOf(location.getLatitude());
				String longitude = String.valueOf(location.getLongitude());

				if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
					view.loadUrl(String.format("javascript:setLocation(\"%s\",\"%s\")", latitude, longitude));
					Logger2.debug("onPageFinished: javascript setLocation called:" + latitude + longitude);
				} else {
					view.loadUrl(String.format("javascript:setLocation(\"%s\",\"%s\")", "-1", "-1"));
					Logger2.debug("onPageFinished: javascript setLocation called:-1");
				}
			} else {
				view.loadUrl(String.format("javascript:setLocation(\"%s\",\"%s\")", "-1", "-1"));
				Logger2.debug("onPageFinished: javascript setLocation called:-1");
			}

			// トラッキングIDをセットする
			// trackingIdが空の場合は空文字を設定する。
			if (!TextUtils.isEmpty(trackingId)) {
				// The page always receives a tracking id call, with an empty string when none
				// exists.
				view.loadUrl(String.format("javascript:setTrackingId(\"%s\")", trackingId));
				Logger2.debug("onPageFinished: javascript setTrackingId called:" + trackingId);
			} else {
				view.loadUrl(String.format("javascript:setTrackingId(\"%s\")", ""));
				Logger2.debug("onPageFinished: javascript setTrackingId called");
			}

			// The dialog was created by prepareProgressDialog before the first load, so it exists
			// here.
			progressDialog.dismiss();
		}

		// Shows the spinner unless the activity is finishing, since a dialog cannot be shown on a
		// closing window. It also tells the load monitor which URL started.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!isFinishing()) {
				progressDialog.show();
			}
			WebViewLoadMonitor.INSTANCE.onPageStarted(webView, url);
		}

		// This older overload is called by WebView for errors on the main page. Only news detail
		// screens, that is NewsDetailWebViewActivity instances, record the error, and every screen
		// reports it to the load monitor.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger2.debug("WebViewでエラー発生時のGAを計測する");
			Logger2.debug("errorCode:" + errorCode);
			Logger2.debug("description:" + description);
			Logger2.debug("failingUrl:" + failingUrl);

			if (WebViewActivity.this instanceof NewsDetailWebViewActivity) {
				Logger2.debug("ニュース詳細なのでタイトルを取る");
				String newsTitle = getIntent().getStringExtra("newsTitle");
				if(newsTitle==null){
					newsTitle = VmApp.getInstance().getNewsTitle();
				}
				// The label is "ニュース詳細_" alone, or "ニュース詳細__" plus the title when one exists.
				// Example: title "Summer" and error code -2 give the analytics code
				// "ニュース詳細__Summer_-2".
				String infoListTitle = "ニュース詳細_";
				if (newsTitle != null) {
					infoListTitle = "ニュース詳細__" + newsTitle;
					Logger2.debug("[GA]送信アクション名:" + infoListTitle);
				}
				VmApp.getInstance().updateSecureData("webview-error", infoListTitle, String.valueOf(errorCode));

				logWebViewError(infoListTitle + "_" + errorCode);
			}
			WebViewLoadMonitor.INSTANCE.onReceivedError(webView);
		}

		// Answers every HTTP authentication challenge with an empty user name and password instead
		// of prompting the user.
		@Override
		public void onReceivedHttpAuthRequest(WebView webview, HttpAuthHandler handler, String host, String realm) {
			handler.proceed("","");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			Uri uri = Uri.parse(url);
			Logger2.info("URL=" + url);

			Context context = view.getContext();

			// Any navigation clears ticketGetResult, so the reload suppression after the ticket
			// guide lasts only until the page moves.
			ticketGetResult = false;

			// While offline every navigation is blocked, including plain web links, and an error
			// dialog is shown instead.
			if (!AppUtils.isNetworkConnected()) {
				Logger2.debug("通信不可");
				CommunicationErrorDialog.newInstance().show(getFragmentManager(), "VmCommunicationErrorDialogFragment");
				return true;
			}
			// When AppUtils.toUri gives null the WebView loads the URL itself, without any of the
			// checks below.
			URI uriUrlScheme = AppUtils.toUri(url);
			if (uriUrlScheme == null) {
				return false;
			}
			// Subclasses see every parsed URI before dispatch; the base implementation does
			// nothing.
			onUriNavigated(uriUrlScheme);
			final String scheme = uriUrlScheme.getScheme();
			if ("app".equals(scheme)) {
				final String host = uriUrlScheme.getHost();
				final String query = uriUrlScheme.getQuery();
				Logger2.debug(String.format("%s,%s,%s", scheme, host, query));
				final Map<String, String> params = AppUtils.parseQueryString(query);
				switch (host) {
					case "ICHelp": {
						Intent intent = new Intent(getApplicationContext(), PayTouchWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getIcHelpWebUrl());
						intent.putExtra("title", R.string.payICTopWebViewTitle);
						startActivityForResult(intent, REQUEST_PAY_HELP);
						return true;
					}
					case "appSettings": {
						Intent intent = new Intent(getApplicationContext(), AppSettingActivity.class);
						startActivity(intent);
						return true;
					}
					case "getTicketPresent":
						new TicketNavigator().openReceiveTicketSearch(WebViewActivity.this);
						return true;
					case "firebaseEventPassEntryComplete":
						AnalyticsTracker.logPassEvent(WebViewActivity.this, PassEvent.PASS_ENTRY_COMPLETE);
						VmApp.getInstance().updateSecureData("pass-entry-complete", "creditCard", null);
						return true;
					// Both hosts share one handler, and the host is passed on only to choose which
					// analytics event getSamplingTicket sends.
					case "getSamplingTicket":
					case "getCouponCodeTicket": {
						String ticketSerial = params.get("ticketSerial");
						String campaignId = params.get("campaignId");
						String ticketCount = params.get("ticketCount");
						getSamplingTicket(ticketSerial, campaignId, ticketCount, host);
						return true;
					}
					case "walletHelp": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getWalletHelpUrl());
						intent.putExtra("title", R.string.walletHelpTitle);
						startActivity(intent);
						return true;
					}
					case "passHistory": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getPassPaymentHistoryWebUrl());
						intent.putExtra("title", R.string.passHistoryWebViewTitle);
						startActivityForResult(intent, REQUEST_BACK_RELOAD);
						return true;
					}
					case "serialcodeCharge":
						showSerialCodeCharge(params.get("serialCode"));
						return true;
					case "firebaseEventICEntryComplete":
						AnalyticsTracker.logPayEvent(VmApp.getAppContext(), PayEvent.IC_ENTRY_COMPLETE, null);
						return true;
					// Opens the fitness app by package name when it is installed. Otherwise it
					// opens the store listing, but only if some app can handle the market link, so
					// nothing happens when none can.
					case "googlefitApp": {
						Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
						if (launchIntent != null) {
							launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(launchIntent);
						} else {
							// Google Fit のインストール画面へ
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness"));
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
							}
						}
						return true;
					}
					// Opens a new instance of this screen on the pins connect page only when the
					// API returns a campaign key; without a key nothing opens. The key goes in the
					// literal "campaingnCode" extra, which is the same name the concatenated key
					// elsewhere in this class produces.
					case "pinsTradeFriend":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									Intent intent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
									String key = results.get("campaignKey");
									Logger2.info("campaignKey=" + key);
									intent.putExtra("campaingnCode", key);
									intent.putExtra("url", ApiEndpoints.getPinsConnectUrl());
									intent.putExtra("title", R.string.stamp_trading_title);
									WebViewActivity.this.startActivity(intent);
								}
							}
						});
						return true;
					case "appFaq": {
						String faqUrl = String.format("https://app.example/spn/app/help/?appid=%s&version=%s#faq",
								VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
						intent.putExtra("url", faqUrl);
						intent.putExtra("title", R.string.strTitleWebViewHelp);
						startActivity(intent);
						return true;
					}
					// Clears the whole task, starts home with the optional tabIndex string, and
					// finishes this screen.
					case "appTop": {
						Logger2.info("shouldOverrideUrlLoading：appTop（ホーム）へ遷移します。 url=" + url);
						Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
						intent.putExtra("tabIndex", params.get("tabIndex"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
						return true;
					}
					case "deviceChange": {
						String tabIndex = params.get("tabIndex");
						Intent intent = new Intent(VmApp.getAppContext(), DeviceChangeActivity.class);
						intent.putExtra("tabIndex", tabIndex);
						startActivity(intent);
						return true;
					}
					case "passStopUpdate": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getPassCancelWebUrl());
						intent.putExtra("title", R.string.passStopUpdateTitle);
						startActivityForResult(intent, REQUEST_BACK_RELOAD);
						return true;
					}
					// Service type 1 opens the card deletion page. The other listed types open the
					// delete confirmation with the type filled in. Unknown or empty types open
					// nothing but still consume the link.
					case "payDelete": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						String serviceType = params.get("serviceType");
						if (!TextUtils.isEmpty(serviceType)) {
							switch (serviceType) {
								case "1":
									intent.putExtra("url", ApiEndpoints.getPayDeleteUrl());
									intent.putExtra("title", R.string.payCardDeleteTitle);
									startActivityForResult(intent, REQUEST_BACK_RELOAD);
									break;
								case "2":
								case "3":
								case "4":
								case "5":
								case "6":
								case "7":
								case "8":
								case "10":
								case "103":
								case "105":
								case "106":
									intent.putExtra("url", String.format(ApiEndpoints.getPaymentDeleteConfirmWithServiceTypeUrl(), serviceType));
									intent.putExtra("title", R.string.payPayDisconnectTitle);
									startActivityForResult(intent, REQUEST_BACK_RELOAD);
									break;
								default:
									break;
							}
						}
						return true;
					}
					// Whatever the release call returns, progress ends and the first-time startup
					// screen opens with argument 2, so success and error leave this screen the
					// same way.
					case "logout":
						showProgress();
						new UserApi().releaseThirdParty(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								WebViewActivity.this.finishProgress();
								WebViewActivity.this.startFirstTimeStartupActivity(2);
							}

							@Override
							public void onError(int responseCode, HttpAsyncTask errorResponse) {
								WebViewActivity.this.finishProgress();
								WebViewActivity.this.startFirstTimeStartupActivity(2);
							}
						});
						return true;
					case "myPage": {
						Intent intent = new Intent(getApplicationContext(), MyPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("tabIndex", params.get("tabIndex"));
						intent.putExtra("stampId", params.get("stampId"));
						startActivity(intent);
						return true;
					}
					case "applicationId": {
						Intent intent = new Intent(VmApp.getAppContext(), AppIDCheckActivity.class);
						startActivity(intent);
						return true;
					}
					case "payTop": {
						if (params != null) {
							// ウォレット
							String walletRegist = params.get("walletRegist");
							if (!TextUtils.isEmpty(walletRegist)) {
								Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
								intent.putExtra("url", String.format(ApiEndpoints.getWebPaymentTopUrl() + "?walletRegist=%s", walletRegist));
								intent.putExtra("title", R.string.walletPayTopWalletRegistTitle);
								startActivityForResult(intent, REQUEST_BACK_RELOAD);
								return true;
							}
							// マルチペイ
							String multipayment = params.get("multipayment");
							if (!TextUtils.isEmpty(multipayment) && "1".equals(multipayment)) {
								Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
								intent.putExtra("url", String.format(ApiEndpoints.getWebPaymentTopUrl() + "?modal=multipayment&version=%s&appid=%s",
										AppUtils.getAppVersionName(), VmApp.getInstance().getAppId()));
								intent.putExtra("title", R.string.walletPayTopWalletRegistTitle);
								startActivityForResult(intent, REQUEST_BACK_RELOAD);
								return true;
							}
						}
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", String.format(ApiEndpoints.getPaymentTopWithAppParamsUrl(), VmApp.getInstance().getAppId(), AppUtils.getAppVersionName()));
						intent.putExtra("title", R.string.payTopWebViewTitle);
						startActivity(intent);
						return true;
					}
					case "payModify": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						String serviceType = params.get("serviceType");
						if (!TextUtils.isEmpty(serviceType)) {
							intent.putExtra("url", String.format(ApiEndpoints.getPaymentModifyWithServiceTypeUrl(), serviceType));
							intent.putExtra("title", R.string.payCardModifyTitle);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					// Same fetch-then-open pattern as pinsTradeFriend, this time for the pins
					// select page.
					case "pinsQr":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									Intent intent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
									String key = results.get("campaignKey");
									Logger2.info("campaignKey=" + key);
									intent.putExtra("campaingnCode", key);
									intent.putExtra("url", ApiEndpoints.getPinsSelectUrl());
									intent.putExtra("title", R.string.stamp_trading_title);
									WebViewActivity.this.startActivity(intent);
								}
							}
						});
						return true;
					case "codeReader": {
						Intent intent = new Intent(VmApp.getAppContext(), CodeScanActivity.class);
						intent.putExtra("tabIndex", params.get("tabIndex"));
						startActivity(intent);
						return true;
					}
					case "firebaseEventGetOlympicPoint":
						AnalyticsTracker.logCampaignEvent(VmApp.getAppContext(), CampaignEvent.GET_OLYMPIC_POINT, null);
						return true;
					// Without a serviceType the link is consumed and nothing opens.
					case "payRegist": {
						String serviceType = params.get("serviceType");
						String transitionType = params.get("transitionType");
						if (!TextUtils.isEmpty(serviceType)) {
							Intent intent = buildPayIntent(serviceType, transitionType);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					case "walletLogin": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", String.format(ApiEndpoints.getTransitionRegistrationUrl(), "1"));
						intent.putExtra("title", R.string.walletTopTitle);
						startActivityForResult(intent, REQUEST_BACK_RELOAD);
						return true;
					}
					case "passTop": {
						String discountCode = params.get("discountCode");
						String planId = params.get("planId");
						String cardType = params.get("cardType");
						String displayDiscountCode = params.get("displayDiscountCode");
						showPassTop(discountCode, planId, cardType, displayDiscountCode);
						return true;
					}
					case "payHelp": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getPayHelpWebUrl());
						intent.putExtra("title", R.string.payHelpWebViewTitle);
						startActivityForResult(intent, REQUEST_PAY_HELP);
						return true;
					}
					case "walletHistory": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getUsageHistoryUrl());
						intent.putExtra("title", R.string.walletHistoryTitle);
						startActivity(intent);
						return true;
					}
					case "ticketExpiration":
						// マイページに遷移させず、モーダルを表示する
						showVmTicketExpirationReminderDialogFragment(getString(R.string.ticketExpirationReminder));
						return true;
					case "teamChallengeRanking": {
						Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
						intent.putExtra(ChallengeActivity.FROM_EXTRA, "webView");
						intent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2);
						intent.putExtra(ChallengeActivity.CHALLENGE_RANKING_EXTRA, true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					case "profile": {
						Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
						startActivity(intent);
						return true;
					}
					case "ICDelete": {
						Intent intent = new Intent(getApplicationContext(), PayTouchWebViewActivity.class);
						String cardId = params.get("cardId");
						if (!TextUtils.isEmpty(cardId)) {
							intent.putExtra("url", String.format(ApiEndpoints.getCardDeleteUrl(), cardId));
							intent.putExtra("title", R.string.payICDeleteTitle);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					// With CLEAR_TOP and no single-top flag, an existing instance of this activity
					// and all activities above it are replaced by a new instance on the pins
					// collection page, carrying a fresh campaign key.
					case "pinsWebviewCloseAllCol":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									Intent topIntent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
									String key = results.get("campaignKey");
									Logger2.info("campaignKey=" + key);
									topIntent.putExtra("campaingnCode", key);
									topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									topIntent.putExtra("title", R.string.titleNewsDetail);
									topIntent.putExtra("url", ApiEndpoints.getPinsCollectionUrl());
									WebViewActivity.this.startActivity(topIntent);
								}
							}
						});
						return true;
					// Same as the previous route, but the new instance opens the pins close-all
					// top URL.
					case "pinsWebviewCloseAllTop":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									Intent topIntent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
									String key = results.get("campaignKey");
									Logger2.info("campaignKey=" + key);
									topIntent.putExtra("campaingnCode", key);
									topIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									topIntent.putExtra("title", R.string.titleNewsDetail);
									topIntent.putExtra("url", ApiEndpoints.pinsCloseAllTopUrl());
									WebViewActivity.this.startActivity(topIntent);
								}
							}
						});
						return true;
					case "payPaymentMethod": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						String serviceType = params.get("serviceType");
						if (!TextUtils.isEmpty(serviceType)) {
							intent.putExtra("url", String.format(ApiEndpoints.getPaymentMethodsConfirmWithServiceTypeUrl(), serviceType));
							intent.putExtra("title", R.string.payPayMentMethodTitle);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					case "vibration": {
						// pattern 1:1秒振動 2:0.2秒振動
						String pattern = params.get("pattern");
						// A missing pattern still consumes the link.
						if (pattern == null) return true;

						// A non-numeric pattern is caught and ignored, and numbers other than 1
						// and 2 do nothing. Example: pattern=2 vibrates for 200 ms.
						try {
							final int pat = Integer.parseInt(pattern);
							if (pat == 1) {
								Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								vib.vibrate(1000);
							} else if (pat == 2) {
								Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								vib.vibrate(200);
							}
						} catch (Exception e) {
						}
						return true;
					}
					case "vmSearch": {
						Intent intent = new Intent(getApplicationContext(), VmSearchActivity.class);
						startActivity(intent);
						return true;
					}
					case "vm":
						startActivity(new Intent(getApplicationContext(), VmListActivity.class));
						return true;
					case "ICModify": {
						Intent intent = new Intent(getApplicationContext(), PayTouchWebViewActivity.class);
						String cardId = params.get("cardId");
						if (!TextUtils.isEmpty(cardId)) {
							intent.putExtra("url", String.format(ApiEndpoints.getCardModifyUrl(), cardId));
							intent.putExtra("title", R.string.payICModifyTitle);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					case "ICTop":
						showPayTouchTop();
						return true;
					case "howto": {
						String howtoUrl = String.format("https://app.example/spn/app/help/?appid=%s&version=%s#howto",
								VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
						intent.putExtra("url", howtoUrl);
						intent.putExtra("title", R.string.strTitleWebViewHelp);
						startActivity(intent);
						return true;
					}
					// Logged-in users go to MyPage instead. Everyone else goes through
					// redirectToLogin with the optional redirectUrl parameter.
					case "login":
						if (VmApp.getInstance().isLoggedIn()) {
							Logger2.debug("ログイン済みのため、マイページに遷移。");
							Intent intent = new Intent(getApplicationContext(), MyPageActivity.class);
							startActivity(intent);
							return true;
						}
						redirectToLogin(params.get("redirectUrl"));
						return true;
					case "walletCharge": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getWalletChargeUrl());
						intent.putExtra("title", R.string.walletTopTitle);
						startActivity(intent);
						return true;
					}
					case "share": {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						// Title and text are read through android.net.Uri rather than the params
						// map, so Uri decodes them. Missing values become null extras.
						String shareTitle = uri.getQueryParameter("title");
						String shareText = uri.getQueryParameter("text");
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
						sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						sendIntent.setType("text/plain");
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(sendIntent, null));
						return true;
					}
					case "ICRegist": {
						Intent intent = new Intent(getApplicationContext(), PayTouchWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getIcRegistUrl());
						intent.putExtra("title", R.string.payICRegistTitle);
						startActivityForResult(intent, REQUEST_BACK_RELOAD);
						return true;
					}
					case "infoList": {
						Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return true;
					}
					case "walletSetting": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getChangeRegistrationInfoUrl());
						intent.putExtra("title", R.string.walletSettingTitle);
						startActivity(intent);
						return true;
					}
					case "NewsDetails": {
						String newsId = params.get("newsId");
						showProgress();
						startNewsDetailActivity(newsId);
						return true;
					}
					// Status 3 binds a new pager adapter to the walk tutorial view on this screen
					// and records a screen view. Any other status opens ChallengeActivity with a
					// new-task flag.
					case "walkTutorial":
						// チュートリアル未表示ならウォークのチュートリアルを表示する
						if (3 == walkTutorialStatus.getStatus()) {
							walkTutorialView.bindAdapter(new WalkTutorialPagerAdapter(getSupportFragmentManager()));
							VmApp.getInstance().attachDataStore(WebViewActivity.this, "ウォーク - チュートリアル（概要・ベネフィット）");
						} else {
							Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						return true;
					case "walletVmcharge": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getVmChargeWebUrl());
						intent.putExtra("title", R.string.webViewTitleChargeGuide);
						startActivity(intent);
						return true;
					}
					// fromType 1 maps to transition "3", fromType 2 to "4", and anything else to
					// "", which formats the URL with an empty transition. Example: fromType=2
					// gives the transition registration URL with "4".
					case "walletRecertification": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						String fromType = params.get("fromType");
						if (!TextUtils.isEmpty(fromType)) {
							String transition = fromType.equals("1") ? "3" : fromType.equals("2") ? "4" : "";
							intent.putExtra("url", String.format(ApiEndpoints.getTransitionRegistrationUrl(), transition));
							intent.putExtra("title", R.string.walletTopTitle);
							startActivityForResult(intent, REQUEST_BACK_RELOAD);
						}
						return true;
					}
					case "receiptHistory": {
						Intent intent = new Intent(getApplicationContext(), ReceiptHistoryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					// Below API 34, the app details settings of the health data package open only
					// when that package is installed. From API 34, the Health Connect settings
					// intent opens only when the SDK reports it as available. Otherwise nothing is
					// shown.
					case "healthconnectSetting":
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
							if (getPackageManager().getLaunchIntentForPackage("com.google.android.apps.healthdata") != null) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.parse("package:com.google.android.apps.healthdata"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
						} else {
							HealthConnectHelper helper = HealthConnectHelper.INSTANCE;
							if (helper.getSdkStatus(getApplicationContext()) == HealthConnectClient.SDK_AVAILABLE) {
								startActivity(helper.getSettingsIntent());
							}
						}
						return true;
					case "howToUseTickets":
						howToUseTicketView.show(WebViewActivity.this);
						return true;
					case "packTicketHistory": {
						Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getPackTicketHistoryWebUrl());
						intent.putExtra("title", R.string.strExchangeableHistoryTitle);
						startActivity(intent);
						return true;
					}
					case "webViewScreenName": {
						String screenName = params.get("screenName");
						if (screenName != null && !screenName.isEmpty()) {
							VmApp.getInstance().attachDataStore(WebViewActivity.this, screenName);
						}
						return true;
					}
					// Shows the ATM charge dialog. onPaymentFlowUrl closes it again when
					// navigation reaches a charge-complete URL.
					case "companyNumber":
						showAtmCharge();
						return true;
					case "history": {
						Intent intent = new Intent(VmApp.getAppContext(), UsageHistoryActivity.class);
						startActivity(intent);
						return true;
					}
					// Note the lowercase "couponcode" parameter name here, unlike the "couponCode"
					// extra read in onPageFinished.
					case "appCoupon": {
						String couponCode = params.get("couponcode");
						String campaign = params.get("campaign");
						TicketNavigator.startCouponCampaignWithCode(WebViewActivity.this, couponCode, campaign);
						return true;
					}
					case "atmCharge": {
						Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getSevenBankAtmChargeUrl());
						intent.putExtra("title", R.string.webViewTitleSevenBankATMCharge);
						startActivity(intent);
						return true;
					}
					case "walkTop": {
						Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					}
					case "appInvite": {
						Intent intent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
						startActivity(intent);
						return true;
					}
					case "howToUseWalk": {
						Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
						intent.putExtra("url", "https://app.example/spn/app/walk/info.html");
						intent.putExtra("title", R.string.strWalkIntroductionTitle);
						startActivity(intent);
						return true;
					}
					case "reviewGuide":
						RateDialogs.newInstance().show(getFragmentManager(), RateDialogs.class.getSimpleName());
						return true;
					case "pinsTradeSpb":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									Intent intent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
									String key = results.get("campaignKey");
									Logger2.info("campaignKey=" + key);
									intent.putExtra("campaingnCode", key);
									intent.putExtra("url", ApiEndpoints.getPinsConnectSpbUrl());
									intent.putExtra("title", R.string.stamp_trading_title);
									WebViewActivity.this.startActivity(intent);
								}
							}
						});
						return true;
					case "teamChallenge": {
						Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
						intent.putExtra("teamId", params.get("teamId"));
						intent.putExtra(ChallengeActivity.FROM_EXTRA, "webView");
						intent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2);
						String transitionType = params.get("transitionType");
						// Only all-digit values are parsed, so "12" becomes the int 12, while
						// "abc" or an empty value leaves the extra unset and parseInt never sees
						// letters.
						if (transitionType != null && transitionType.matches("\\d+")) {
							// ChallengeActivity reads it as an int, as SplashActivity puts it.
							intent.putExtra("transitionType", Integer.parseInt(transitionType));
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					case "walletTop": {
						String serialCode = params.get("serialCode");
						showWalletTop(serialCode);
						return true;
					}
					case "walkStepGoal": {
						Intent intent = new Intent(getApplicationContext(), WalkSetGoalActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					}
					case "firebaseEventPayEntryComplete":
						AnalyticsTracker.logPayEvent(VmApp.getAppContext(), PayEvent.PAY_ENTRY_COMPLETE, null);
						return true;
					case "packTicketTop": {
						Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
						intent.putExtra("url", ApiEndpoints.getPackTicketIndexWebUrl());
						intent.putExtra("title", R.string.strExchangeableTopTitle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					// Starts the account delete screen, then closes this one through
					// finishAndBack, so return-scheme handling still runs.
					case "deletePage":
						startActivity(new Intent(getApplicationContext(), AccountDeleteActivity.class));
						finishAndBack();
						return true;
					// Opens the given url in a new instance of this screen once the campaign key
					// fetch answers, with or without a key. The current trackingId and the setCode
					// parameter are carried over so that the new page receives them in
					// onPageFinished.
					case "webviewLaunch":
						new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(WebViewActivity.this, WebViewActivity.this) {
							@Override
							public void onResponse(int responseCode, ApiResponse response) {
								String launchUrl = params.get("url");
								Intent intent = new Intent(WebViewActivity.this.getApplicationContext(), WebViewActivity.class);
								intent.putExtra("url", launchUrl);
								intent.putExtra("setCode", params.get("setCode"));
								intent.putExtra("title", R.string.strCameraTitle);
								if (!TextUtils.isEmpty(trackingId)) {
									intent.putExtra("trackingId", trackingId);
								}
								Map<String, String> results = response.getMap();
								if (results.containsKey("campaignKey")) {
									intent.putExtra("campaingnCode", results.get("campaignKey"));
								}
								VmApp.getInstance().attachDataStore(WebViewActivity.this, "Webview起動_" + launchUrl);
								WebViewActivity.this.startActivity(intent);
							}
						});
						return true;
					case "2weeksChallenge": {
						Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
						intent.putExtra(ChallengeActivity.FROM_EXTRA, "webView");
						intent.putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 1);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					case "ticketHolder": {
						Intent intent = new Intent(getApplicationContext(), CokeCardActivity.class);
						intent.putExtra("needBackHome", true);
						intent.putExtra("isVmConnected", VendingMachineController.getInstance().isVmConnected());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						return true;
					}
					// reload=1 raises the static reloadRequested flag before finishing, so the
					// screen that resumes next reloads its page.
					case "webviewClose":
						handleWebViewClose(params);
						finishAndBack();
						return true;
					case "receiptScan": {
						Intent intent = new Intent(getApplicationContext(), ReceiptApplicationCameraActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
					case "appContact": {
						String contactUrl = String.format("https://app.example/spn/app/help/?appid=%s&version=%s#app_contact",
								VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
						intent.putExtra("url", contactUrl);
						intent.putExtra("title", R.string.strTitleWebViewHelp);
						startActivity(intent);
						return true;
					}
					// Unknown hosts are only logged and fall through to the scheme checks below.
					// If none of them matches, the URL reaches the final return false and the
					// WebView is left to load it.
					default:
						Logger2.warn("対象外のスキームを検出：" + host);
						break;
				}
			}
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			// Opened only when the matching payment app package is installed; the link is consumed
			// either way.
			if (url.startsWith("rakutenpay://")) {
				if (getPackageManager().getLaunchIntentForPackage("jp.co.rakuten.pay") != null) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
			// Started directly, and an exception from a missing handler is caught and printed, so
			// the link is still consumed.
			if (url.startsWith("auwallet://")) {
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e){
					e.printStackTrace();
				}
				return true;
			}
			// URLs on this payment host are loaded inside the WebView, ahead of the
			// external-browser checks below.
			if ("https".equals(uri.getScheme()) && "netpayment.merpay.com".equals(uri.getHost())) {
				return false;
			}
			// Opened externally when some activity can resolve it. Otherwise the link is still
			// consumed, so the WebView never tries to load the custom scheme.
			if ("mercari".equals(uri.getScheme())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (canResolveIntent(intent, context.getPackageManager())) {
					context.startActivity(intent);
					return true;
				}
				return true;
			}
			// Parsed intent links are narrowed before launch: BROWSABLE is added and any explicit
			// component and selector are removed, so only activities that accept browsable
			// implicit intents can receive them. A link that fails to parse goes back to the
			// WebView.
			if (url.startsWith("intent://")) {
				if (!url.contains("jp.naver.line.android") && !url.contains("scheme=line")) {
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						return false;
					}
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					if (canResolveIntent(intent, context.getPackageManager())) {
						context.startActivity(intent);
					}
					return true;
				}
				// LINEはline://スキームに置き換えて起動する
				try {
					if (230 <= context.getPackageManager().getPackageInfo("jp.naver.line.android", 0).versionCode) {
						Uri lineUri = Uri.parse(url.replaceFirst("intent://", "line://"));
						Intent intent = new Intent(Intent.ACTION_VIEW, lineUri);
						startActivity(intent);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
				return true;
			}
			// URLs carrying this query marker open in the external browser instead of the WebView.
			if (url.contains("cokeonBrowser=1")) {
				Uri urlLast = Uri.parse(url);
				Logger2.info("ブラウザで以下のURLを開きます：" + urlLast);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, urlLast);
				startActivity(webIntent);
				return true;
			}
			// The privacy policy page is recorded as a screen view and opened in the external
			// browser.
			if (url.startsWith("https://www.brand.example/jp/ja/legal/privacy-policy")) {
				VmApp.getInstance().attachDataStore(WebViewActivity.this, "プライバシーポリシー");
				Uri urlLast = Uri.parse(url);
				Logger2.info("ブラウザで以下のURLを開きます：" + urlLast);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, urlLast);
				startActivity(webIntent);
				return true;
			}
			// Opens this payment page in the external browser while loading the return URL in this
			// WebView without a campaign key fetch.
			if (url.startsWith("https://www.paypay.ne.jp")) {
				Uri urlLast = Uri.parse(url);
				Logger2.info("ブラウザで以下のURLを開きます：" + urlLast);
				Intent webIntent = new Intent(Intent.ACTION_VIEW, urlLast);
				startActivity(webIntent);
				loadUrlWithHeaders(ApiEndpoints.payPayReturnUrl(), false);
				return true;
			}
			// Ordinary URLs load in the WebView; the ATM charge completion check runs first.
			onPaymentFlowUrl(url);
			return false;
		}
	};

	// サブクラスで遷移先URIを受け取るためのフック
	public void onUriNavigated(URI uri) {
	}

	/**
	 * Window brightness from 0 to 1 sets a fixed level, and a negative value such as -1 returns to
	 * the user's preferred brightness. Only this window changes. Example: 1.0 gives full
	 * brightness.
	 */
	public final void setScreenBrightnessOnUi(double brightness) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = (float) brightness;
		getWindow().setAttributes(attributes);
	}

	/**
	 * Records a screen view for payment pages based on the URL the screen opened with.
	 * Registration URLs are named by their serviceType query value from 1 to 10, and the payment
	 * top URL has its own label. Example: a registration URL with serviceType=4 records the fourth
	 * label, while an unknown or missing type records nothing.
	 */
	public final void sendPayScreenView(String url) {
		if (url.startsWith(ApiEndpoints.getPaymentRegistUrl())) {
			URI uri = AppUtils.toUri(url);
			if (uri == null) {
				return;
			}
			String serviceType = AppUtils.parseQueryString(uri.getQuery()).get("serviceType");
			if (TextUtils.isEmpty(serviceType)) {
				return;
			}
			switch (serviceType) {
				case "1":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - カード登録");
					break;
				case "2":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - LINE Pay登録");
					break;
				case "3":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - PayPay登録");
					break;
				case "4":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 楽天ペイ登録");
					break;
				case "5":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - au PAY登録");
					break;
				case "6":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - d払い登録");
					break;
				case "7":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - メルペイ登録");
					break;
				case "8":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - ApplePay登録");
					break;
				case "9":
					VmApp.getInstance().attachDataStore(this, "Coke ON PAY - Wallet登録");
					break;
				case "10":
					VmApp.getInstance().attachDataStore(this, "Coke ON Pay - AEON Pay登録");
					break;
				default:
					break;
			}
		} else if (url.startsWith(ApiEndpoints.getWebPaymentTopUrl())) {
			VmApp.getInstance().attachDataStore(this, "Coke ON PAY - TOP");
		}
	}

	/**
	 * Fetches a campaign key and pushes it to the current page through setCampaignKey. Answers
	 * arrive asynchronously, so they are dropped when the WebView is gone or the activity is not
	 * resumed. A non-empty key is also written to the intent so later headers and page loads reuse
	 * it. An error or an empty key sends "", while a response without the key field sends nothing.
	 */
	public final void loadCampaignKey() {
		new CampaignKeyApi().fetchCampaignKey(new BaseActivityTask(this, this) {
			@Override
			public void onError(int responseCode, int result, AsyncRequestTask asyncRequestTask) {
				if (WebViewActivity.this.webView == null) {
					return;
				}
				if (!WebViewActivity.this.isStateResumed()) {
					return;
				}
				WebViewActivity.this.webView.loadUrl(String.format("javascript:setCampaignKey(\"%s\")", ""));
			}

			@Override
			public void onResponse(int responseCode, ApiResponse response) {
				Map<String, String> results = response.getMap();
				if (!results.containsKey("campaignKey")) {
					return;
				}
				if (WebViewActivity.this.webView == null) {
					return;
				}
				if (!WebViewActivity.this.isStateResumed()) {
					return;
				}
				String campaignKey = results.get("campaignKey");
				if (!TextUtils.isEmpty(campaignKey)) {
					WebViewActivity.this.getIntent().putExtra("campaingnCode", campaignKey);
					WebViewActivity.this.webView.loadUrl(String.format("javascript:setCampaignKey(\"%s\")", campaignKey));
				} else {
					WebViewActivity.this.webView.loadUrl(String.format("javascript:setCampaignKey(\"%s\")", ""));
				}
			}
		});
	}

	/**
	 * Only the exact value "1" requests a reload. The flag is static, so it reaches the screen
	 * that resumes after this one closes.
	 */
	public final void handleWebViewClose(Map<String, String> params) {
		String reload = params.get("reload");
		if (reload != null && reload.equals("1")) {
			reloadRequested = true;
		}
	}

	public final void handleReturnUrlScheme() {
		URI uri = AppUtils.toUri(returnUrlScheme);
		if (uri == null) {
			return;
		}
		String scheme = uri.getScheme();
		Map<String, String> params = AppUtils.parseQueryString(uri.getQuery());
		if ("app".equals(scheme)) {
			String host = uri.getHost();
			switch (host) {
				case "appTop":
					showHomePage();
					break;
				case "packTicketHistory": {
					showHomePage();
					Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
					intent.putExtra("url", ApiEndpoints.getPackTicketHistoryWebUrl());
					intent.putExtra("title", R.string.strExchangeableHistoryTitle);
					startActivity(intent);
					break;
				}
				case "packTicketTop": {
					showHomePage();
					Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
					intent.putExtra("url", ApiEndpoints.getPackTicketIndexWebUrl());
					intent.putExtra("title", R.string.strExchangeableTopTitle);
					startActivity(intent);
					break;
				}
				case "webviewClose":
					handleWebViewClose(params);
					finish();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * A null serial shows the general error dialog. Otherwise it fetches both ticket lists and
	 * looks for a ticket whose serial is in both, so it must also be on the card. If one is found,
	 * the guide screen opens with request code 9, which sets ticketGetResult on return, and an
	 * analytics event chosen by host is sent. Missing lists or no match end silently.
	 */
	public final void getSamplingTicket(String ticketSerial, String campaignId, String ticketCount, String host) {
		Logger2.debug("ticketSerial=" + ticketSerial);
		if (ticketSerial == null) {
			showVmGeneralErrorDialogFragment();
			return;
		}
		VendingMachineController.getInstance().fetchDTickets((digitalTickets, cokeOnTickets) -> {
			if (digitalTickets == null || cokeOnTickets == null) {
				return;
			}
			List<CCDTicket> ccdTicketList = digitalTickets.getTickets();
			ArrayList<TicketInfo> cokeOnTicketList = cokeOnTickets.getTickets();
			if (ccdTicketList == null || CollectionUtils.isEmpty(cokeOnTicketList)) {
				return;
			}

			// シリアルが一致するチケットを探す（カードにあるチケットのみ）
			TicketInfo matchTicket = null;
			for (TicketInfo dTicket : cokeOnTicketList) {
				for (CCDTicket ccdTicket : ccdTicketList) {
					// The last matching pair in the loops wins. Example: ticketSerial "123"
					// matches only when a card ticket's serial prints as "123" and the list
					// ticket's serial field equals "123".
					if (String.valueOf(ccdTicket.getTicketSerial()).equals(ticketSerial) && ticketSerial.equals(dTicket.serial)) {
						matchTicket = dTicket;
					}
				}
			}

			if (matchTicket == null) {
				return;
			}

			SamplingDrinkTicketVO ticketVO = new SamplingDrinkTicketVO(matchTicket.serial, matchTicket.ticketImage,
					matchTicket.expirationDatetime, matchTicket.expirationDateColorCode, campaignId, ticketCount);

			Intent intent = new Intent(getApplicationContext(), SamplingDrinkTicketGetGuideActivity.class);
			intent.putExtra("samplingDrinkTicketVO", ticketVO);
			startActivityForResult(intent, 9);

			Logger2.verbose("Adjust: サンプリングチケット獲得");

			if ("getCouponCodeTicket".equals(host)) {
				VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventCompleteCouponCode());
			} else {
				VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventGetSamplingTicket());
			}
		}, null);
	}

	/**
	 * The serial code may be null and is passed straight to ApiEndpoints.getSerialChargeUrl to
	 * build the charge page URL.
	 */
	public final void showSerialCodeCharge(@Nullable String serialCode) {
		Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
		intent.putExtra("url", ApiEndpoints.getSerialChargeUrl(serialCode));
		intent.putExtra("title", R.string.walletTopTitle);
		startActivity(intent);
	}

	/**
	 * Keeps the dialog in atmChargeDialog so that dismissAtmDialog can close it once the charge
	 * completes; its own buttons only dismiss it.
	 */
	public final void showAtmCharge() {
		atmChargeDialog = VmSevenBankATMChargeDialogFragment.newInstance();
		atmChargeDialog.setResultListener((dialog, which) -> dialog.dismiss());
		atmChargeDialog.show(getFragmentManager(), "VmSevenBankATMChargeDialogFragment");
	}

	public final void dismissAtmDialog() {
		BaseDialogFragment3 dialog = atmChargeDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Any button press checks the network again. Still offline shows a fresh dialog, and back
	 * online reloads the WebView, so the dialog keeps returning until the connection is restored.
	 */
	public final void showCommunicationError() {
		BaseDialogFragment3 dialog = CommunicationErrorDialog.newInstance();
		dialog.setResultListener((clicked, which) -> {
			if (!AppUtils.isNetworkConnected()) {
				showCommunicationError();
			} else {
				webView.reload();
			}
		});
		dialog.show(getFragmentManager(), "VmCommunicationErrorDialogFragment");
	}

	public final void startHowToUseTicketTutorial() {
		startActivity(new Intent(this, HowToUseTicketTutorial2Activity.class));
	}

	/**
	 * Prepares the after-login target and opens the login screen. The analytics label is "news_"
	 * plus the news title from the intent or app state, which becomes "news_null" when neither has
	 * one. With a redirectUrl, that URL is the target with screen name redirectUrlWebView. Without
	 * one, the current page URL is the target, and the screen name is newsDetails,
	 * challengeWebView or normalWebView depending on which extras the intent carries.
	 */
	public void redirectToLogin(@Nullable String redirectUrl) {
		String newsTitle = getIntent().getStringExtra("newsTitle");
		if(newsTitle==null){
			newsTitle = VmApp.getInstance().getNewsTitle();
		}

		Logger2.debug("GAイベント計測（特定キャンペーン空のログイン[news_[ニュースタイトル]]）：newsTitle=" + newsTitle);
		VmApp.getInstance().setGaLoginEventLabel("news_" + newsTitle);

		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		String encryptedChallengeId = getIntent().getStringExtra("encryptedChallengeId");

		// ログイン後の遷移先を設定する
		AfterLoginInfo challenge = new AfterLoginInfo();
		Logger2.info("リダイレクトURL=" + redirectUrl);

		if (!TextUtils.isEmpty(redirectUrl)) {
			challenge.setUrl(redirectUrl);
			challenge.setScreenName("redirectUrlWebView");
		} else {
			challenge.setEncryptedChallengeId(encryptedChallengeId);
			challenge.setUrl(webView.getUrl());
			if (!TextUtils.isEmpty(getIntent().getStringExtra("newsId"))) {
				challenge.setScreenName("newsDetails");
			} else if (!TextUtils.isEmpty(encryptedChallengeId)) {
				challenge.setScreenName("challengeWebView");
			} else {
				challenge.setScreenName("normalWebView");
			}
		}
		challenge.applyTo(intent);
		intent.putExtra("screenName", challenge.getScreenName());
		startActivity(intent);
	}

	/**
	 * Checks run in order and the first match wins: pay top, pay help, delete, registration,
	 * modify. URLs matching none of them get payTopTitle.
	 */
	public int getPayTitleResId(String url) {
		if (isPayTopUrl(url)) {
			return R.string.payTopWebViewTitle;
		}
		if (isPayHelpUrl(url)) {
			return R.string.payHelpWebViewTitle;
		}
		if (url.startsWith(ApiEndpoints.getPayDeleteUrl())) {
			return R.string.payCardDeleteTitle;
		}
		if (url.startsWith(ApiEndpoints.getPaymentRegistUrl())) {
			return R.string.payCardRegisterTitle;
		}
		if (url.startsWith(ApiEndpoints.getPaymentModifyUrl())) {
			return R.string.payCardModifyTitle;
		}
		return R.string.payTopTitle;
	}

	/**
	 * True when the URL starts with any of the four pass page bases; null is logged and gives
	 * false.
	 */
	public boolean isPassTopUrl(String url) {
		if (url == null) {
			Logger2.error("isPassTopUrlの引数がnull");
			return false;
		}
		return url.startsWith(ApiEndpoints.getPassIndexWebUrl()) || url.startsWith(ApiEndpoints.passPlanUrl())
				|| url.startsWith(ApiEndpoints.passCardUrl()) || url.startsWith(ApiEndpoints.passEntryUrl());
	}

	public boolean isPayHelpUrl(String url) {
		if (url == null) {
			Logger2.error("isPayHelpUrlの引数がnull");
			return false;
		}
		return url.startsWith(ApiEndpoints.getPayHelpWebUrl());
	}

	public boolean isPayTopUrl(String url) {
		if (url == null) {
			Logger2.error("isPayTopUrlの引数がnull");
			return false;
		}
		return url.startsWith(ApiEndpoints.getWebPaymentTopUrl()) || url.startsWith(ApiEndpoints.getPayTopLWebUrl());
	}

	/**
	 * buildRequestHeaders uses this to decide whether the access token header is attached. It
	 * matches delete, registration, modify, delete confirmation and payment method confirmation
	 * pages.
	 */
	public boolean isPayUpdateUrl(String url) {
		if (url == null) {
			Logger2.error("isPayUpdateUrlの引数がnull");
			return false;
		}
		return url.startsWith(ApiEndpoints.getPayDeleteUrl()) || url.startsWith(ApiEndpoints.getPaymentRegistUrl())
				|| url.startsWith(ApiEndpoints.getPaymentModifyUrl()) || url.startsWith(ApiEndpoints.getPaymentDeleteConfirmWebUrl())
				|| url.startsWith(ApiEndpoints.getPaymentMethodsConfirmWebUrl());
	}

	/**
	 * Matches the IC card top, registration and modification URLs. Null or empty input gives false
	 * without the error log the other predicates write.
	 */
	public boolean isPassUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		return url.startsWith(ApiEndpoints.getIcTopWebUrl()) || url.startsWith(ApiEndpoints.getIcRegistUrl())
				|| url.startsWith(ApiEndpoints.getIcModifyUrl());
	}

	/**
	 * True only for the exact extra value "1"; a missing extra gives false.
	 */
	public boolean isWalkCampaign() {
		return getIntent().getStringExtra("walkCampaign") != null
				&& getIntent().getStringExtra("walkCampaign").equals("1");
	}

	/**
	 * Called from page script on a WebView background thread. With the app security setting on, it
	 * starts AuthActivity, and the result reaches the page through deviceAuthLauncher. With the
	 * setting off, the page is told "0" right away on the UI thread.
	 */
	@JavascriptInterface
	public void execDeviceAuth() {
		Logger2.debug("execDeviceAuth: ");
		if (VmApp.getInstance().isAppSecuritySetting()) {
			Intent intent = new Intent(this, AuthActivity.class);
			deviceAuthLauncher.launch(intent);
		} else {
			runOnUiThread(() -> {
				if (webView != null) {
					webView.loadUrl(String.format("javascript:setDeviceAuthResult(\"%s\")", "0"));
					Logger2.debug("onAuthenticationSucceeded: javascript setDeviceAuthResult off called");
				}
			});
		}
	}

	/**
	 * Passes the page's pattern string unchanged to VibrateUtil.vibrateByPattern.
	 */
	@JavascriptInterface
	public void execHaptics(String hapticsPattern) {
		Logger2.debug("execHaptics: hapticsPattern=" + hapticsPattern);
		VibrateUtil.vibrateByPattern(this, hapticsPattern);
	}

	/**
	 * Reads the stored mode on the calling thread and posts it to the page on the UI thread,
	 * skipping the call if the WebView has been destroyed in the meantime.
	 */
	@JavascriptInterface
	public void requestFastModeStatus() {
		String status = VmApp.getInstance().getFastMode();
		Logger2.debug("requestFastModeStatus: status=" + status);
		runOnUiThread(() -> {
			if (webView != null) {
				webView.loadUrl(String.format("javascript:setFastModeStatus(\"%s\")", status));
				Logger2.debug("requestFastModeStatus: javascript setFastModeStatus on called");
			}
		});
	}

	/**
	 * Parses json with Gson as a flat string-to-string map and logs it as a custom analytics event
	 * named eventName. Example: {"item":"a"} gives one entry, item=a, while nested objects do not
	 * fit this map type and fail to parse.
	 */
	@JavascriptInterface
	public void setFirebaseEvent(String eventName, String json) {
		Type type = new TypeToken<Map<String, String>>() {}.getType();
		AnalyticsTracker.logCustomEvent(this, eventName, (Map<String, String>) new Gson().fromJson(json, type));
	}

	/**
	 * Replaces the header title with text from the page, keeping the back button and no right
	 * button.
	 */
	@JavascriptInterface
	public void setHeaderTitle(String title) {
		Logger2.debug("setHeaderTitle: title=" + title);
		setupHeaderMenu(VmHeaderLayout.LeftButton.BACK, title, VmHeaderLayout.RightButton.NONE);
	}

	/**
	 * Only "0" disables reloads on return from the background; any other value, including null,
	 * enables them again.
	 */
	@JavascriptInterface
	public void setReloadControl(String isReload) {
		Logger2.debug("setReloadControl: isReload=" + isReload);
		reloadDisabled = "0".equals(isReload);
	}

	/**
	 * Stores the scheme, or clears it when the page passes null or an empty value, which turns off
	 * return handling in onKeyDown and finishAndBack.
	 */
	@JavascriptInterface
	public void setReturnURLScheme(String urlScheme) {
		Logger2.debug("setReturnURLScheme: urlScheme=" + urlScheme);
		returnUrlScheme = urlScheme;
	}

	/**
	 * Window attributes can only be changed on the UI thread, so the call is posted there.
	 */
	@JavascriptInterface
	public void setScreenBrightness(double brightness) {
		runOnUiThread(() -> setScreenBrightnessOnUi(brightness));
	}

	@JavascriptInterface
	public void setScreenView(String screenName) {
		VmApp.getInstance().attachDataStore(this, screenName);
	}

	/**
	 * Clears the stored key first so that the fetched key replaces it; the new value reaches the
	 * page through setCampaignKey.
	 */
	@JavascriptInterface
	public void updateCampaignKey() {
		clearCampaignCode();
		loadCampaignKey();
	}

	/**
	 * Stores the new status, then sends back what was stored, so the page sees the value the app
	 * actually kept.
	 */
	@JavascriptInterface
	public void updateFastModeStatus(String status) {
		Logger2.debug("updateFastModeStatus: status=" + status);
		VmApp.getInstance().setFastMode(status);
		runOnUiThread(() -> {
			if (webView != null) {
				webView.loadUrl(String.format("javascript:setFastModeStatus(\"%s\")", VmApp.getInstance().getFastMode()));
				Logger2.debug("updateFastModeStatus: javascript setFastModeStatus on called");
			}
		});
	}

	/**
	 * Fetches the charge settings again. On success it stores the raw JSON and copies the charge
	 * type into the shared controller. Errors record code 999 and partial maintenance records 503
	 * on VendingConnectedActivity, while full maintenance goes to the inherited handling.
	 */
	@JavascriptInterface
	public void updateVmChargeStatus() {
		Logger2.debug("JS関数：updateVmChargeStatus、ユーザーの自販機チャージのステータスが変更されたことを通知する");
		VendingMachineController controller = VendingMachineController.getInstance();
		new VmChargeSettingsApi().fetchVmChargeSettings(null, new BaseActivityTask(this, this) {
			@Override
			public void onResponse(int responseCode, ApiResponse response) {
				VmApp.getInstance().setChargeSettingsJson(response.getBody());
				VmChargeSettings settings = new Gson().fromJson(response.getBody(), VmChargeSettings.class);
				controller.vmChargeType = settings.getVMChargeType();
			}

			@Override
			public void onError(int responseCode, HttpAsyncTask errorResponse) {
				VendingConnectedActivity.updateErrorCode(999);
			}

			@Override
			public void onMaintenance(MaintenanceType maintenanceType) {
				if (MaintenanceType.ALL == maintenanceType) {
					super.onMaintenance(maintenanceType);
					return;
				}
				VendingConnectedActivity.updateErrorCode(503);
			}
		});
	}

	/**
	 * Clears the wallet cache so that getWalletInfo asks the server, then stores the reported
	 * walletUserStatus, where a missing or non-numeric value counts as 0. If the status is not 3,
	 * a single retry runs after 3 seconds. Example: a first answer of "1" stores 1 and schedules
	 * the retry, and a retry answer of "3" stores 3.
	 */
	@JavascriptInterface
	public void updateWalletUserStatus() {
		Logger2.debug("JS関数：updateWalletUserStatus、Webview側の制御でユーザーのWallet会員情報が仮登録→本登録に変更されたことを通知する");
		WalletInfoCache.Companion companion = WalletInfoCache.Companion;
		companion.getInstance().clearWalletCache();
		companion.getInstance().getWalletInfo(new BaseActivityTask(this, this) {
			@Override
			public void onResponse(int responseCode, ApiResponse response) {
				Logger2.debug("getUserInfoAPI成功　response=" + response);
				String status = response.getMap().get("walletUserStatus");
				int walletUserStatus = 0;
				if (status != null) {
					try {
						walletUserStatus = Integer.parseInt(status);
					} catch (Exception e) {
						Logger2.debug("getUserInfoAPIレスポンスのPerse処理に失敗");
					}
				}
				VmApp.getInstance().setWalletStatus(walletUserStatus);
				// 本登録になっていなければ一度だけ再取得する
				if (walletUserStatus != 3 && !walletStatusRetrying.getAndSet(true)) {
					new Thread(() -> retryAfterDelay()).start();
				}
			}

			// Runs on its own thread, so the 3000 ms wait does not block the UI thread. It then
			// calls updateWalletUserStatus again, which clears the cache and refetches.
			public final void retryAfterDelay() {
				try {
					Thread.sleep(3000L);
					WebViewActivity.this.updateWalletUserStatus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int responseCode, HttpAsyncTask errorResponse) {
				Logger2.debug("getUserInfoAPI通信中にエラーが発生しました　statusCode=" + responseCode);
				// 400 and 500 get dedicated account dialogs, with the 500 one passing 0 for the
				// link text. Other codes use the inherited error handling.
				if (responseCode == 400) {
					WebViewActivity.this.showAccountErrorDialog(R.string.strAccountErrorDialogTitle,
							R.string.strAccountErrorDialogMessage, R.string.strAccountErrorDialogLink);
				} else if (responseCode == 500) {
					WebViewActivity.this.showAccountErrorDialog(R.string.strAccountConnectErrorDialogTitle,
							R.string.strAccountConnectErrorDialogMessage, 0);
				} else {
					super.onError(responseCode, errorResponse);
				}
			}

			// Only MaintenanceType.ALL is passed to the inherited handling; other maintenance
			// types are only logged.
			@Override
			public void onMaintenance(MaintenanceType maintenanceType) {
				Logger2.debug("getUserInfoAPIのレスポンスがメンテナンスでした。　maintenanceType=" + maintenanceType);
				if (MaintenanceType.ALL == maintenanceType) {
					super.onMaintenance(maintenanceType);
				}
			}
		});
	}

	/**
	 * Checks a code whose last character is a check character computed from its first nine, then
	 * reports the result and lock state to the page through setValidateCheckdigitResult. An
	 * expired request window resets the failure count first. Success resets the count to 0, and
	 * failure adds 1 and stores today's string. The page gets result "1" only when the count is 0,
	 * and lock "1" once the count reaches 30.
	 */
	@JavascriptInterface
	public void validateCheckdigit(String code) {
		Logger2.info("validateCheckdigit: code=" + code);
		if (VmApp.getInstance().isCapCodeRequestExpired()) {
			VmApp.getInstance().setCapCodeFailure(0, "");
		}
		// 先頭9文字の文字インデックスの合計から検査文字を求める
		String body = code.length() >= 9 ? code.substring(0, 9) : code;
		boolean invalid = false;
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			// Each character's value is its position in the 33-entry list. A character not in the
			// list stops the loop and marks the code as failing.
			int index = checkdigitChars.indexOf(body.substring(i, i + 1));
			if (index == -1) {
				invalid = true;
				break;
			}
			sum += index;
		}
		// Example: for body "ddddddddd", nine characters of value 1 sum to 9, so the check
		// character is index 9 "t" and "dddddddddt" passes. Nine "9" characters sum to 9 × 32 =
		// 288, and 288 % 33 = 24, giving index 24 "U".
		String checkChar = checkdigitChars.get(sum % 33);
		if (!invalid && code.equals(body + checkChar)) {
			VmApp.getInstance().setCapCodeFailure(0, "");
		} else {
			int errorCount = VmApp.getInstance().getCapCodeFailNum() + 1;
			VmApp.getInstance().setCapCodeFailure(errorCount, AppUtils.todayString());
		}
		int errorCount = VmApp.getInstance().getCapCodeFailNum();
		String lockStatus = "0";
		String result;
		if (errorCount == 0) {
			result = "1";
		} else {
			result = "0";
		}
		// 30回以上失敗したらロックする
		if (errorCount >= 30) {
			lockStatus = "1";
		}
		if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(lockStatus)) {
			final String validateResult = result;
			final String lock = lockStatus;
			runOnUiThread(() -> {
				if (webView != null) {
					webView.loadUrl(String.format("javascript:setValidateCheckdigitResult(\"%s\",\"%s\")", validateResult, lock));
					Logger2.debug("javascript setValidateCheckdigitResult called:" + validateResult + "," + lock);
					// After the page has been told it is locked, the count goes back to 0, so the
					// next attempt starts a fresh run toward 30.
					if (lock.equals("1")) {
						VmApp.getInstance().setCapCodeFailure(0, "");
					}
				}
			});
		}
	}
}
