/*
 * Holds the app's process-wide state as its Application subclass. onCreate sets the singleton,
 * opens the private_config SharedPreferences, and configures the local database, analytics, the
 * Adjust tracker, activity tracking and the Puree log pipeline; most other methods dereference
 * prefs, so they must run after it. State lives in three places: static fields shared by every
 * caller, instance fields that last only as long as the process, and keys in private_config that
 * survive restarts. Secret values go through getSecureValue and saveSecureValue, which encrypt
 * under the names in pendingCryptoKeys and carry over values still stored under the older names in
 * cryptoKeys. Server endpoints resolve through getServerUrl, so an override stored under a
 * ServerUrlKey replaces the built-in default.
 */
package jp.co.galrevik.vmapp.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.health.connect.client.HealthConnectClient;

import com.adjust.sdk.LogLevel;
import com.zaltador.cokeon.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executors;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.api.model.charge.VmChargeSettings;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeAPIErrorReason;
import jp.co.galrevik.vmapp.api.model.pass.PassAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.pay.PayAuthorizeVO;
import jp.co.galrevik.vmapp.api.model.purchase.TracingPurchaseLogInfo;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ActivityStack;
import unnamed.OptionalUpdateDialog;
import unnamed.AfterLoginInfo;
import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AppDataMigration;
import unnamed.AppUtils;
import unnamed.BaseDialogFragment3;
import unnamed.BridgeOutPureApi;
import unnamed.DataMigration;
import unnamed.DatabaseConfig;
import unnamed.ForceUpdateDialog;
import unnamed.GenderMapper;
import unnamed.HealthConnectChecker;
import unnamed.HealthConnectDataSource;
import unnamed.HealthConnectManager;
import com.google.gson.Gson;
import unnamed.LocalDataSource;
import unnamed.LocalDatabase;
import unnamed.Logger2;
import unnamed.NewsReadTracker;
import unnamed.ProductInfo;
import unnamed.PurchaseLogSerializer;
import unnamed.Puree;
import unnamed.PureeConfiguration;
import unnamed.RecordController;
import unnamed.StampOtherCompanyErrorDialogFragment;
import unnamed.TicketInfo;
import unnamed.UserPropertyKey;

/**
 * アプリのグローバルな状態を管理するクラス。
 */
public class VmApp extends Application {
    /**
     * The database file name and schema version go into the DatabaseConfig built in onCreate.
     * Changing the schema version without matching handling in realmSettings breaks opening an
     * existing file.
     */
    private static final String IN_APP_DATA_STORE_FILENAME = "default.realm";
    private static final long IN_APP_DATA_STORE_SCHEMA_VERSION = 2;

    /**
     * 1日のミリ秒数
     */
    private static final long ONE_DAY = 1000L * 60 * 60 * 24;

    /**
     * The integer status lives under this key, next to the GOOGLE_ADID string. clearAdid removes
     * both together, and getAdidStatus reads 0 once they are gone.
     */
    private static final String ADID_STATUS = "ADID_STATUS";

    /**
     * This preference is written only by setPreviousPurchaseCash, and only while the stored
     * authorize status is AUTHORIZE_OK. isCashPurchaseMaintenance reads it back.
     */
    private static final String USER_DEFAULTS_IS_PREVIOUS_PURCHASE_CASH = "userDefaultsIsPreviousPurchaseCash";

    /**
     * The value is a string set of must-buy ids. addMustBuyHidden grows it, isMustBuyHidden tests
     * it, and clearMustBuyHidden drops the whole key.
     */
    private static final String MUST_BUY_HIDDEN = "mustBuyHidden";

    /**
     * These four keys hold the last payment authorization. saveAuthorizeResult and the saveX
     * methods write them, and the matching getters read them, falling back to an NG or UNKNOWN
     * default.
     */
    private static final String AUTHORIZE_STATUS_CODE = "authorize_status_code";
    private static final String AUTHORIZE_REASON_CODE = "authorize_reason_code";
    private static final String AUTHORIZE_CARD_TYPE_CODE = "authorize_card_type_code";
    private static final String AUTHORIZE_CARD_TYPE_IMAGE = "authorize_card_type_image";

    /**
     * These two statics hand data from one screen to the next within the process. takePendingBytes
     * empties the byte slot as it reads it, while pendingText stays until it is overwritten.
     */
    public static String pendingText;
    public static byte[] pendingImageBytes;

    /**
     * シングルトンパターンの定義
     */
    @SuppressLint("StaticFieldLeak")
    public static VmApp instance;

    /**
     * These static counters and flags are not persisted. They start at zero or false in each new
     * process, and the instance setters below write these statics rather than instance fields.
     */
    public static int sessionFlag;
    public static int pendingCount;
    public static boolean firstBoot;

    /**
     * アプリ内の画面レベルの監視をするためのインスタンス
     */
    public static ActivityStack activityTracker = new ActivityStack();

    /**
     * These boxed flags are static and process-only, so every caller sees the same value. They
     * reset to false only when a new process starts.
     */
    public static Boolean authorizedFlag = false;
    public static Boolean walletLinked = false;
    public static Boolean badgeSeen = false;
    public static Boolean purchaseDone = false;
    public static Boolean cardRegistered = false;
    public static ConnectedTabItemView.TabMode tabItemListener = null;
    public static boolean offlineMode = false;
    public static boolean transactionActive = false;
    public static boolean notificationsPaused = false;
    public static boolean reviewSkipped = false;
    public static boolean reachBadgeShown = false;

    //HealthConnectClient
    public static HealthConnectClient healthConnectClient = null;

    /**
     * Instance fields here hold per-process session data. clearPurchaseState and clearSessionState
     * reset overlapping subsets of them; neither touches purchaseTransactionId, which resetLists
     * clears.
     */
    public boolean ticketReady;
    public boolean deviceChangeUploadSuccess;
    public boolean purchasingActive;
    public long lastLocationTime;
    public String userEmail;
    public String lastPaymentId;
    public String purchaseCode;
    public String statusMessage;
    /**
     * The pass-authorization result and its error reason are held only in memory through their
     * setters. Nothing persists them.
     */
    public PassAuthorizeAPIErrorReason passAuthorizeErrorReason;
    public PassAuthorizeVO passAuthorize;
    public OptionalUpdateDialog adjustHelper;
    public ForceUpdateDialog pendingDialog;
    public String ccpId;
    public StampOtherCompanyErrorDialogFragment clientState;
    public String cardNumber;
    /**
     * This client is created lazily by initLineClient. logoutLine does nothing while it is still
     * null.
     */
    public LineApiClient lineClient;
    public boolean paymentPending;
    /**
     * The HealthConnectManager is built in onCreate from a LocalDataSource and a
     * HealthConnectDataSource, and getApiClient returns it.
     */
    public HealthConnectManager apiClient;
    public String couponCode;
    /**
     * Opened in onCreate on the private_config file in MODE_PRIVATE. Every getter and setter
     * backed by a preference fails with a NullPointerException if it is called before that.
     */
    public SharedPreferences prefs;
    public String purchaseTransactionId;
    /**
     * The cache is created in onCreate; getImageCache and putImageCache forward to it with a
     * category and a key.
     */
    public ImageCache imageCache;
    /**
     * Set by setTicketMap and dropped to null by clearVendingMachine, so callers must handle null
     * after a disconnect.
     */
    public Map<Long, CCDTicket> ticketMap;
    /** 画面キャプチャの要求結果の渡し先と録画するビュー。キャプチャを要求する画面が設定し、RecordScreenService が読む */
    public RecordController recordController;
    /**
     * recordView is the view that recordController's capture applies to, and it is read back
     * through getRecordView.
     */
    public View recordView;

    // 暗号化KEY名
    public final Map<String, Pair<String, String>> pendingCryptoKeys = new HashMap<String, Pair<String, String>>() {{
        // Each entry maps a logical name to a pair: the preference key, then the second argument
        // passed to AppUtils.encrypt256 or AppUtils.decrypt256. getSecureValue and saveSecureValue
        // consult this map first. "maId" exists only here, so it never has a legacy form to
        // migrate.
        put("ccpId", new Pair<>("newCcpId", "newCryptoCcpId"));
        put("accessToken", new Pair<>("newAccessToken", "newCryptoAccessToken"));
        put("refreshToken", new Pair<>("newRefreshToken", "newCryptoRefreshToken"));
        put("registrationId", new Pair<>("newRegistrationId", "newCryptoRegistrationId"));
        put("hardwareNo", new Pair<>("newHardwareNo", "newCryptoHardwareNo"));
        put("trackerToken", new Pair<>("newTrackerToken", "newCryptoTrackerToken"));
        put("maId", new Pair<>("newMaId", "newCryptoMaId"));
    }};

    // 旧暗号化KEY名
    public final Map<String, Pair<String, String>> cryptoKeys = new HashMap<String, Pair<String, String>>() {{
        // Legacy pairs are read only by getSecureValue through AppUtils.decryptWithFallbackKeys, and nothing
        // in this class writes under these names. A value found here is copied to the matching
        // pair in pendingCryptoKeys.
        put("ccpId", new Pair<>("ccpId", "cryptoCcpId"));
        put("accessToken", new Pair<>("accessToken", "cryptoAccessToken"));
        put("refreshToken", new Pair<>("refreshToken", "cryptoRefreshToken"));
        put("registrationId", new Pair<>("registrationId", "cryptoRegistrationId"));
        put("hardwareNo", new Pair<>("hardwareNo", "cryptoHardwareNo"));
        put("trackerToken", new Pair<>("trackerToken", "cryptoTrackerToken"));
    }};

    /**
     * Receives the secure-data and screen calls forwarded by addSecureValue, storeSecureData,
     * updateSecureData, loadSecureData, deleteSecureData, clearSecureValue, putSecureValue,
     * attachDataStore and detachDataStore.
     */
    public final GenderMapper dataStore = new GenderMapper();

    /**
     * Adjustのトラッキングイベント
     */
    public final AnalyticsManager adjustTracker = new AnalyticsManager();

    /**
     * 表示待ちダイアログの待機列
     */
    public final Queue<BaseDialogFragment3> pendingDisplayQueue = new ArrayDeque<>();

    /**
     * splashRunning is in memory only, unlike the persisted splashStartFlg behind isSplashStarted
     * and setSplashStartFlag.
     */
    public boolean splashRunning = false;
    public String debugPath = "";
    public String debugDestination = "";
    /**
     * This object is final and mutated in place by setAfterLoginInfo. isLoginFlowActive treats a
     * non-empty screen name in it as an unfinished login.
     */
    public final AfterLoginInfo afterLoginInfo = new AfterLoginInfo();
    public boolean maintenance = false;
    /**
     * Each news list starts empty, and its setter swaps in an empty list for null, so getters
     * never return null. A list passed to a setter is stored by reference, not copied.
     */
    public List<ProductInfo> importantNewsList = new ArrayList<>();
    public List<ProductInfo> lightNewsList = new ArrayList<>();
    /**
     * 自販機からのお知らせ一覧
     */
    public List<ProductInfo> newsPending = new ArrayList<>();
    /**
     * 非表示のお知らせ一覧
     */
    public List<ProductInfo> newsHidden = new ArrayList<>();
    /**
     * 位置情報をリクエストしたか否か。
     */
    public boolean locationRequested = false;
    /**
     * ccpTag is in memory only and is separate from the ccpTag argument of setAfterLoginInfo,
     * which goes to afterLoginInfo instead.
     */
    public String ccpTag = "";
    /**
     * Set through setCurrentActivity or attachActivity. getCurrentBaseActivity instead asks
     * activityTracker, and the two can disagree.
     */
    public BaseActivity currentActivity = null;

    //Realm設定クラス
    public final DataMigration realmSettings = new AppDataMigration();

    /**
     * GPSによる位置情報更新リスナー
     */
    public final LocationUpdateListener gpsListener = new LocationUpdateListener();
    /**
     * ネットワークによる位置情報更新リスナー
     */
    public final LocationUpdateListener networkListener = new LocationUpdateListener();

    public boolean initDone = false;

    /**
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from Android 12 (S), so
     * earlier versions report true. From S onward both must be granted.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only approximate location is checked here; hasLocationPermission(Context) also requires fine
     * location.
     */
    public static boolean hasCoarseLocationPermission(Context context) {
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return coarse == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNetworkStatePermission(Context context) {
        int networkState = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        return networkState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the top activity from activityTracker, not the currentActivity field. Returns null
     * when no activity is tracked or the top one is not a BaseActivity.
     */
    @Nullable
    public static BaseActivity getCurrentBaseActivity() {
        Activity activity = activityTracker.getCurrentActivity();
        if (activity != null && activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            return baseActivity;
        } else {
            return null;
        }
    }

    /**
     * Foreground state comes entirely from the lifecycle callbacks that activityTracker receives
     * after onCreate registers it.
     */
    public static boolean isActivityVisible() {
        return activityTracker.isForeground();
    }

    /**
     * This static check needs both fine and coarse location on every API level. The instance
     * hasLocationPermission() accepts coarse alone from Android 12.
     */
    public static boolean hasLocationPermission(Context context) {
        int fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return fine == PackageManager.PERMISSION_GRANTED
                && coarse == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
     * versions report granted.
     */
    @SuppressLint("InlinedApi")
    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("InlinedApi")
    public static boolean hasRecordAudioPermission(Context context) {
        int record = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        return record == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the configuration that onCreate hands to Puree.initialize. Logs go through
     * PurchaseLogSerializer and run on a ten-thread scheduled pool, and TracingPurchaseLogInfo
     * logs pass through a BridgeOutPureApi filter. Each call creates a new pool.
     */
    public static PureeConfiguration createApiClient(Context context) {
        PureeConfiguration configuration = new PureeConfiguration.Builder(context)
                .setSerializer(new PurchaseLogSerializer())
                .setExecutor(Executors.newScheduledThreadPool(10))
                .addFilter(TracingPurchaseLogInfo.class, new BridgeOutPureApi())
                .build();
        configuration.printMapping();

        return configuration;
    }

    /**
     * この種類のclass型のinstanceを返す
     *
     * @return VmApp
     */
    public static VmApp getInstance() {
        // Null until onCreate assigns it. getAppContext and every static path that goes through
        // the singleton depend on onCreate having run.
        return instance;
    }

    /**
     * Appends each ticketsId followed by "#", so ids 5 and 7 give "5#7#" with a trailing
     * separator, and an empty list gives "".
     */
    public static String joinIds(List<TicketInfo> tickets) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tickets.size(); i++) {
            builder.append(tickets.get(i).ticketsId);
            builder.append("#");
        }
        return builder.toString();
    }

    public static Context getAppContext() {
        return VmApp.getInstance().getApplicationContext();
    }

    /**
     * The stored value is a JSON array of strings written by saveBingoNoticeIds. A missing key
     * gives an empty list. A malformed value prints the stack trace and returns whatever entries
     * were added before the failure.
     */
    public List<String> getBingoNoticeIdList() {
        String bingoNoticeIdsValue = prefs.getString("bingoNoticeIdAlreadyList", null);
        List<String> ids = new ArrayList<>();
        if (bingoNoticeIdsValue != null) {
            try {
                JSONArray jsonArray = new JSONArray(bingoNoticeIdsValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    public String getPurchaseCode() {
        return purchaseCode;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, and that is the path
     * that yields false.
     */
    public boolean isAppInstalled(String appId) {
        boolean installed = false;
        try {
            if (getPackageManager().getApplicationInfo(appId, PackageManager.GET_META_DATA) != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.debug("指定appIdのアプリケーションは取得できませんでした。appId=" + appId);
        }
        return installed;
    }

    /**
     * The value is forwarded to dataStore; nothing is written to prefs here.
     */
    public void addSecureValue(String value) {
        dataStore.addSecureValue(value);
    }

    /**
     * オフラインモードを設定する。
     */
    public void setOfflineMode(boolean offlineStatus) {
        offlineMode = offlineStatus;
    }

    /**
     * 画像を Base64 文字列として保存する。null の場合は値を消去する。
     */
    public void putBitmap(Bitmap bitmap, String key) {
        // A null bitmap stores null, which SharedPreferences treats as removing the key, so
        // getBitmap then returns null.
        SharedPreferences.Editor edit = prefs.edit();
        if (bitmap == null) {
            edit.putString(key, null);
            edit.apply();
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. The image round-trips
        // through getBitmap without loss.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT adds line breaks; getBitmap decodes with the same flag, so the two must
        // stay in step.
        String encoded = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        edit.putString(key, encoded);
        edit.apply();
    }

    public String getBirthdayCcp() {
        return prefs.getString("birthdayCcp", null);
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isDeviceChangeUploadSuccess() {
        return deviceChangeUploadSuccess;
    }

    public void storeSecureData(@NonNull String value, @Nullable String key, @Nullable String description) {
        dataStore.storeSecureData(value, key, description);
    }

    /**
     * メンテナンス中状態を設定する。
     *
     * @param maintenance true：メンテナンス中
     *                    false：非メンテナンス中
     */
    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /**
     * Paired with setPurchaseErrorDetailCode. clearPurchaseErrorCodes removes both keys together.
     */
    public void setPurchaseErrorCode(String purchaseSubErrorCode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("purchaseErrorCode", purchaseSubErrorCode);
        edit.apply();
    }

    /**
     * CapCodeのエラー回数
     */
    public int getCapCodeFailNum() {
        // Returns 0 when no failure has been recorded; setCapCodeFailure writes this count
        // together with its date.
        return prefs.getInt("cap_code_fail_num", 0);
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void updateSecureData(@NonNull String value, @Nullable String key, @Nullable String description) {
        dataStore.updateSecureData(value, key, description);
    }

    public void setFirstBoot(boolean firstBoot) {
        VmApp.firstBoot = firstBoot;
    }

    public void setPurchaseErrorDetailCode(String detailErrorCode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("purchaseErrorDetailCode", detailErrorCode);
        edit.apply();
    }

    @Nullable
    public PayAuthorizeVO.AuthorizeReason getAuthorizeReason() {
        // An unset key falls back to AUTHORIZE_NG_UNKNOWN's value. A stored code that valueOf
        // rejects with IllegalArgumentException also maps to AUTHORIZE_NG_UNKNOWN, so the method
        // never returns null in practice.
        int reasonCode = prefs.getInt(AUTHORIZE_REASON_CODE, PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNKNOWN.getAuthorizeReasonValue());
        try {
            return PayAuthorizeVO.AuthorizeReason.valueOf(reasonCode);
        } catch (IllegalArgumentException e) {
            return PayAuthorizeVO.AuthorizeReason.AUTHORIZE_NG_UNKNOWN;
        }
    }

    public String getNewsTitle() {
        return prefs.getString("newsTitle", null);
    }

    public boolean isReviewSkipped() {
        return reviewSkipped;
    }

    public void attachDataStore(@NonNull Activity activity, @NonNull String key) {
        dataStore.attachDataStore(activity, key);
    }

    /**
     * 表示中の画面の画面表示を記録する（画面を渡さない呼び出し元向け）。
     */
    public void attachDataStore(@NonNull String key) {
        // Passes whatever activityTracker reports as current, which may be null when no activity
        // is tracked.
        dataStore.attachDataStore(activityTracker.getCurrentActivity(), key);
    }

    public void setBadgeSeen(Boolean badgeSeen) {
        VmApp.badgeSeen = badgeSeen;
    }

    /**
     * getLogRecordUrl reads back the URL stored under the PURCHASE_LOG_URL key; an empty string
     * makes it use the default again.
     */
    public void setPurchaseLogUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.PURCHASE_LOG_URL), url);
        edit.apply();
    }

    @Nullable
    public PayAuthorizeVO.AuthorizeStatus getAuthorizeStatus() {
        // Falls back to AUTHORIZE_NG both when the key is unset and when the stored code is
        // rejected by valueOf, so status is treated as not authorized unless AUTHORIZE_OK was
        // saved.
        int statusCode = prefs.getInt(AUTHORIZE_STATUS_CODE, PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_NG.getAuthorizeStatusValue());
        try {
            return PayAuthorizeVO.AuthorizeStatus.valueOf(statusCode);
        } catch (IllegalArgumentException e) {
            return PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_NG;
        }
    }

    /**
     * 新API（server B）のベースURL。接続先設定（NEXT_ARCH_API_BASE_URL）があればその値。
     */
    public String getApiBaseUrl() {
        // The built-in default here is the same literal that getDefaultApiBaseUrl returns.
        return getServerUrl(ServerUrlKey.NEXT_ARCH_API_BASE_URL, "https://api.app.vendor.example/");
    }

    /**
     * 旧API（wapi）のベースURL。接続先設定（WAPI_BASE_URL）がなければ既定のAPIベースURL。
     */
    public String getLegacyApiBaseUrl() {
        // The fallback is getDefaultApiBaseUrl, so with no WAPI override this resolves to the same
        // base URL as getApiBaseUrl does without its override.
        return getServerUrl(ServerUrlKey.WAPI_BASE_URL, getDefaultApiBaseUrl());
    }

    /**
     * The server setting written by the environment screen wins over the built-in default; an
     * unset or blank setting gives the default.
     */
    public String getServerUrl(ServerUrlKey key, String defaultUrl) {
        // TextUtils.isEmpty treats null and "" as unset. A value of only spaces is returned as the
        // URL unchanged.
        String url = prefs.getString(ServerUrlKey.getKeyName(key), null);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /**
     * Host and port resolve separately, and the port stays a string; PIO_SERVER_PORT defaults to
     * "443" when unset.
     */
    public String getPioServerHost() {
        return getServerUrl(ServerUrlKey.PIO_SERVER_URL, "gateway.example");
    }

    public String getPioServerPort() {
        return getServerUrl(ServerUrlKey.PIO_SERVER_PORT, "443");
    }

    /**
     * CapCodeのリクエスト日付から7日以上経過しているか。
     */
    public boolean isCapCodeRequestExpired() {
        // An empty or missing request date counts as not expired, so the caller sees a fresh state
        // until setCapCodeFailure stores a date.
        String requestDate = prefs.getString("cap_code_request_date", "");
        if (TextUtils.isEmpty(requestDate)) {
            return false;
        }
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        try {
            long requestTime = dateFormat.parse(requestDate).getTime();
            // Today is formatted and parsed back so both sides sit at midnight in the default time
            // zone. A request stored seven calendar days earlier gives 7 × 86,400,000 / 86,400,000
            // = 7, which is expired; six days gives 6, which is not.
            return (dateFormat.parse(dateFormat.format(new Date())).getTime() - requestTime) / ONE_DAY >= 7;
        } catch (ParseException e) {
            e.printStackTrace();
            // A stored date that does not parse as yyyy/MM/dd counts as expired.
            return true;
        }
    }

    public void loadSecureData(@NonNull Activity activity, @NonNull String currentKey, @Nullable String oldKey, @Nullable String realUrl) {
        dataStore.loadSecureData(activity, currentKey, oldKey, realUrl);
    }

    public void setMeasureStampCollectionComplete(boolean measureStampCollectionComplete) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isMeasureStampCollectionCompleteEvent", measureStampCollectionComplete);
        edit.apply();
    }

    public void setRefreshToken(String refreshToken) {
        // The token is encrypted under the refreshToken entry of pendingCryptoKeys rather than
        // stored as plain text.
        saveSecureValue("refreshToken", refreshToken);
    }

    @Nullable
    public PayAuthorizeVO.CardType getAuthorizeCardType() {
        // As with the status and reason, an unset or rejected code falls back to CardType.UNKNOWN.
        int authorizeCardTypeCode = prefs.getInt(AUTHORIZE_CARD_TYPE_CODE, PayAuthorizeVO.CardType.UNKNOWN.getCardTypeValue());
        try {
            return PayAuthorizeVO.CardType.valueOf(authorizeCardTypeCode);
        } catch (IllegalArgumentException e) {
            return PayAuthorizeVO.CardType.UNKNOWN;
        }
    }

    public String getOneTimeToken() {
        return prefs.getString("oneTimeToken", null);
    }

    public void deleteSecureData(String key) {
        dataStore.deleteSecureData(key);
    }

    public void setPurchasingActive(boolean purchasingActive) {
        this.purchasingActive = purchasingActive;
    }

    /**
     * The boxed Boolean is unboxed by putBoolean; isRestartSdkManager reads it back with a default
     * of false.
     */
    public void setRestartSdkManager(Boolean restartSdkManager) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("restartSDKManager", restartSdkManager);
        edit.apply();
    }

    @Nullable
    public String getAuthorizeCardTypeImage() {
        return prefs.getString(AUTHORIZE_CARD_TYPE_IMAGE, null);
    }

    public StampOtherCompanyErrorDialogFragment getClientState() {
        return clientState;
    }

    public boolean isTransactionActive() {
        return transactionActive;
    }

    public void clearSecureValue(String key) {
        dataStore.clearSecureValue(key);
    }

    public void setPaymentPending(boolean calling) {
        this.paymentPending = calling;
    }

    /**
     * getOpCardUrl reads back the URL stored under the SWAPI_BASE_URL key.
     */
    public void setSwapiBaseUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.SWAPI_BASE_URL), url);
        edit.apply();
    }

    public int getChallengeCount() {
        return prefs.getInt("challenge_count", 0);
    }

    public PassAuthorizeAPIErrorReason getPassAuthorizeErrorReason() {
        return passAuthorizeErrorReason;
    }

    public boolean isNotificationsPaused() {
        return notificationsPaused;
    }

    public RecordController getRecordController() {
        return recordController;
    }

    public View getRecordView() {
        return recordView;
    }

    /**
     * Stored encrypted. reportStartError treats a null result from getAccessToken as a first
     * launch and skips its error report.
     */
    public void setAccessToken(String accessToken) {
        saveSecureValue("accessToken", accessToken);
    }

    public void setQuickMenuDialogNeeded(boolean necessary) {
        prefs.edit().putBoolean("isNecessaryToShowQuickMenuDialog", necessary).apply();
    }

    /**
     * Compares the stored two_bingo_badge value with days and sets only the newly-arrived flag
     * when they differ. The stored value itself is written by setTwoBingoBadge.
     */
    public void updateTwoBingoBadge(String days) {
        String twoBingoBadge = prefs.getString("two_bingo_badge", "");
        if (!TextUtils.equals(twoBingoBadge, days)) {
            setChallengeBadgeNewlyArrived(true);
        }
    }

    public String getChallengeTeamId() {
        return prefs.getString("challenge_team_id", "");
    }

    @Nullable
    public PassAuthorizeVO getPassAuthorize() {
        return passAuthorize;
    }

    public void setAdidStatus(int status) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(ADID_STATUS, status);
        edit.apply();
    }

    public void setProfileComplete(boolean profileComplete) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isProfileCompleteEvent", profileComplete);
        edit.apply();
    }

    /**
     * When the stored value differs from days, writes days with an "_UNREAD" suffix and sets the
     * challenge badge's newly-arrived flag. Equal values leave everything unchanged.
     */
    public void setTwoBingoReachBadge(String days) {
        String twoBingoReachBadgeText = prefs.getString("two_bingo_reach_badge", "");
        SharedPreferences.Editor edit = prefs.edit();
        if (!TextUtils.equals(twoBingoReachBadgeText, days)) {
            edit.putString("two_bingo_reach_badge", days + "_UNREAD")
                    .apply();
            setChallengeBadgeNewlyArrived(true);
        }
    }

    @Nullable
    public VmChargeSettings getChargeSettings() {
        // An unset key gives "", for which Gson returns null, hence the @Nullable.
        String chargeSettingsJson = prefs.getString("chargeSettingsJson", "");
        return new Gson().fromJson(chargeSettingsJson, VmChargeSettings.class);
    }

    /**
     * The stored card type code is used directly as an index into payTextCardType, so the array
     * needs an entry at every code that can be saved, including UNKNOWN's value.
     */
    public String getCardTypeText() {
        int cardTypeCode = prefs.getInt(AUTHORIZE_CARD_TYPE_CODE, PayAuthorizeVO.CardType.UNKNOWN.getCardTypeValue());
        String[] cardTypeArray = getResources().getStringArray(R.array.payTextCardType);
        return cardTypeArray[cardTypeCode];
    }

    public boolean isRegistrationIdUpdated() {
        return prefs.getBoolean("isRegistrationIdUpdated", false);
    }

    /**
     * isMenuBadgeNotNeeded parses this value as yyyy/MM/dd, so it must be saved in that format.
     */
    public void setAppFirstBeginKey(String appFirstBeginKey) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("app_first_begin_key", appFirstBeginKey);
        edit.apply();
    }

    public void setTicketReady(boolean ticketReady) {
        this.ticketReady = ticketReady;
    }

    /**
     * Set to true by updateTwoBingoBadge and setTwoBingoReachBadge; isChallengeBadgeNewlyArrived
     * reads it with a default of false.
     */
    public void setChallengeBadgeNewlyArrived(boolean newlyArrived) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("ChallengeBadgeBadgeNewlyArrivedMark", newlyArrived);
        edit.apply();
    }

    public String getCokeOnNickname() {
        return prefs.getString("cokeOnNickname", null);
    }

    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Stored as a string; setFastMode and onCreate treat exactly "1" as on and anything else,
     * including the "0" default, as off.
     */
    public String getFastMode() {
        String fastMode = prefs.getString("isFastMode", "0");
        return fastMode;
    }

    /**
     * アプリIDを保存する。
     *
     * @param appId アプリID
     */
    public void setAppId(String appId) {
        // Saves locally first, then sends the same id as the APP_ID user property.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("appId", appId);
        edit.apply();

        AnalyticsTracker.setUserProperty(getApplicationContext(), UserPropertyKey.APP_ID, appId);
    }

    public void setWalletLinked(Boolean walletLinked) {
        VmApp.walletLinked = walletLinked;
    }

    public void setReachBadgeShown(boolean reachBadgeShown) {
        VmApp.reachBadgeShown = reachBadgeShown;
    }

    /**
     * Returns "000" when nothing has been stored.
     */
    public String getPayTempReason() {
        return prefs.getString("pay_temp_reason", "000");
    }

    public boolean isLocationRequested() {
        return this.locationRequested;
    }

    public void setAppPin(String pinCode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("appPin", pinCode);
        edit.apply();
    }

    public void setPurchaseDone(Boolean purchaseDone) {
        VmApp.purchaseDone = purchaseDone;
    }

    public void markReceiptTutorialShown() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("shownReceiptTutorial", true);
        edit.apply();
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public int getPaymentPrice() {
        return prefs.getInt("paymentPrice", 0);
    }

    /**
     * Saves the flag and reports DEVICE_AUTH as ON or OFF; onCreate sends the same property from
     * the saved value on each start.
     */
    public void setAppSecurityEnabled(boolean appSecuritySetting) {
        prefs.edit().putBoolean("isAppSecuritySetting", appSecuritySetting).apply();
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.DEVICE_AUTH,
                (appSecuritySetting ? AnalyticsTracker.DeviceAuthStatus.ON : AnalyticsTracker.DeviceAuthStatus.OFF).getValue());
    }

    /**
     * カード登録の有無を設定する。
     *
     * @param cardRegistered true：カード登録有り
     *                       false：カード登録無し
     */
    public void setCardRegistered(Boolean cardRegistered) {
        VmApp.cardRegistered = cardRegistered;
    }

    /**
     * Logs the end of the startup sequence only on a change from true to false, then stores the
     * new flag either way.
     */
    public void setSplashStartFlag(boolean splashStarted) {
        if (isSplashStarted() && !splashStarted) {
            Logger2.info("起動シーケンス終了");
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("splashStartFlg", splashStarted);
        edit.apply();
    }

    public Map<Long, CCDTicket> getTicketMap() {
        return ticketMap;
    }

    public String getPortNumber() {
        return "443";
    }

    /**
     * Defaults to true, so ad tracking counts as enabled until setAdTrackingEnabled(false) is
     * called.
     */
    public boolean isAdTrackingEnabled() {
        return prefs.getBoolean("AD_TRACKING_ENABLED", true);
    }

    public void setAutoSelectedSettlement(int autoSelectedSettlement) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("autoSelectedSettlement", autoSelectedSettlement);
        edit.apply();
    }

    /**
     * Acts on activityTracker's current activity and does nothing when there is none.
     * clearSplashFlag removes the same window flag.
     */
    public void keepScreenOn() {
        Logger2.debug("スリープ設定を変更する。：スリープにしない。 ");
        Activity activity = activityTracker.getCurrentActivity();
        if (activity == null) {
            Logger2.debug("currentActivity=null");
            return;
        }
        Logger2.debug("currentActivity=" + activity.getClass().getName());
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void setSplashRunning(boolean splashRunning) {
        this.splashRunning = splashRunning;
    }

    @Nullable
    public final String getSecureValue(@NonNull String key) {
        // 新しい方から読み取りを試みる
        Pair<String, String> pendingKeys = pendingCryptoKeys.get(key);
        // The key must be one of the logical names in pendingCryptoKeys, because the pair is
        // dereferenced directly. A value under the new name is decrypted with that pair's second
        // element and returned without touching the legacy names.
        String pendingEncoded = prefs.getString(pendingKeys.first, null);
        if (pendingEncoded != null) {
            return AppUtils.decrypt256(pendingEncoded, pendingKeys.second);
        }
        // 旧キーでの読み取り（読み取れた場合は新しいキーで保存し直す）
        Pair<String, String> keys = cryptoKeys.get(key);
        // Only names present in cryptoKeys have a legacy form; for "maId" an absent new value ends
        // here with null.
        if (keys == null) {
            return null;
        }
        String encoded = prefs.getString(keys.first, null);
        if (encoded != null) {
            // A decrypted legacy value is re-saved under the new name, so later reads take the
            // first branch. The legacy preference is left in place.
            String value = AppUtils.decryptWithFallbackKeys(encoded, keys.second);
            if (value != null) {
                saveSecureValue(key, value);
                return value;
            }
        }
        // Returns null when the new value is absent and there is no legacy value, or the legacy
        // value fails to decrypt.
        return null;
    }

    public String getPaymentHost() {
        return "payment-b2cgw.app.vendor.example";
    }

    /**
     * Only non-empty arguments overwrite their fields, so passing null or "" keeps whatever an
     * earlier call stored. isLoginFlowActive depends on the screen name set here.
     */
    public void setAfterLoginInfo(@Nullable String ccpTag, @Nullable String tranId, @Nullable String vendingServiceTranId) {
        if (!TextUtils.isEmpty(ccpTag)) {
            afterLoginInfo.setScreenName(ccpTag);
        }
        if (!TextUtils.isEmpty(tranId)) {
            afterLoginInfo.setUrl(tranId);
        }
        if (!TextUtils.isEmpty(vendingServiceTranId)) {
            afterLoginInfo.setEncryptedChallengeId(vendingServiceTranId);
        }
        Logger2.debug("setAfterLoginInfo＿＿:" + afterLoginInfo);
    }

    public void setServerLanguage(String serverLanguage) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("SERVER_LANGUAGE", serverLanguage);
        edit.apply();
    }

    /**
     * Null becomes a new empty list, so getLightNewsList never returns null.
     */
    public void setLightNewsList(List<ProductInfo> lightNewsList) {
        if (lightNewsList != null) {
            this.lightNewsList = lightNewsList;
        } else {
            this.lightNewsList = new ArrayList<>();
        }
    }

    public String getDeviceChangeDate() {
        return prefs.getString("device_change_date", "");
    }

    /**
     * 保持している画像データを取り出し、保持分をクリアする。
     */
    public byte[] takePendingBytes() {
        // A one-shot handoff: the first call returns the bytes and clears the static, and a second
        // call returns null until setPendingBytes runs again.
        byte[] bytes = pendingImageBytes;
        pendingImageBytes = null;
        return bytes;
    }

    /**
     * Only the presence of loginData is checked. An empty string counts as logged in, while
     * setLoginData(null) removes the key and reports logged out.
     */
    public boolean isLoggedIn() {
        return getLoginData() != null;
    }

    public void setReviewSkipped(boolean reviewSkipped) {
        VmApp.reviewSkipped = reviewSkipped;
    }

    public void setAcquirePointTime(long time) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("ACQUIRE_POINT_TIME", time);
        edit.apply();
    }

    /**
     * 非表示のお知らせ一覧を設定します。
     *
     * @param newsHidden お知らせ一覧情報
     */
    public void setNewsHidden(List<ProductInfo> newsHidden) {
        if (newsHidden != null) {
            this.newsHidden = newsHidden;
        } else {
            this.newsHidden = new ArrayList<>();
        }
    }

    public String getRegistrationId() {
        return getSecureValue("registrationId");
    }

    public String getPendingText() {
        return pendingText;
    }

    public boolean isMeasureStampCollectionComplete() {
        return prefs.getBoolean("isMeasureStampCollectionCompleteEvent", false);
    }

    /**
     * A null list leaves the stored JSON unchanged, while an empty list overwrites it with "[]".
     * getBingoNoticeIdList reads the result back.
     */
    public void saveBingoNoticeIds(List<String> bingoNoticeIds) {
        if (bingoNoticeIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (int index = 0; index < bingoNoticeIds.size(); index++) {
                jsonArray.put(index, bingoNoticeIds.get(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("bingoNoticeIdAlreadyList", jsonArray.toString());
        edit.apply();
    }

    public void setPayTime(long payTime) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("PAY_TIME", payTime);
        edit.apply();
    }

    public void setTicketListIds(String ticketListIds) {
        prefs.edit().putString("ticketListIds", ticketListIds).apply();
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isMultiPayment() {
        return prefs.getBoolean("isMultiPayment", false);
    }

    public void setBirthdayCcp(String birthdayCcp) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("birthdayCcp", birthdayCcp);
        edit.apply();
    }

    /**
     * Writes a JSON array of longs under lightImportantNewsIdAlreadyList, which
     * getLightImportantNewsIds reads back; null leaves the stored value untouched.
     */
    public void saveLightImportantNewsIds(List<Long> lightImportantNewsIds) {
        if (lightImportantNewsIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (int index = 0; index < lightImportantNewsIds.size(); index++) {
                jsonArray.put(index, lightImportantNewsIds.get(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lightImportantNewsIdAlreadyList", jsonArray.toString());
        edit.apply();
    }

    public void setTrackerToken(String trackerToken) {
        saveSecureValue("trackerToken", trackerToken);
    }

    /**
     * The key is spelled "EVEVRY_RUN_TIME" in both this getter and setEveryRunTime, so any change
     * must be made in both places or stored values are lost.
     */
    public long getEveryRunTime() {
        return prefs.getLong("EVEVRY_RUN_TIME", 0);
    }

    public long getLastLocationTime() {
        return lastLocationTime;
    }

    /**
     * An empty id or an unset set both give false without reading further.
     */
    public boolean isMustBuyHidden(String mustBuyId) {
        if (TextUtils.isEmpty(mustBuyId)) {
            Logger2.debug("mustBuyId is null.");
            return false;
        }

        Set<String> mustBuyHiddenSet = prefs.getStringSet(MUST_BUY_HIDDEN, null);
        if (mustBuyHiddenSet == null) {
            Logger2.debug("mustBuyHiddenSet is null.");
            return false;
        }
        return mustBuyHiddenSet.contains(mustBuyId);
    }

    /**
     * CapCodeのエラー回数とリクエスト日付(yyyy/MM/dd形式)を保存する。
     *
     * @param num  カウント
     * @param date yyyy/MM/dd形式の日付
     */
    public void setCapCodeFailure(int num, String date) {
        // The count and the date go through two separate editors, so each is applied on its own.
        // isCapCodeRequestExpired expects the date as yyyy/MM/dd.
        prefs.edit().putInt("cap_code_fail_num", num).apply();
        prefs.edit().putString("cap_code_request_date", date).apply();
    }

    public void setAdTrackingEnabled(boolean adTrackingEnabled) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("AD_TRACKING_ENABLED", adTrackingEnabled);
        edit.apply();
    }

    public void recordTransactionError() {
        // Written with the same yyyy/MM/dd HH:mm:ss pattern that hasRecentTransactionError parses,
        // so the two must use the same format.
        String timestamp = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("transactionError", timestamp);
        edit.apply();
    }

    public long getFirstRunTime() {
        long time = prefs.getLong("FIRST_RUN_TIME", 0);
        return time;
    }

    /**
     * 改ざん防止トークンを取得
     *
     * @return トークン
     */
    public String getLastPaymentId() {
        return lastPaymentId;
    }

    public boolean isPurchasingActive() {
        return purchasingActive;
    }

    /**
     * A null reason is ignored and the previously saved code stays.
     */
    public void saveAuthorizeReason(PayAuthorizeVO.AuthorizeReason reason) {
        if (reason != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(AUTHORIZE_REASON_CODE, reason.getAuthorizeReasonValue());
            edit.apply();
        }
    }

    /**
     * Passing null removes the key, which makes isLoggedIn return false.
     */
    public void setLoginData(@Nullable String loginData) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("loginData", loginData);
        edit.apply();
    }

    /**
     * Writes a JSON array of strings read back by getUsageHistoryNewsIds; null leaves the stored
     * value untouched.
     */
    public void saveUsageHistoryNewsIds(List<String> usageHistoryNewsIds) {
        if (usageHistoryNewsIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (int index = 0; index < usageHistoryNewsIds.size(); index++) {
                jsonArray.put(index, usageHistoryNewsIds.get(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("usageHistoryNewsIdAlreadyList", jsonArray.toString());
        edit.apply();
    }

    public String getGaLoginEventLabel() {
        String eventLabel = prefs.getString("GALoginEventLabel", null);
        Logger2.debug("getGALoginEventLabel：eventLabel=" + eventLabel);
        return eventLabel;
    }

    public List<ProductInfo> getImportantNewsList() {
        return importantNewsList;
    }

    public boolean isPaymentPending() {
        return paymentPending;
    }

    public void saveAuthorizeStatus(PayAuthorizeVO.AuthorizeStatus status) {
        if (status != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(AUTHORIZE_STATUS_CODE, status.getAuthorizeStatusValue());
            edit.apply();
        }
    }

    /**
     * Saves the id encrypted, then sets the Firebase user id from AppUtils.toAnalyticsUserId;
     * onCreate repeats the Firebase step on each start when an id is stored.
     */
    public void setMaId(String maId) {
        saveSecureValue("maId", maId);
        //GAの送信
        FirebaseAnalytics.getInstance(this).setUserId(AppUtils.toAnalyticsUserId(maId));
    }

    public void setUseTicketReview(boolean useTicketReviewFlg) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("useTicketVmReviewFragmentFlg", useTicketReviewFlg);
        edit.apply();
    }

    public int getGlobalNavigationHeight() {
        return prefs.getInt("global_navigation_height", 0);
    }

    /**
     * Base64 文字列として保存された画像を取得する。
     */
    public Bitmap getBitmap(String key) {
        // Returns null for an unset or empty value; otherwise decodes the Base64 written by
        // putBitmap.
        Bitmap bitmap = null;
        String encoded = prefs.getString(key, null);
        if (encoded != null && !encoded.isEmpty()) {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            // The decoded bitmap is copied to a mutable ARGB_8888 bitmap, so callers can draw on
            // the result.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    public boolean isQuickMenuDialogNeeded() {
        return prefs.getBoolean("isNecessaryToShowQuickMenuDialog", false);
    }

    public void saveCardType(PayAuthorizeVO.CardType cardType) {
        if (cardType != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(AUTHORIZE_CARD_TYPE_CODE, cardType.getCardTypeValue());
            edit.apply();
        }
    }

    public void setCcpTag(String ccpTag) {
        this.ccpTag = ccpTag;
    }

    public void setNewsDelivFlag(int newsDelivFlg) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("newsDelivFlg", newsDelivFlg);
        edit.apply();
    }

    @NonNull
    public String getGoogleAdid() {
        return prefs.getString("GOOGLE_ADID", "");
    }

    public String getPurchaseErrorCode() {
        return prefs.getString("purchaseErrorCode", null);
    }

    /**
     * メニューバッジの表示が不要か。
     * クリック済み、または初回起動日から14日以上経過している場合に true を返す。
     */
    public boolean isMenuBadgeNotNeeded() {
        // A clicked badge settles the answer at once; otherwise the answer comes from the age of
        // app_first_begin_key.
        if (isMenuBadgeClicked()) {
            return true;
        } else {
            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
                long loginTime = dateFormat.parse(getAppFirstBeginKey()).getTime();
                Date currentTime = dateFormat.parse(dateFormat.format(new Date()));
                // Both dates are midnight values, so a first-begin date 14 calendar days back
                // gives 14 and hides the badge, while 13 days keeps it.
                long diffDays = (currentTime.getTime() - loginTime) / (ONE_DAY);
                if (diffDays >= 14) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                // An empty or unparseable first-begin date falls through to here, so the badge
                // stays needed.
                Logger2.debug("isNotNeedDisplayMenuBadge false.");
                return false;
            }
        }
    }

    /**
     * Null removes the key rather than storing null, so getAuthorizeCardTypeImage returns null
     * afterwards.
     */
    public final void saveCardTypeImage(@Nullable String imageUrl) {
        SharedPreferences.Editor edit = prefs.edit();
        if (imageUrl == null) {
            edit.remove(AUTHORIZE_CARD_TYPE_IMAGE);
        } else {
            edit.putString(AUTHORIZE_CARD_TYPE_IMAGE, imageUrl);
        }
        edit.apply();
    }

    public void setMissionStartDate(String missionStartDate) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("missionStartDate", missionStartDate);
        edit.apply();
    }

    public void setTabItemListener(ConnectedTabItemView.TabMode tabItemListener) {
        VmApp.tabItemListener = tabItemListener;
    }

    public String getHardwareNo() {
        return getSecureValue("hardwareNo");
    }

    /**
     * setPurchaseLogUrl stores the override; an empty override falls back to the built-in
     * endpoint.
     */
    public String getLogRecordUrl() {
        return getServerUrl(ServerUrlKey.PURCHASE_LOG_URL, "https://api.app.vendor.example/v1/purchase/logrecord");
    }

    public void setChallengeCount(int count) {
        prefs.edit().putInt("challenge_count", count).apply();
    }

    public void setMultiPaymentCardBrandImageUrl(String imageUrl) {
        SharedPreferences.Editor edit = prefs.edit();
        if (imageUrl == null) {
            edit.remove("multiPaymentCardBrandImageUrl");
        } else {
            edit.putString("multiPaymentCardBrandImageUrl", imageUrl);
        }
        edit.apply();
    }

    public void setUserTicketsListData(String data) {
        prefs.edit().putString("user_tickets_list_data", data).apply();
    }

    public HealthConnectClient getHealthConnectClient() {
        return healthConnectClient;
    }

    public boolean isRestartSdkManager() {
        return prefs.getBoolean("restartSDKManager", false);
    }

    /**
     * 指定キーに保存された日付から7日以上経過しているか。未保存の場合は true を返す。
     */
    public boolean isPastDate(String key) throws ParseException {
        // An empty or missing value counts as past. A value that is not yyyy/MM/dd throws
        // ParseException to the caller, unlike isCapCodeRequestExpired, which catches it.
        if (TextUtils.isEmpty(getPrefString(key))) {
            return true;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);

        long ms = sdf.parse(getPrefString(key)).getTime();
        Date today = sdf.parse(sdf.format(new Date()));

        long diff = (today.getTime() - ms) / ONE_DAY;

        // With both sides at midnight, a stored date seven days back gives 7 and returns true; six
        // days gives 6 and returns false.
        return diff < 7 ? false : true;
    }

    public void setChallengeTeamId(String teamId) {
        prefs.edit().putString("challenge_team_id", teamId).apply();
    }

    public void setMultiPaymentPrice(int multiPaymentPrice) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("multiPaymentPrice", multiPaymentPrice);
        edit.apply();
    }

    public void setValueTotal(int valueTotal) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("valueTotal", valueTotal);
        edit.apply();
    }

    /**
     * imageCache exists only after onCreate; lookups go by category and key.
     */
    public Bitmap getImageCache(ImageCache.CacheCategory type, String key) {
        Logger2.debug("get image cache with key : " + key);
        return imageCache.getBitmap(type, key);
    }

    /**
     * setSwapiBaseUrl stores the override; an empty override falls back to the built-in URL.
     */
    public String getOpCardUrl() {
        return getServerUrl(ServerUrlKey.SWAPI_BASE_URL, "https://secure-api.app.vendor.example:18443/6.10.2/android/opCard/");
    }

    public boolean isPreviousPurchaseCash() {
        return prefs.getBoolean(USER_DEFAULTS_IS_PREVIOUS_PURCHASE_CASH, false);
    }

    public void setChargeSettingsJson(String chargeSettingsJson) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("chargeSettingsJson", chargeSettingsJson);
        edit.apply();
    }

    public void setMultiPayment(boolean multiPayment) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isMultiPayment", multiPayment);
        edit.apply();
    }

    public void setVmConnectionId(String vmConnectionId) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("vmConnectionId", vmConnectionId);
        edit.apply();
    }

    /**
     * Reads the JSON array of longs written by saveImportantNewsIds. Parsing stops at the first
     * bad entry, keeping the entries read before it.
     */
    public List<Long> getImportantNewsIds() {
        String importantNewsIdsValue = prefs.getString("importantNewsIdAlreadyList", null);
        List<Long> ids = new ArrayList<>();
        if (importantNewsIdsValue != null) {
            try {
                JSONArray jsonArray = new JSONArray(importantNewsIdsValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getLong(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public boolean isAuthorized() {
        return authorizedFlag;
    }

    public void setCokeOnNickname(String nickName) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("cokeOnNickname", nickName);
        edit.apply();
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setPendingDialog(ForceUpdateDialog pendingDialog) {
        this.pendingDialog = pendingDialog;
    }

    /**
     * Appends at the tail. pollDisplay takes from the head, so dialogs come out in the order they
     * were added.
     */
    public void enqueueDisplay(@NonNull BaseDialogFragment3 dialog) {
        Logger2.info("表示待機列に追加します：" + dialog);
        pendingDisplayQueue.add(dialog);
    }

    public boolean isFirstBoot() {
        return firstBoot;
    }

    public HealthConnectManager getApiClient() {
        return apiClient;
    }

    public boolean isProfileComplete() {
        return prefs.getBoolean("isProfileCompleteEvent", false);
    }

    public void setTransactionActive(boolean started) {
        transactionActive = started;
    }

    public void setCcpId(String ccpId) {
        this.ccpId = ccpId;
    }

    public void setVmNoticeFlag(int isVmNoticeFlg) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("isVmNoticeFlg", isVmNoticeFlg);
        edit.apply();
    }

    /**
     * Always logs the error. It records and reports the error only while the persisted splash flag
     * is set and an access token exists; outside startup, and on a first launch with no token, the
     * record and the START_ERROR event are skipped.
     */
    public void reportStartError(String className, String methodName, Throwable throwable) {
        // 起動シーケンス中エラー例外
        Logger2.error("起動シーケンス中エラー（SDK）：className=" + className + ", methodName=" + methodName, throwable);

        // 起動シーケンス確認
        if (!isSplashStarted()) {
            // 起動シーケンス中(スプラッシュ画面)でなかった場合
            Logger2.debug("起動シーケンス中エラー（SDK）：起動シーケンスを抜けた（スプラッシュからの起動ではない）為、チェックなし。");
        } else if (getAccessToken() == null) {
            Logger2.debug("起動シーケンス中エラー（SDK）：初回起動の為、チェックなし。");
        } else {
            // The same formatted text, built from the class name, method name and exception
            // message, goes to both the secure-data record and the analytics ERROR_CODE parameter.
            updateSecureData("start-error",
                    String.format("BLESDK_%s %s_error:%s", className, methodName, throwable.getMessage()), null);
            //分析コード送信
            Map<AnalyticsParam, String> map = new HashMap<>();
            map.put(AnalyticsParam.ERROR_CODE,
                    String.format("BLESDK_%s %s_error:%s", className, methodName, throwable.getMessage()));
            AnalyticsTracker.sendEvent(this, AnalyticsEvent.START_ERROR, map);
        }
    }

    public int getSessionFlag() {
        return sessionFlag;
    }

    public List<ProductInfo> getLightNewsList() {
        return lightNewsList;
    }

    public void setNotificationsPaused(boolean paused) {
        VmApp.notificationsPaused = paused;
    }

    /**
     * A null id is ignored. An empty id is added, although isMustBuyHidden never matches an empty
     * id.
     */
    public void addMustBuyHidden(String mustBuyId) {
        if (mustBuyId == null) {
            Logger2.debug("mustBuyId is null.");
            return;
        }

        Set<String> mustBuyHiddenSet = prefs.getStringSet(MUST_BUY_HIDDEN, null);
        if (mustBuyHiddenSet == null) {
            mustBuyHiddenSet = new HashSet<>();
        }
        // The set returned by getStringSet must not be modified in place, so it is copied before
        // the new id is added and the copy is stored.
        Set<String> editMustBuyHiddenSet = new HashSet<>(mustBuyHiddenSet);
        editMustBuyHiddenSet.add(mustBuyId);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(MUST_BUY_HIDDEN, editMustBuyHiddenSet);
        edit.apply();
    }

    public void setAdjustHelper(OptionalUpdateDialog adjustHelper) {
        this.adjustHelper = adjustHelper;
    }

    public List<ProductInfo> getNewsHidden() {
        return newsHidden;
    }

    public boolean isChallengeBadgeNewlyArrived() {
        return prefs.getBoolean("ChallengeBadgeBadgeNewlyArrivedMark", false);
    }

    /**
     * Always writes under the new name from pendingCryptoKeys, encrypting with the pair's second
     * element. The key must be a name in that map.
     */
    public final void saveSecureValue(@NonNull String key, String value) {
        Pair<String, String> pendingKeys = pendingCryptoKeys.get(key);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(pendingKeys.first, AppUtils.encrypt256(value, pendingKeys.second));
        edit.apply();
    }

    public void setPurchaseCode(String purchaseCode) {
        this.purchaseCode = purchaseCode;
    }

    public void setPurchaseTransactionId(String purchaseTransactionId) {
        this.purchaseTransactionId = purchaseTransactionId;
    }

    /**
     * getVmNoticeFlag defaults to 1, so notices count as on until setVmNoticeFlag stores another
     * value.
     */
    public boolean isVmNoticeOn() {
        return getVmNoticeFlag() == 1;
    }

    public String getDebugDestination() {
        return debugDestination;
    }

    public String getTicketListIds() {
        return prefs.getString("ticketListIds", "");
    }

    /**
     * 取引エラーの記録から1日未満か。
     */
    public boolean hasRecentTransactionError() {
        // The empty string left by clearTransactionError fails to parse and lands in the catch,
        // which yields false.
        String errorDate = prefs.getString("transactionError", "");
        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
            long errorTime = dateFormat.parse(errorDate).getTime();
            // Timestamps keep their time of day here, so an error recorded 23 hours ago gives 0
            // whole days and counts as recent, while one 25 hours ago gives 1 and does not.
            long diffDays = (dateFormat.parse(dateFormat.format(new Date())).getTime() - errorTime) / ONE_DAY;
            if (!TextUtils.isEmpty(errorDate) && diffDays < 1) {
                return true;
            }
        } catch (Exception e) {
            // 日付が解析できない場合は false を返す
        }
        return false;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * 音声制御状態を上書き保存する。
     */
    public void setVoiceControl(boolean isVoiceControl) {
        prefs.edit().putBoolean("voice_control", isVoiceControl).apply();
    }

    /**
     * Unlike the static hasLocationPermission(Context), this check follows the API level and logs
     * both results.
     */
    public boolean hasLocationPermission() {
        int fl = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int cl = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        Logger2.info("permission(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)=(" + fl + "," + cl + ")");
        // From Android 12 a user may grant only approximate location, so coarse alone is enough
        // there. Before that, both permissions are needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (cl == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            Logger2.info("位置情報のパーミッションNG");
            return false;
        }

        if (fl == PackageManager.PERMISSION_GRANTED
                && cl == PackageManager.PERMISSION_GRANTED) {
            Logger2.info("位置情報のパーミッションOK");
            return true;
        }
        Logger2.info("位置情報のパーミッションNG");
        return false;
    }

    public String getDebugPath() {
        return debugPath;
    }

    public String getTrackerToken() {
        return getSecureValue("trackerToken");
    }

    public boolean isReachBadgeShown() {
        return reachBadgeShown;
    }

    public void setTicketMap(Map<Long, CCDTicket> ticketMap) {
        this.ticketMap = ticketMap;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    //お知らせ リスト設定
    public void setNewsPending(List<ProductInfo> newsPending) {
        if (newsPending != null) {
            this.newsPending = newsPending;
        } else {
            this.newsPending = new ArrayList<>();
        }
    }

    /**
     * 指定したアクティビティ以外のアプリ内アクティビティを終了する。
     */
    public void clearActivityExceptCurrent(Activity activity) {
        // A null activity ends the method without finishing anything.
        Logger2.debug("clearActivityExceptCurrent is called. currentActivity=" + activity);
        if (activity == null) {
            Logger2.debug("currentActivity is null.");
            return;
        }
        Logger2.debug("currentActivity.getLocalClassName=" + activity.getLocalClassName());
        ActivityInfo[] activities;
        try {
            // Lists every activity declared in the app's manifest; if the package cannot be looked
            // up, nothing is finished.
            activities = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.error("ActivityInfo 配列を取得中に例外", e);
            return;
        }
        try {
            for (ActivityInfo info : activities) {
                Logger2.verbose("activityInfo.name=" + info.name);
                // getLocalClassName is compared with the manifest name, and only an exact string
                // match keeps an activity open.
                if (activity.getLocalClassName().equals(info.name)) {
                    Logger2.debug("同じアクティビティです");
                } else {
                    // activityTracker finishes the activities of the class loaded from the
                    // manifest name.
                    activityTracker.finishActivity(Class.forName(info.name));
                }
            }
        } catch (ClassNotFoundException e) {
            Logger2.error("Activity の終了処理中に例外", e);
        }
    }

    public boolean isMenuBadgeClicked() {
        return prefs.getBoolean("app_begin_menu_is_click_key", false);
    }

    public List<String> getUsageHistoryNewsIds() {
        String usageHistoryNewsIdsValue = prefs.getString("usageHistoryNewsIdAlreadyList", null);
        List<String> ids = new ArrayList<>();
        if (usageHistoryNewsIdsValue != null) {
            try {
                JSONArray jsonArray = new JSONArray(usageHistoryNewsIdsValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    public boolean isReceiptTutorialShown() {
        return prefs.getBoolean("shownReceiptTutorial", false);
    }

    public void setRegistrationId(String registrationId) {
        saveSecureValue("registrationId", registrationId);
    }

    public void setNewsTitle(String title) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("newsTitle", title);
        edit.apply();
    }

    public void setWalletStatus(int walletStatus) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("walletStatus", walletStatus);
        edit.apply();
    }

    /**
     * Drops every queued dialog without showing any of them.
     */
    public void clearPendingDisplay() {
        pendingDisplayQueue.clear();
    }

    /**
     * オフラインモード状態を取得する。
     *
     * @return true:オフライン, false:オンライン
     */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    public int getNewsDelivFlag() {
        return prefs.getInt("newsDelivFlg", 1);
    }

    /**
     * This flag is persisted, so it survives a process restart that happens during startup;
     * reportStartError relies on it.
     */
    public boolean isSplashStarted() {
        return prefs.getBoolean("splashStartFlg", false);
    }

    public void setPendingCount(int pendingCount) {
        VmApp.pendingCount = pendingCount;
    }

    public void setNextArchApiUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.NEXT_ARCH_API_BASE_URL), url);
        edit.apply();
    }

    public void setWapiUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.WAPI_BASE_URL), url);
        edit.apply();
    }

    public void detachDataStore(Activity activity) {
        dataStore.detachDataStore(activity);
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public ConnectedTabItemView.TabMode getTabItemListener() {
        return tabItemListener;
    }

    public boolean isSplashRunning() {
        return splashRunning;
    }

    public void setEveryRunTime(long everyRunTime) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("EVEVRY_RUN_TIME", everyRunTime);
        edit.apply();
    }

    public void setOneTimeToken(String oneTimeToken) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("oneTimeToken", oneTimeToken);
        edit.apply();
    }

    public void setWebViewCampaignUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.WEB_VIEW_CAMPAIGN_URL), url);
        edit.apply();
    }

    /**
     * Removes the status and the id together, after which getAdidStatus returns 0 and
     * getGoogleAdid returns "".
     */
    public void clearAdid() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(ADID_STATUS);
        edit.remove("GOOGLE_ADID");
        edit.apply();
    }

    public Boolean isBadgeSeen() {
        return badgeSeen;
    }

    public int getValueTotal() {
        return prefs.getInt("valueTotal", 0);
    }

    public boolean isTicketReady() {
        return ticketReady;
    }

    /**
     * Stores the mode, then reads it back through the singleton to send FAST_MODE_STATUS as ON for
     * exactly "1" and OFF otherwise, the same rule onCreate uses.
     */
    public void setFastMode(String fastMode) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("isFastMode", fastMode);
        edit.apply();

        AnalyticsTracker.setUserProperty(getAppContext(), UserPropertyKey.FAST_MODE_STATUS,
                VmApp.getInstance().getFastMode().equals("1") ? String.valueOf(AnalyticsTracker.FastModeStatus.ON.getValue())
                        : String.valueOf(AnalyticsTracker.FastModeStatus.OFF.getValue()));
    }

    public void setClientState(StampOtherCompanyErrorDialogFragment clientState) {
        this.clientState = clientState;
    }

    public void setWriteReviewFlag(boolean writeReviewFlag) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("writeVmReviewFragmentFlg", writeReviewFlag);
        edit.apply();
    }

    /**
     * Removes FLAG_KEEP_SCREEN_ON from activityTracker's current activity, undoing keepScreenOn;
     * with no current activity it does nothing.
     */
    public void clearSplashFlag() {
        Logger2.debug("スリープ設定を変更する。：スリープにしない設定を解除する。");
        Activity activity = activityTracker.getCurrentActivity();
        if (activity == null) {
            Logger2.debug("currentActivity=null");
            return;
        }
        Logger2.debug("currentActivity=" + activity.getClass().getName());
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public Boolean isWalletLinked() {
        return walletLinked;
    }

    public String getVmConnectionId() {
        return prefs.getString("vmConnectionId", null);
    }

    public boolean isUseTicketReview() {
        return prefs.getBoolean("useTicketVmReviewFragmentFlg", false);
    }

    public void setFirstRunTime(long firstRunTime) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("FIRST_RUN_TIME", firstRunTime);
        edit.apply();
    }

    public void setPassAuthorizeErrorReason(PassAuthorizeAPIErrorReason reason) {
        passAuthorizeErrorReason = reason;
    }

    /**
     * True only when the persisted previous-cash flag and the in-memory maintenance flag are both
     * set.
     */
    public boolean isCashPurchaseMaintenance() {
        return isPreviousPurchaseCash() && maintenance;
    }

    /**
     * Clears purchase session fields including paymentPending. clearSessionState clears a similar
     * set but keeps paymentPending and also clears loginToken and ticketReady.
     */
    public void clearPurchaseState() {
        purchasingActive = false;
        paymentPending = false;
        userEmail = null;
        ccpId = null;
        cardNumber = null;
        couponCode = null;
    }

    public Boolean isPurchaseDone() {
        return purchaseDone;
    }

    public ForceUpdateDialog getPendingDialog() {
        return pendingDialog;
    }

    /**
     * 音声制御状態を取得する。
     * 保存されていない場合は false を返す。
     */
    public boolean isVoiceControl() {
        return prefs.getBoolean("voice_control", false);
    }

    public void setGaLoginEventLabel(String loginStatus) {
        Logger2.debug("setGALoginEventLabel：eventLabel=" + loginStatus);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("GALoginEventLabel", loginStatus);
        edit.apply();
    }

    public void setPassAuthorize(PassAuthorizeVO passAuthorize) {
        this.passAuthorize = passAuthorize;
    }

    public void setSetupUnfinished() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("hasFinishedSetup", false);
        edit.apply();
    }

    /**
     * Storing null removes both keys, so both getters return null afterwards.
     */
    public void clearPurchaseErrorCodes() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("purchaseErrorCode", null);
        edit.putString("purchaseErrorDetailCode", null);
        edit.apply();
    }

    public Boolean isCardRegistered() {
        return cardRegistered;
    }

    public int getVmNoticeFlag() {
        return prefs.getInt("isVmNoticeFlg", 1);
    }

    public boolean isWriteReviewFlag() {
        return prefs.getBoolean("writeVmReviewFragmentFlg", false);
    }

    public void setGlobalNavigationHeight(int height) {
        prefs.edit().putInt("global_navigation_height", height).apply();
    }

    /**
     * A generic writer under a caller-chosen key; getPrefString reads such keys back with "" as
     * the default.
     */
    public void putStringPref(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * Logs the event name, then passes only its token to the tracker, which sends it only when
     * tracking is enabled.
     */
    public void trackAdjustEvent(AnalyticsManager.TrackingEvent event) {
        Logger2.debug("Adjust event:" + event.getName());
        adjustTracker.trackEventWhenEnabled(event.getToken());
    }

    /**
     * The empty string marks "no error", which hasRecentTransactionError treats as false because
     * it cannot be parsed.
     */
    public void clearTransactionError() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("transactionError", "");
        edit.apply();
    }

    @NonNull
    public String getServerLanguage() {
        return prefs.getString("SERVER_LANGUAGE", "");
    }

    public OptionalUpdateDialog getAdjustHelper() {
        return adjustHelper;
    }

    /**
     * Does nothing until initLineClient has created a client. logout() blocks on the network, so
     * startLineLogout runs this on its own thread; a failure is only logged.
     */
    public final void logoutLine() {
        LineApiClient client = lineClient;
        if (client != null) {
            LineApiResponse<?> result = client.logout();
            if (result.getResponseCode() != LineApiResponseCode.SUCCESS) {
                Logger2.warn("LINEからのログアウトに失敗しました。" + result);
            }
        }
    }

    public void setGoogleAdid(String googleAdid) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("GOOGLE_ADID", googleAdid);
        edit.apply();
    }

    public void setPayTempReason(String reason) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("pay_temp_reason", reason);
        edit.apply();
    }

    /**
     * Without location permission or a LocationManager this returns quietly. The request uses the
     * calling thread's Looper, so it must run on a thread that has one.
     */
    public void updateLocation() {
        Logger2.debug("updateLocation.");
        if (!hasLocationPermission()) {
            Logger2.debug("Permission is false");
            return;
        }
        LocationManager locMan = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locMan == null) {
            Logger2.debug("locationManager is null.");
            return;
        }

        // A minimum time and distance of zero ask for the first fix as soon as possible; each
        // listener unregisters itself after that fix.
        locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
    }

    public void resetLists() {
        newsPending = new ArrayList<ProductInfo>();
        newsHidden = new ArrayList<ProductInfo>();
        purchaseTransactionId = null;
    }

    public long getAcquirePointTime() {
        return prefs.getLong("ACQUIRE_POINT_TIME", 0);
    }

    public String getPurchaseTransactionId() {
        return purchaseTransactionId;
    }

    public void initLineClient() {
        if (lineClient == null) {
            lineClient = new LineApiClientBuilder(getApplicationContext(), "YOUR_LINE_CHANNEL_ID").build();
        }
    }

    public void setHardwareNo(String hardwareNo) {
        saveSecureValue("hardwareNo", hardwareNo);
    }

    public void setPaymentPrice(int paymentPrice) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("paymentPrice", paymentPrice);
        edit.apply();
    }

    /**
     * Order matters: instance and prefs must exist before getMaId, isLoggedIn, getAppId and
     * getFastMode run later in this method, and activityTracker must be registered before any
     * activity starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The handler that was installed before this one is captured so that every uncaught
        // exception is still passed on to it after logging.
        Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public volatile boolean mHandlingException = false;

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    // 例外発生時の無限ループを防ぐガード処理
                    if (!mHandlingException) {
                        // Only the first exception is logged, so an exception thrown while logging
                        // cannot start a loop; later exceptions are still forwarded in the finally
                        // block.
                        mHandlingException = true;
                        Logger2.error("アプリ内でキャッチされていない例外発生時の処理", e);
                    }
                } finally {
                    previousUncaughtExceptionHandler.uncaughtException(t, e);
                }
            }
        });

        // Set before anything else uses the singleton; the isLoggedIn call below goes through
        // getInstance.
        instance = this;

        prefs = getApplicationContext().getSharedPreferences("private_config", Context.MODE_PRIVATE);
        imageCache = new ImageCache();

        apiClient = new HealthConnectManager(
                new LocalDataSource(getApplicationContext()),
                new HealthConnectDataSource()
        );

        // LocalDatabase must be initialised before the DatabaseConfig builder is used.
        LocalDatabase.init(this);
        DatabaseConfig.Builder builder = new DatabaseConfig.Builder();
        builder.prepare();
        // 設定を管理するRealmConfigurationオブジェクトをビルドします。
        DatabaseConfig realmConfig = builder.name(IN_APP_DATA_STORE_FILENAME)
                .schemaVersion(IN_APP_DATA_STORE_SCHEMA_VERSION)
                .migration(realmSettings)
                .build();

        // Check if the file size is normal
        File fileSize = new File(realmConfig.getPath());
        long size = fileSize.length();
        // The database file is compacted when it does not exist yet or its length is at least 24
        // bytes; only a file that exists and is shorter skips compaction.
        if (!fileSize.exists() || size >= 24) {
            LocalDatabase.compact(realmConfig);
        }
        // Later default database openings use this configuration with its name, schema version and
        // migration.
        LocalDatabase.setDefaultConfiguration(realmConfig);

        // Adjustインスタンスを作成します
        adjustTracker.initAdjust(this, LogLevel.VERBOSE);

        // Activity ライフサイクル用コールバックを登録します（プロセスの開始ごとに空の状態から）。
        activityTracker = new ActivityStack();
        // Replaces the static instance with a fresh stack, so tracking starts empty in each
        // process before callbacks are registered.
        registerActivityLifecycleCallbacks(activityTracker);

        // getMaId decrypts the stored id, migrating it if needed; a stored id re-sets the Firebase
        // user id at every start.
        if (getMaId() != null) {
            FirebaseAnalytics.getInstance(this).setUserId(AppUtils.toAnalyticsUserId(getMaId()));
        }

        // アプリバージョン送信
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.APP_VERSION, AppUtils.getAppVersionName());

        // 端末認証の保存値送信
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.DEVICE_AUTH,
                String.valueOf((isAppSecuritySetting() ? AnalyticsTracker.DeviceAuthStatus.ON
                        : AnalyticsTracker.DeviceAuthStatus.OFF).getValue()));

        // ログイン状態
        if (VmApp.getInstance().isLoggedIn()) {
            AnalyticsTracker.setUserProperty(this, UserPropertyKey.LOGIN,
                    String.valueOf(AnalyticsTracker.LoginStatus.LOGGED_IN.getValue()));
        } else {
            AnalyticsTracker.setUserProperty(this, UserPropertyKey.LOGIN,
                    String.valueOf(AnalyticsTracker.LoginStatus.NOT_LOGGED_IN.getValue()));
        }

        // アプリID送信
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.APP_ID, getAppId());

        //省電力設定アプリ利用状態 1:ON　0:OFF
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.FAST_MODE_STATUS,
                VmApp.getInstance().getFastMode().equals("1") ? String.valueOf(AnalyticsTracker.FastModeStatus.ON.getValue())
                        : String.valueOf(AnalyticsTracker.FastModeStatus.OFF.getValue()));

        // Puree is initialised last, with a new configuration and thread pool from
        // createApiClient.
        Puree.initialize(createApiClient(this));
    }

    @Nullable
    public Location getBestLocation(LocationManager locationManager) {
        if (!hasLocationPermission()) {
            Logger2.debug("Permission is false");
            return null;
        }

        Location result = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Logger2.info("GPS_PROVIDER:lastKnownLocation=" + result);
        }
        if (result == null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                result = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                Logger2.info("NETWORK_PROVIDER:lastKnownLocation=" + result);
            }
        }
        return result;
    }

    /**
     * カードタイプIDからカードタイプ名を取得する
     */
    public String getCardTypeNameById(@Nullable String cardTypeId) {
        // Null gives "". Any other value must be a decimal index that exists in the cardType
        // array.
        if (cardTypeId == null) {
            return "";
        } else {
            String[] cardTypeArray = getResources().getStringArray(R.array.cardType);
            int cardTypeCode = Integer.parseInt(cardTypeId);
            String cardTypeCodeLabel = cardTypeArray[cardTypeCode];
            return cardTypeCodeLabel;
        }
    }

    /**
     * Runs the blocking logout on a new thread so the caller is not held up by the network call.
     */
    public void startLineLogout() {
        new Thread(() -> {
            logoutLine();
        }).start();
    }

    public void initHealthConnect() {
        // The client is created once, and only when Health Connect is available; it stays null
        // otherwise.
        if (HealthConnectChecker.INSTANCE.isAvailable(getAppContext()) && healthConnectClient == null) {
            healthConnectClient = HealthConnectClient.getOrCreate(getAppContext());
        }
    }

    /**
     * 合計金額を支払金額とマルチペイメント金額に振り分けて保存する。
     */
    public void applyPayment(int totalAmount) {
        // With multi-payment on, the stored valueTotal is spent first. A total of 500 with 300
        // available stores payment 200 and multi 300; with 800 available it stores payment 500 and
        // multi 0. With multi-payment off the whole total becomes the payment price.
        int calculatePrice = getValueTotal();
        if (isMultiPayment()) {
            if (calculatePrice >= totalAmount) {
                setPaymentPrice(totalAmount);
                setMultiPaymentPrice(0);
            } else {
                int balance = totalAmount - calculatePrice;
                setPaymentPrice(balance);
                setMultiPaymentPrice(calculatePrice);
            }
        } else {
            setPaymentPrice(totalAmount);
            setMultiPaymentPrice(0);
        }
    }

    public void markSetupFinished() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("hasFinishedSetup", true);
        edit.apply();
    }

    public long getPayTime() {
        return prefs.getLong("PAY_TIME", 0);
    }

    /**
     * Uses the same stored code as getCardTypeText but indexes the cardType array instead, so both
     * arrays need an entry for every stored code.
     */
    public String getCardTypeLabel() {
        int cardTypeCode = prefs.getInt(AUTHORIZE_CARD_TYPE_CODE, PayAuthorizeVO.CardType.UNKNOWN.getCardTypeValue());
        String[] cardTypeArray = getResources().getStringArray(R.array.cardType);
        String cardTypeCodeLabel = cardTypeArray[cardTypeCode];
        return cardTypeCodeLabel;
    }

    /**
     * A null result saves AUTHORIZE_NG, the given reason, an UNKNOWN card type and no image.
     */
    public void saveAuthorizeResult(PayAuthorizeVO authorizeResult, PayAuthorizeVO.AuthorizeReason authorizeReason) {
        if (authorizeResult == null) {
            saveAuthorizeStatus(PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_NG);
            saveAuthorizeReason(authorizeReason);
            saveCardType(PayAuthorizeVO.CardType.UNKNOWN);
            saveCardTypeImage(null);
        } else {
            // For a non-null result, null status, reason or card type fields are skipped by their
            // saveX methods and keep older values, while a null image URL removes the stored
            // image.
            saveAuthorizeStatus(authorizeResult.status);
            saveAuthorizeReason(authorizeResult.reason);
            saveCardType(authorizeResult.cardType);
            saveCardTypeImage(authorizeResult.cardBrandImageUrl);
        }
    }

    /**
     * Writes a JSON array of longs under importantNewsIdAlreadyList; null leaves the stored value
     * untouched.
     */
    public void saveImportantNewsIds(List<Long> importantNewsIds) {
        if (importantNewsIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for (int index = 0; index < importantNewsIds.size(); index++) {
                jsonArray.put(index, importantNewsIds.get(index));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("importantNewsIdAlreadyList", jsonArray.toString());
        edit.apply();
    }

    public void setPioServerPort(String port) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.PIO_SERVER_PORT), port);
        edit.apply();
    }

    /**
     * Returns the decrypted token, or null when none is stored or decryption fails.
     */
    public String getAccessToken() {
        return getSecureValue("accessToken");
    }

    /**
     * Mirrors getImportantNewsIds for the light list written by saveLightImportantNewsIds.
     */
    public List<Long> getLightImportantNewsIds() {
        String lightImportantNewsIdsValue = prefs.getString("lightImportantNewsIdAlreadyList", null);
        List<Long> ids = new ArrayList<>();
        if (lightImportantNewsIdsValue != null) {
            try {
                JSONArray jsonArray = new JSONArray(lightImportantNewsIdsValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getLong(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ids;
    }

    //お知らせ リスト取得
    public List<ProductInfo> getNewsPending() {
        return newsPending;
    }

    public void putImageCache(ImageCache.CacheCategory type, String key, Bitmap bitmap) {
        Logger2.debug("put image cache with key : " + key);
        imageCache.putBitmap(type, key, bitmap);
    }

    public void setLocationRequested(boolean locationRequested) {
        this.locationRequested = locationRequested;
    }

    public void setPioServerUrl(String url) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(ServerUrlKey.getKeyName(ServerUrlKey.PIO_SERVER_URL), url);
        edit.apply();
    }

    @NonNull
    public int getAdidStatus() {
        // Returns 0 when unset or after clearAdid.
        return prefs.getInt(ADID_STATUS, 0);
    }

    @Nullable
    public String getLoginData() {
        return prefs.getString("loginData", null);
    }

    @Nullable
    public BaseDialogFragment3 pollDisplay() {
        // Removes and returns the oldest queued dialog, or null when the queue is empty.
        BaseDialogFragment3 result = pendingDisplayQueue.poll();
        Logger2.info("表示待機列から取得：" + result);
        return result;
    }

    public void setTwoBingoBadge(String days) {
        // Stores days with a "BINGO_2BINGOS_" prefix.
        prefs.edit().putString("two_bingo_badge", "BINGO_2BINGOS_" + days).apply();
    }

    public void setSessionFlag(int sessionFlag) {
        VmApp.sessionFlag = sessionFlag;
    }

    public void setPendingBytes(byte[] pendingImageBytes) {
        VmApp.pendingImageBytes = pendingImageBytes;
    }

    public String getMaId() {
        return getSecureValue("maId");
    }

    public int getWalletStatus() {
        return prefs.getInt("walletStatus", 0);
    }

    /**
     * 2ビンゴリーチバッジの未読状態を既読にする。
     */
    public void markTwoBingoReachBadgeRead(String days) {
        SharedPreferences.Editor edit = prefs.edit();
        // Only the exact "BINGO_REACH_" + days + "_UNREAD" value is rewritten without its suffix;
        // any other stored value is left as it is.
        if (prefs.getString("two_bingo_reach_badge", "").equals("BINGO_REACH_" + days + "_UNREAD")) {
            edit.putString("two_bingo_reach_badge", "BINGO_REACH_" + days).apply();
        }
    }

    public void setDebugDestination(String debugDestination) {
        this.debugDestination = debugDestination;
    }

    public void setPendingText(String pendingText) {
        VmApp.pendingText = pendingText;
    }

    public String getAppFirstBeginKey() {
        return prefs.getString("app_first_begin_key", "");
    }

    public String getCcpTag() {
        return ccpTag;
    }

    public String getDefaultApiBaseUrl() {
        return "https://api.app.vendor.example/";
    }

    public void removeDisplay(BaseDialogFragment3 dialog) {
        // Matching uses equals, and only the first equal entry is removed.
        if (pendingDisplayQueue.contains(dialog)) {
            Logger2.info("表示待機列から削除します：" + dialog);
            pendingDisplayQueue.remove(dialog);
        }
    }

    public void setDebugPath(String debugPath) {
        this.debugPath = debugPath;
    }

    /**
     * ステータスメッセージを設定する。
     *
     * @param statusMessage ステータスメッセージ
     */
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * アプリIDを取得する。
     *
     * @return アプリIDを返す。
     */
    public String getAppId() {
        return prefs.getString("appId", null);
    }

    public String getMissionStartDate() {
        return prefs.getString("missionStartDate", "1970/01/01");
    }

    public String getCampaignUrl() {
        return getServerUrl(ServerUrlKey.WEB_VIEW_CAMPAIGN_URL, "https://campaign.app.vendor.example/");
    }

    /**
     * Clears every key in private_config, including encrypted tokens, login data and server
     * overrides, and also clears NewsReadTracker. In-memory fields and statics keep their values.
     */
    public void clearAllSettings() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
        NewsReadTracker.INSTANCE.clear();
        Logger2.info("設定値をクリアしました。");
    }

    public void setAfterReset(boolean isAfterReset) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isAfterReset", isAfterReset);
        edit.apply();
    }

    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public String getAppIdSuffix() {
        // substring(3) drops the first three characters, so a non-empty appId shorter than three
        // characters would throw. Null or empty gives null.
        String appId = getAppId();
        if (TextUtils.isEmpty(appId)) {
            return null;
        } else {
            return appId.substring(3);
        }
    }

    public String getMultiPaymentCardBrandImageUrl() {
        return prefs.getString("multiPaymentCardBrandImageUrl", null);
    }

    public boolean isSetupFinished() {
        return prefs.getBoolean("hasFinishedSetup", false);
    }

    public void removeBirthday() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("birthdayCcp");
        edit.apply();
    }

    public void setDeviceChangeUploadSuccess(boolean deviceChangeUploadSuccess) {
        this.deviceChangeUploadSuccess = deviceChangeUploadSuccess;
    }

    /**
     * 改ざん防止トークンを設定する。
     */
    public void setLastPaymentId(String lastPaymentId) {
        this.lastPaymentId = lastPaymentId;
    }

    public String getAppPin() {
        String appPin = prefs.getString("appPin", null);
        return appPin;
    }

    public int getMultiPaymentPrice() {
        return prefs.getInt("multiPaymentPrice", 0);
    }

    public boolean hasPendingDisplay() {
        return !pendingDisplayQueue.isEmpty();
    }

    /**
     * Storing a null set removes the key, which isMustBuyHidden treats as nothing hidden.
     */
    public void clearMustBuyHidden() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(MUST_BUY_HIDDEN, null);
        edit.apply();
    }

    public void setMenuBadgeClicked(boolean clicked) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("app_begin_menu_is_click_key", clicked);
        edit.apply();
    }

    public void setPreviousPurchaseCash(boolean previousPurchaseCash) {
        // The write happens only while the stored authorize status is AUTHORIZE_OK; otherwise the
        // call is ignored and the old value stays.
        if (getAuthorizeStatus() == PayAuthorizeVO.AuthorizeStatus.AUTHORIZE_OK) {
            prefs.edit().putBoolean(USER_DEFAULTS_IS_PREVIOUS_PURCHASE_CASH, previousPurchaseCash).apply();
        }
    }

    public int getAutoSelectedSettlement() {
        return prefs.getInt("autoSelectedSettlement", 0);
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public boolean isAfterReset() {
        return prefs.getBoolean("isAfterReset", false);
    }

    public void setDeviceChangeDate(String date) {
        prefs.edit().putString("device_change_date", date).apply();
    }

    public void setChildUnderTwelve(Boolean childUnderTwelve) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isChildUnderTwelve", childUnderTwelve);
        edit.apply();
    }

    public void setAuthorizedFlag(boolean authorizedFlag) {
        VmApp.authorizedFlag = authorizedFlag;
    }

    public AfterLoginInfo getAfterLoginInfo() {
        Logger2.debug("getAfterLoginInfo＿＿" + afterLoginInfo);
        return afterLoginInfo;
    }

    public String getCcpId() {
        return ccpId;
    }

    public boolean isAppSecuritySetting() {
        boolean appSecuritySetting = prefs.getBoolean("isAppSecuritySetting", false);
        return appSecuritySetting;
    }

    public void putSecureValue(String value) {
        dataStore.putSecureValue(value);
    }

    public void setRegistrationIdUpdated(boolean isRegistrationIdUpdated) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("isRegistrationIdUpdated", isRegistrationIdUpdated);
        edit.apply();
    }

    /**
     * 自販機からのお知らせ一覧を設定します。
     *
     * @param importantNewsList お知らせ一覧情報
     */
    public void setImportantNewsList(List<ProductInfo> importantNewsList) {
        if (importantNewsList != null) {
            this.importantNewsList = importantNewsList;
        } else {
            this.importantNewsList = new ArrayList<>();
        }
    }

    /**
     * MUST BUY の予約で表示するお知らせのID。
     */
    public String loginToken;
    /**
     * These flags are in memory only and start false in each process.
     */
    public boolean bingoCompleted;
    public boolean refreshPending;
    public boolean sdkWrapperReady;
    public boolean cardInfoChanged;
    public boolean ticketRefreshFlag;
    public boolean cookieClearRequired;
    public String transitionSource;
    /**
     * 製品一覧のランディング画面を表示済みか。
     */
    public boolean landingShown;
    public boolean goWaitFlag;

    /**
     * Data Saver limits background data for this app only when the status is ENABLED; a missing
     * ConnectivityManager is treated as allowed.
     */
    public static boolean isBackgroundDataAllowed(Context context) {
        // Data Saver restricts background data for this app only when the status is ENABLED.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null || manager.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }

    /**
     * 画像読み込みでアプリのコンテキストとして渡す。
     */
    public static Context getImageLoadOption() {
        return getAppContext();
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * MUST BUY の予約で設定した値を消去する。支払い待ちの状態は残す。
     */
    public void clearSessionState() {
        // Clears the same fields as clearPurchaseState apart from paymentPending, and also
        // loginToken and ticketReady.
        ccpId = null;
        purchasingActive = false;
        userEmail = null;
        loginToken = null;
        cardNumber = null;
        ticketReady = false;
        couponCode = null;
    }

    public boolean isBingoCompleted() {
        return bingoCompleted;
    }

    public void setBingoCompleted(boolean bingoCompleted) {
        this.bingoCompleted = bingoCompleted;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * 表示中の画面のプログレスダイアログ。なければ null。
     */
    @Nullable
    public ProgressDialog getProgressDialog() {
        // The dialog comes from activityTracker's current activity; null when that is not a
        // BaseActivity.
        BaseActivity activity = getCurrentBaseActivity();
        return activity != null ? activity.getProgressDialog() : null;
    }

    public void setPurchaseUpdated(Boolean updated) {
        prefs.edit().putBoolean("purchaseUpdated", updated).apply();
    }

    public void setHistoryUpdated(Boolean updated) {
        prefs.edit().putBoolean("historyUpdated", updated).apply();
    }

    public void setStampUpdated(Boolean updated) {
        prefs.edit().putBoolean("stampUpdated", updated).apply();
    }

    /**
     * 購買後に更新された利用履歴がまだ見られていないか。
     */
    public boolean hasNewUsageHistory() {
        // setHistoryUpdated(true) raises this flag and markUsageHistoryRead clears it.
        return prefs.getBoolean("historyUpdated", false);
    }

    public void markUsageHistoryRead() {
        setHistoryUpdated(false);
    }

    public void setTicketRefreshFlag(boolean ticketRefreshFlag) {
        this.ticketRefreshFlag = ticketRefreshFlag;
    }

    /**
     * 自販機との接続が切れたときに、接続中だけの状態を消去する。
     */
    public void clearVendingMachine() {
        // Only the ticket map and tab mode are cleared; other purchase fields stay.
        tabItemListener = null;
        ticketMap = null;
    }

    public boolean isCardEmulationEnabled() {
        return prefs.getBoolean("cardEmulationEnabled", false);
    }

    public boolean isConnectionAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * 振動できる端末ならその Vibrator、できなければ null。
     */
    @Nullable
    public Vibrator getVibrationSetting() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator != null && vibrator.hasVibrator() ? vibrator : null;
    }

    /**
     * サーバーモード。3 のとき自販機のログを PIO サーバーへ送る。
     */
    public int getServerMode() {
        return prefs.getInt("serverMode", 3);
    }

    public void setSdkWrapperReady(boolean sdkWrapperReady) {
        this.sdkWrapperReady = sdkWrapperReady;
    }

    /**
     * ログイン後の戻り先が記録されている間はログインの途中。
     */
    public boolean isLoginFlowActive() {
        // Becomes true once setAfterLoginInfo stores a non-empty screen name, and stays true until
        // that name is replaced on the shared afterLoginInfo.
        return !TextUtils.isEmpty(afterLoginInfo.getScreenName());
    }

    public boolean isCookieClearRequired() {
        return cookieClearRequired;
    }

    public void setCookieClearRequired(boolean cookieClearRequired) {
        this.cookieClearRequired = cookieClearRequired;
    }

    public void setLoginType(LoginType loginType) {
        // The enum value string is stored; isLineLoggedIn compares it with LINE's value and
        // defaults to NONE when unset.
        prefs.edit().putString("loginType", loginType.getValue()).apply();
    }

    public boolean isLineLoggedIn() {
        return LoginType.LINE.getValue().equals(prefs.getString("loginType", LoginType.NONE.getValue()));
    }

    /**
     * ログイン情報を端末に書き込む。各 setter の値をまとめてディスクへ反映する。
     */
    public void saveLoginInfo() {
        // commit() writes synchronously on the calling thread, unlike the apply() used by the
        // setters.
        prefs.edit().commit();
    }

    /**
     * Re-sends APP_ID and LOGIN from the stored values, the same pair onCreate sends at start.
     */
    public void updateUserProperties() {
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.APP_ID, getAppId());
        AnalyticsTracker.setUserProperty(this, UserPropertyKey.LOGIN, String.valueOf((isLoggedIn()
                ? AnalyticsTracker.LoginStatus.LOGGED_IN : AnalyticsTracker.LoginStatus.NOT_LOGGED_IN).getValue()));
    }

    /**
     * Stores the year locally and sets the same value as the birth_year Firebase user property;
     * null is passed to both.
     */
    public void setBirthYear(@Nullable String birthYear) {
        prefs.edit().putString("birthYear", birthYear).apply();
        FirebaseAnalytics.getInstance(this).setUserProperty("birth_year", birthYear);
    }

    public void setCardInfoChanged(boolean cardInfoChanged) {
        this.cardInfoChanged = cardInfoChanged;
    }

    public void setAppInviteCompleted(boolean completed) {
        prefs.edit().putBoolean("appInviteCompleted", completed).apply();
    }

    public void setInviteCode(String inviteCode) {
        prefs.edit().putString("inviteCode", inviteCode).apply();
    }

    public void setInviteSymbol(String inviteSymbol) {
        prefs.edit().putString("inviteSymbol", inviteSymbol).apply();
    }

    public boolean isAppInviteCompleted() {
        return prefs.getBoolean("appInviteCompleted", false);
    }

    public String getInviteCode() {
        return prefs.getString("inviteCode", "");
    }

    public String getInviteSymbol() {
        return prefs.getString("inviteSymbol", "");
    }

    public String getSavedCampaignDate() {
        return prefs.getString("campaignReadDate", "");
    }

    /**
     * Stores the date string as given; getSavedCampaignDate returns "" until this is first called.
     */
    public void markCampaignRead(String date) {
        prefs.edit().putString("campaignReadDate", date).apply();
    }

    public String getSavedNoticeDate() {
        return prefs.getString("noticeReadDate", "");
    }

    public void markNoticeRead(String date) {
        prefs.edit().putString("noticeReadDate", date).apply();
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void setTransitionSource(String transitionSource) {
        this.transitionSource = transitionSource;
    }

    public boolean isNewMemberGuideRead() {
        return prefs.getBoolean("newMemberGuideRead", false);
    }

    public void setNewMemberGuideRead(boolean read) {
        prefs.edit().putBoolean("newMemberGuideRead", read).apply();
    }

    /**
     * The stored flag is inverted, so the badge shows until clearUsageBadge stores true.
     */
    public boolean isUsageBadgeVisible() {
        return !prefs.getBoolean("usageBadgeCleared", false);
    }

    public void clearUsageBadge() {
        prefs.edit().putBoolean("usageBadgeCleared", true).apply();
    }

    /**
     * 画面から始める遷移の前に、その画面を表示中の画面として記録する。
     */
    public void attachActivity(@Nullable Activity activity) {
        // Null or a non-BaseActivity leaves currentActivity unchanged.
        if (activity instanceof BaseActivity) {
            setCurrentActivity((BaseActivity) activity);
        }
    }

    /**
     * Reads a caller-chosen key; an unset key gives false.
     */
    public boolean getOpenedPage(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setOpenedPage(String key, boolean opened) {
        prefs.edit().putBoolean(key, opened).apply();
    }

    public void setArSupported(boolean supported) {
        prefs.edit().putBoolean("arSupported", supported).apply();
    }

    public boolean isLandingShown() {
        return landingShown;
    }

    public void setLandingShown(boolean landingShown) {
        this.landingShown = landingShown;
    }

    public void setGoWaitFlag(boolean goWaitFlag) {
        this.goWaitFlag = goWaitFlag;
    }

    /**
     * ウォークの利用者区分（activate / nonActivate / activateSub）を記録し、計測のユーザー属性にする。
     */
    public void setWalkUserType(String walkUserType) {
        // The stored type is also turned into a Firebase user-property name by
        // GenderMapper.toEventName, with the value "1".
        prefs.edit().putString("walkUserType", walkUserType).apply();
        FirebaseAnalytics.getInstance(this).setUserProperty(GenderMapper.toEventName(walkUserType), "1");
    }

    public void setThirdPartyInfo(String thirdPartyInfoJson) {
        prefs.edit().putString("thirdPartyInfo", thirdPartyInfoJson).apply();
    }

    /**
     * 位置情報を一度取得したら更新を停止するリスナー
     */
    public static class LocationUpdateListener implements LocationListener {
        /**
         * Unregisters itself after the first fix, so each listener passed to updateLocation
         * delivers at most one location per request.
         */
        @Override
        public void onLocationChanged(@NonNull Location location) {
            Logger2.debug("onLocationChanged. location=" + location);
            ((LocationManager) VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            Logger2.debug("onProviderDisabled. provider=" + provider);
            ((LocationManager) VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
            Logger2.debug("onProviderEnabled. provider=" + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only logs; this callback is not called from Android Q onward.
            Logger2.debug("onStatusChanged. provider=" + provider + ", status=" + status + ", extras=" + extras);
        }
    }

    /**
     * Each constant's key string equals its own name. These strings are the preference keys for
     * server overrides read by getServerUrl and written by the setters.
     */
    public enum ServerUrlKey {
        WAPI_BASE_URL("WAPI_BASE_URL"),
        WEB_VIEW_CAMPAIGN_URL("WEB_VIEW_CAMPAIGN_URL"),
        SWAPI_BASE_URL("SWAPI_BASE_URL"),
        NEXT_ARCH_API_BASE_URL("NEXT_ARCH_API_BASE_URL"),
        PURCHASE_LOG_URL("PURCHASE_LOG_URL"),
        PIO_SERVER_URL("PIO_SERVER_URL"),
        PIO_SERVER_PORT("PIO_SERVER_PORT");

        public final String key;

        ServerUrlKey(String key) {
            this.key = key;
        }

        public static ServerUrlKey[] allValues() {
            return ServerUrlKey.values();
        }

        /**
         * Returns the preference key used by the setters and getServerUrl; a null argument throws.
         */
        public static String getKeyName(ServerUrlKey serverUrlKeys) {
            return serverUrlKeys.key;
        }
    }

    /**
     * Login methods that setLoginType stores by value string. NONE is the default that
     * isLineLoggedIn assumes when nothing is stored.
     */
    public enum LoginType {
        NONE("none"),
        CCP("ccp"),
        LINE("line"),
        APPLE("apple");

        public final String value;

        LoginType(String value) {
            this.value = value;
        }

        public static LoginType[] allValues() {
            return LoginType.values();
        }

        public String getValue() {
            return this.value;
        }
    }
}
