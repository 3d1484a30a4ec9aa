/*
 * Abstract activity base that subclasses extend to share lifecycle handling, dialogs, permission
 * prompts and screen navigation around a vending-machine connection. onResume is the hub: it first
 * yields to any missing-permission request, then, once app setup is finished and the screen is not
 * the splash, drains queued dialogs, re-registers the activity as the VendingMachineController
 * listener, re-shows pending update, must-buy and stamp-error dialogs and opens the connected
 * screen when a machine is connected. onRestart acts only on a return from background, running the
 * version check outside HomeActivity, resuming the machine search and resetting per-visit flags.
 * The proximity popup is shown by one Runnable and closed by another posted on the same Handler
 * after VENDING_CLOSING_POPUP_EXIST_TIME. Static fields (isResumed, uniqueId, the loop counter and
 * time, the location-request flag) are shared by all instances, so one screen's lifecycle changes
 * what another reads.
 */
package jp.co.galrevik.vmapp.ui;

import com.google.gson.Gson;
import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zaltador.cokeon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import jp.co.galrevik.cocacolasdk.CCError;
import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.AnalyticsManager;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.notification.RegistrationIntentService;
import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.DrinkTicketGetGuideActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.dialog.VmPermissionDialog;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.mypage.MyPageActivity;
import jp.co.galrevik.vmapp.ui.news.NewsDetailActivity;
import jp.co.galrevik.vmapp.ui.news.NewsDetailWebViewActivity;
import jp.co.galrevik.vmapp.ui.news.V3ArticleDetailVO;
import jp.co.galrevik.vmapp.ui.news.V3NewsVO;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.paytouch.PayTouchWebViewActivity;
import jp.co.galrevik.vmapp.ui.start.FirstTimeStartupActivity;
import jp.co.galrevik.vmapp.ui.start.LaunchArgs;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.support.AppSettingActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.vending.VendingConnectedActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;

import unnamed.CampaignKeyApi;
import unnamed.TimingTracker;
import unnamed.ActivityStack;
import unnamed.AnalyticsLogger;
import unnamed.ApiCallback;
import unnamed.ApiEndpoints;
import unnamed.ApiResponse;
import unnamed.AppStateResetter;
import unnamed.AppUtils;
import unnamed.ArticleType;
import unnamed.AsyncRequestTask;
import unnamed.TransitionDestination;
import unnamed.BaseActivityTask;
import unnamed.BaseDialogFragment3;
import unnamed.BiometricAuthKt;
import unnamed.BluetoothErrorDialog;
import unnamed.CollectionUtils;
import unnamed.CouponAdapter;
import unnamed.DataSaverDialog;
import unnamed.DormantUserDialog;
import unnamed.DownloadCallback;
import unnamed.DpUtil;
import unnamed.ErrorDialogFactory;
import unnamed.ErrorDialogFragment2;
import unnamed.ErrorInfo;
import unnamed.ForceUpdateDialog;
import unnamed.GlobalNavigationAnimationManager;
import unnamed.GlobalNavigationFragment;
import unnamed.HomeBannerEvent;
import unnamed.HomeBannerParam;
import unnamed.HomePopupEvent;
import unnamed.HomePopupParam;
import unnamed.HttpAsyncTask;
import unnamed.LocationErrorDialog;
import unnamed.Logger2;
import unnamed.ModelDownloadTask;
import unnamed.MustBuyDialog;
import unnamed.MustBuyEvent;
import unnamed.MustBuyParam;
import unnamed.MustBuyRequest;
import unnamed.NearbyDialog;
import unnamed.NewsApi;
import unnamed.NewsDialog;
import unnamed.NewsEvent;
import unnamed.NewsParam;
import unnamed.OcrDetector;
import unnamed.OptionalUpdateDialog;
import unnamed.PayListener;
import unnamed.PaymentErrorLinkDialog;
import unnamed.PayPurchaseErrorDialog;
import unnamed.PermissionHelper;
import unnamed.PermissionItem;
import unnamed.RateDialogs;
import unnamed.ScreenTransitionInfo;
import unnamed.StampApi;
import unnamed.StampOtherCompanyErrorDialogFragment;
import unnamed.TargetingApi;
import unnamed.TicketInfo;
import unnamed.TicketReminderDialog;
import unnamed.VendingMachineController;
import unnamed.VibrateUtil;
import unnamed.VmErrorHandler;
import unnamed.VmParameterLoader;
import unnamed.WalkInfoUpdater;

/**
 * Implements the header, beacon and pay callbacks so each screen can receive them directly;
 * onResume hands this instance to VendingMachineController.setListener, so the most recently
 * resumed screen is the one that gets beacon events such as didEnterRegion and
 * didChangeButtonAvailable.
 */
public abstract class BaseActivity extends AppCompatActivity implements VmHeaderLayout.HeaderInteractionListener,
        VendingMachineController.BeaconListener, PayListener {

    /**
     * Intent extra keys shared between screens. The string value, not the constant name, is what
     * goes into the Intent, and several differ from their names (INTENT_KEY_MISSION_ID stores
     * "encryptedChallengeId", INTENT_KEY_CAMPAIGN_KEY stores "campaingnCode"), so sender and
     * receiver must both use the constant and a changed value changes what every receiver has to
     * read.
     */
    public static final String INTENT_KEY_FIRST_TIME = "firstTime";
    public static final String INTENT_KEY_NEED_VENDING_POPUP = "need_vending_closing_popup";

    public static final String INTENT_KEY_TITLE_RESOURCE_ID = "title";
    public static final String INTENT_KEY_CAMPAIGN_KEY = "campaingnCode";
    public static final String INTENT_KEY_MISSION_ID = "encryptedChallengeId";
    public static final String INTENT_KEY_CHECK_TICKET_COUNT = "ticketCount";
    public static final String INTENT_KEY_COUPON_CODE = "couponCode";
    public static final String INTENT_KEY_TRACKING_ID = "trackingId";
    public static final String INTENT_KEY_WALK_CAMPAIGN = "walkCampaign";
    public static final String INTENT_KEY_AUTO_OPEN = "autoOpen";
    public static final String INTENT_KEY_SKIP_GET_STAMP = "isSkipGetStamp";
    public static final String INTENT_KEY_SCREEN_NAME = "screenName";
    public static final String INTENT_KEY_SET_CODE = "setCode";
    public static final String INTENT_KEY_URL = "url";
    public static final String INTENT_KEY_NEWS_TITLE = "newsTitle";
    public static final String INTENT_KEY_AZURE_ID = "azureId";
    public static final String INTENT_KEY_JANRAIN_ID = "janrainId";
    public static final String INTENT_KEY_CONNECTED_TAB_MODE = "tabMode";
    public static final String INTENT_KEY_LOCATION = "location";
    public static final String INTENT_KEY_UNIQUE_ID = "uniqueId";
    public static final String INTENT_KEY_PRODUCT = "selectedProduct";
    public static final String INTENT_KEY_TICKET = "selectedTicket";
    public static final String INTENT_KEY_STAMP_DELAY = "isStampDelay";
    public static final String INTENT_KEY_DISPLAY_DISCOUNT_CODE = "displayDiscountCode";
    public static final String INTENT_KEY_IS_GRANT_CAMPAIGN_POINTS = "isGrantCampaignPoints";
    public static final String INTENT_KEY_PAYMENT_TYPE = "paymentType";
    public static final String INTENT_KEY_IS_MIGRATION = "isMigration";

    /**
     * Compared for equality with Uri.getScheme() in isExternalUrlSchemeOrUniversalLink to
     * recognise launches from the app's own URL scheme.
     */
    protected static final String EXTERNAL_URL_SCHEME = "com.zaltador.cokeon";
    /**
     * Static, so it holds across all screens; when true, onRestart records a fresh startTime and
     * asks HomeActivity to show its quick menu if needed.
     */
    public static boolean isShowQuickMenu = true;

    /**
     * Request code for the coarse/fine location request; its result marks
     * isDoneRequestBlePermission and answers mBLEPermissionListener in onRequestPermissionsResult.
     */
    protected static final int REQUEST_BLE_PERMISSIONS = 1;
    /**
     * Request code for the notification permission; its result is not inspected, it only chains
     * into requestLocationPermission(null).
     */
    private static final int REQUEST_POST_NOTIFICATIONS_PERMISSIONS = 4;
    /**
     * Stored via setAdidStatus and compared in callUpdateTargetingId: 2 is chosen when
     * isAdTrackingEnabled returns true, 3 otherwise.
     */
    public static final int ADID_PERMISSION_DENIED = 2;
    public static final int ADID_PERMISSION_AUTHORIZED = 3;
    /**
     * Milliseconds, used twice: the proximity popup closes this long after being shown, and
     * detectLoopConnectedActivity treats activations closer together than this as one burst.
     */
    public static final long VENDING_CLOSING_POPUP_EXIST_TIME = 3000;
    // 接続完了画面が最後にアクティブになった時刻.
    private static long beforeActivateTime;
    // 接続完了画面が短時間に連続してアクティブになった回数.
    private static int count;
    /**
     * Static hand-off value: setUniqueId stores it, and startWebViewNewsUrlActivity puts it into
     * the next news web view Intent once and then resets it to an empty string so it is not
     * reused.
     */
    static protected String uniqueId;
    /**
     * Simple class name of the last activity that went through onPause; shared statically so the
     * next screen can see where the user came from.
     */
    static protected String previousActivityName;

    /**
     * At most one spinner is tracked here; showProgressBeforeDisplayIfExists creates it and
     * finishProgressAndDisplayViewIfExists dismisses it and sets it back to null.
     */
    protected ProgressDialog progressDialog;

    /**
     * Set to true after the first location permission result and never set back to false in this
     * class, so on Android 12 and later requestLocationPermission stops prompting for the rest of
     * the process lifetime.
     */
    private static boolean isDoneRequestBlePermission = false;

    /**
     * Request code for BLUETOOTH_CONNECT and BLUETOOTH_SCAN; its result calls blPermissionCallback
     * and prepares the machine search.
     */
    private static final int REQUEST_NEARBY_DEVICES_PERMISSIONS = 3;
    /**
     * One-shot listener: every path that answers it sets it back to null, so a listener is told
     * the outcome at most once.
     */
    private BlePermissionListener mBLEPermissionListener;
    /**
     * Notified on every nearby-devices permission result, granted or not, and is not cleared
     * afterwards.
     */
    PermissionCallback blPermissionCallback = null;
    protected static final int REQUEST_BACK_RELOAD = 2;
    protected static final int REQUEST_PAY_HELP = 3;

    /**
     * Found by id in onResume and the header setup methods; shouldShowClosingPopup treats null as
     * a screen without a header and never shows the proximity popup there.
     */
    protected VmHeaderLayout vmHeader;
    /**
     * Makes the popup vibrate only on its first appearance after a return from background;
     * onRestart sets it back to false.
     */
    private boolean isAlreadyShowClosingPopup = false;
    /**
     * Guards downloadTopImageResources so the top image is fetched once per activity instance;
     * nothing resets it.
     */
    private boolean downloadTopImageBaseFlg = false;
    /**
     * Created when the activity is constructed, so it posts to the main thread; both popup
     * Runnables use it, which lets removeCallbacks cancel a pending close.
     */
    private final Handler handler = new Handler();
    /**
     * Time the proximity popup was last shown (also set on restart when the quick menu is
     * enabled); getRemainingTime measures from it.
     */
    private long startTime = 0L;
    /**
     * Static and shared by every screen: set in onResume, cleared in onPause. Android pauses the
     * leaving activity before resuming the next, so it tracks whichever screen is currently in
     * front.
     */
    private static boolean isResumed = false;

    /**
     * Shows the proximity popup; run on the UI thread through showVendingClosingPopup, and
     * re-running it while visible restarts the close timer.
     */
    private final Runnable showVendingClosingPopupTask = new Runnable() {
        @Override
        public void run() {
            // Screens whose layout has no closing_popup view simply skip the popup.
            View closingPopup = findViewById(R.id.closing_popup);
            if (closingPopup == null) {
                return;
            }

            ViewGroup.MarginLayoutParams closingPopupParams = (ViewGroup.MarginLayoutParams) closingPopup.getLayoutParams();
            // Places the popup above the global navigation: navigation height plus 26dp in pixels.
            // If the navigation is 150px and dpToPx returns 78 for 26dp, the bottom margin becomes
            // 228px.
            closingPopupParams.bottomMargin = VmApp.getInstance().getGlobalNavigationHeight() + Math.round(DpUtil.dpToPx(26.0F));
            closingPopup.setLayoutParams(closingPopupParams);

            // Cancels any close already queued so a repeated show gets a full
            // VENDING_CLOSING_POPUP_EXIST_TIME instead of closing early.
            handler.removeCallbacks(closeVendingClosingPopupTask);
            // The listener removes itself before starting VendingMachineActivity so a second tap
            // cannot start it twice; FLAG_ACTIVITY_NEW_TASK is needed because the start goes
            // through the application context, not an activity.
            closingPopup.setOnClickListener(v -> {
                closingPopup.setOnClickListener(null);
                closingPopup.setVisibility(View.GONE);

                Intent intent = new Intent(VmApp.getAppContext(), VendingMachineActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VmApp.getAppContext().startActivity(intent);
            });
            closingPopup.setVisibility(View.VISIBLE);

            View globalNavigationFragmentContainer = findViewById(R.id.global_navigation_fragment_container);
            // The navigation is hidden only when its container has moved below the top of the
            // screen (getY() > 0), so it is not hidden twice.
            if (globalNavigationFragmentContainer != null && globalNavigationFragmentContainer.getY() > 0) {
                GlobalNavigationAnimationManager manager = new GlobalNavigationAnimationManager(VmApp.getAppContext(), globalNavigationFragmentContainer);
                manager.hide();
            }
            // Vibration happens on the first show after a return from background; later shows in
            // the same visit stay silent.
            if (!isAlreadyShowClosingPopup) {
                VibrateUtil.vibrate(BaseActivity.this, 4, 100L, 1);
                isAlreadyShowClosingPopup = true;
            }

            VmApp.getInstance().attachDataStore(BaseActivity.this, "自販機近接案内（ポップアップ）");

            // Showing the popup also asks the controller to begin automatic connection.
            VendingMachineController.getInstance().startAutoConnect();

            // Queues the auto-close and records the show time; getRemainingTime counts down from
            // startTime against the same 3000 ms.
            handler.postDelayed(closeVendingClosingPopupTask, VENDING_CLOSING_POPUP_EXIST_TIME);
            startTime = System.currentTimeMillis();
        }
    };

    /**
     * Runs from the handler after the popup lifetime; does nothing when the layout has no popup
     * view, otherwise hides it through closeVendingClosingPopup.
     */
    private final Runnable closeVendingClosingPopupTask = () -> {
        View closingPopup = findViewById(R.id.closing_popup);
        if (closingPopup == null) {
            return;
        }

        closeVendingClosingPopup();
    };

    /**
     * Launch-time sequence: token and server updates plus the OCR model download, then walk
     * information, then the parameter file. Each call starts its own work without waiting for the
     * previous one to finish.
     */
    public void callApiAppLaunch() {
        callApiAsynchronousScreenDisplay();
        updateWalkInformation();
        getVmParameterFile();
    }

    /**
     * Sends the version request with a VersionCheckCallback built from this activity and both
     * callbacks; onRestart passes showVendingGuideActivityOnReturnFromBackground as the
     * UpdateCallback and callApiAsynchronousScreenDisplay as the VersionCheckCallback2.
     */
    public void callCheckAppVersion(UpdateCallback onSetupComplete, VersionCheckCallback2 onImageDownloadComplete) {
        MustBuyRequest request = new MustBuyRequest();
        request.request(new VersionCheckCallback(BaseActivity.this, BaseActivity.this, BaseActivity.this, onImageDownloadComplete, onSetupComplete));
    }

    /**
     * Same version request with a plain ApiCallback, so the result is not acted on by this class.
     */
    public void checkAppVersionForPush() {
        MustBuyRequest request = new MustBuyRequest();
        request.request(new ApiCallback());
    }

    /**
     * Refreshes the device token, sends server-side updates, and starts the OCR model download
     * whose completion is only logged.
     */
    public void callApiAsynchronousScreenDisplay() {
        checkUpdateDeviceToken();
        updateServerInformation();
        OcrDetector ocrDetector = new OcrDetector();
        ocrDetector.downloadModel(() -> Logger2.info("学習モデルダウンロード完了"));
    }

    /**
     * Insets are applied only on Android 12L and later, the same versions on which onCreate
     * enables edge-to-edge drawing, so content is pushed clear of the system bars exactly where it
     * would otherwise draw under them.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            applySystemBarInsets();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        // Inflates with no parent and routes through the View overload so both setContentView
        // variants get the same inset handling.
        setContentView(LayoutInflater.from(this).inflate(layoutResId, null));
    }

    /**
     * Turns system bar insets into margins on the content view: top margin from the status bar,
     * bottom margin from the navigation bar. With a 24px status bar and 48px navigation bar the
     * margins become 24 and 48. Returning CONSUMED stops children from applying the insets again;
     * the content view's layout params must be MarginLayoutParams for the cast to succeed.
     */
    public void applySystemBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, windowInsets) -> {
            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navigationBars = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.topMargin = statusBars.top;
            params.bottomMargin = navigationBars.bottom;
            view.setLayoutParams(params);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    // ------------------------------------------------------------------------------------------
    // Life cycle.
    // ------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Android 12L以上の端末ではEdge to Edge対応を適用する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            // Enabled before super.onCreate, and only on 12L and later, matching the version check
            // in setContentView that adds the compensating margins.
            EdgeToEdge.enable(this);
        }

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On Android 14 and later the open and close transitions are overridden with the
            // zero-named animation resources; on older versions the startActivity override calls
            // overridePendingTransition(0, 0) instead.
            overrideActivityTransition(OVERRIDE_TRANSITION_OPEN, R.anim.animation_fadein_zero, R.anim.animation_fadeout_zero);
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.animation_fadeout_zero, R.anim.animation_fadein_zero);
        }

        Logger2.endScope();
        Logger2.info("Activity onCreated. Class=" + this.getClass());
    }

    /**
     * Decides how the vending-machine controller is prepared at launch: the first-time,
     * device-change and login screens skip it entirely, the splash calls setup2 with the
     * application context, and every other screen calls fetchModelDependentInfo.
     */
    private void checkUpdateDeviceToken() {
        if (this instanceof FirstTimeStartupActivity) {
            Logger2.info("BaseActivity - checkUpdateDeviceToken return");
            return;
        }
        if (this instanceof DeviceChangeActivity) {
            Logger2.info("BaseActivity - checkUpdateDeviceToken return");
            return;
        }
        if (this instanceof LoginActivity) {
            Logger2.info("BaseActivity - checkUpdateDeviceToken return");
            return;
        }
        if (this instanceof SplashActivity) {
            Logger2.info("SplashActivity - startUp() setup() call");
            VendingMachineController manager = VendingMachineController.getInstance();
            manager.setup2(VmApp.getAppContext());
        } else {
            Logger2.info("BaseActivity - onRestart() - setModelDependentInfo() call");
            VendingMachineController controller = VendingMachineController.getInstance();
            controller.fetchModelDependentInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Must run before setSplashFinish: checkShowVmReviewFragment needs isSplashStarted to
        // still be true, and clearing it right after means the review dialog can appear only on
        // the first start following a splash launch.
        if (checkShowVmReviewFragment()) {
            RateDialogs rateDialogs = RateDialogs.newInstance();
            rateDialogs.show(getFragmentManager(), RateDialogs.class.getSimpleName());
        }

        setSplashFinish();
        // Refreshes the navigation's machine icon each time the screen becomes visible.
        activateVmIcon();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the permission check so isStateResumed is true even when the method returns
        // early below.
        isResumed = true;

        Logger2.info("Activity count=" + VmApp.activityTracker);

        // 不足している権限があれば、その要求を優先する
        PermissionHelper helper = new PermissionHelper((this));
        ArrayList<PermissionItem> missingPermissions = helper.getMissingPermissions();
        if (!CollectionUtils.isEmpty(missingPermissions)) {
            helper.requestPermissions((this), missingPermissions);
            // The early return skips everything after it, including the queued dialogs, URL-scheme
            // transitions and header listener; they run on a later onResume once no permission is
            // missing.
            return;
        }

        VmApp vmApp = VmApp.getInstance();
        // The splash is excluded and nothing here runs until setup has finished, so queued dialogs
        // and controller wiring wait for the first real screen.
        if (vmApp.isSetupFinished() && !(this instanceof SplashActivity)) {
            if (canShowDialog()) {
                // Drains the whole queue at once, showing each dialog under its own tag; when
                // canShowDialog is false the dialogs stay queued for a later resume.
                while (vmApp.hasPendingDisplay()) {
                    BaseDialogFragment3 dialog = vmApp.pollDisplay();
                    dialog.show(getFragmentManager(), dialog.getTag());
                }
            }
            Logger2.info("BaseActivity onResume() - setup() call");
            VendingMachineController controller = VendingMachineController.getInstance();
            controller.setup2(VmApp.getAppContext());
            // setup2 is called on every qualifying resume and the listener is replaced by this
            // screen, so beacon callbacks follow the foreground screen.
            controller.setListener(this);
            boolean isVisible = VmApp.activityTracker.isVisible();
            // The controller's background flag is derived from the tracker; when the app is not
            // visible partial state is cleared as well, mirroring onStop.
            controller.setBackgroundStatus2(!isVisible);
            if (!isVisible) {
                AppStateResetter.Companion.clearPartialState();
            }
            // The connected screen is not started from itself; elsewhere it opens only while a
            // machine is connected.
            if (!(this instanceof VendingConnectedActivity)) {
                showVendingConnectedActivity();
            }
            OptionalUpdateDialog optionalUpdate = VmApp.getInstance().getAdjustHelper();
            // The optional update slot is cleared after being shown, so it appears once; the force
            // update dialog is stored back by its show method and reappears on every resume.
            if (optionalUpdate != null) {
                showOptionalUpdateDialogFragmentIfExists(optionalUpdate);
            }
            ForceUpdateDialog forceUpdate = VmApp.getInstance().getPendingDialog();
            if (forceUpdate != null) {
                showForceUpdateDialogFragmentIfExists(forceUpdate);
            }
            // While connected the screen is kept on; otherwise the splash flag is cleared.
            if (controller.isConnected2()) {
                VmApp.getInstance().keepScreenOn();
            } else {
                VmApp.getInstance().clearSplashFlag();
            }
            // HomeActivity is excluded here, so the must-buy dialog is not handled by this step on
            // the home screen.
            if (!(this instanceof HomeActivity)) {
                dismissMustBuyDialogAndShowNewOneIfNecessary();
            }
            StampOtherCompanyErrorDialogFragment stampError = VmApp.getInstance().getClientState();
            // Like the force update dialog, the stamp error dialog is stored back after showing
            // and appears again on each qualifying resume until the slot is cleared elsewhere.
            if (stampError != null) {
                showVmGettingStampOtherCompanyErrorDialogFragmentIfExists(stampError);
            }

            updateNewlyArrivedMark();
        }

        // URLスキームでの遷移待ちがあれば遷移する
        showNextURLSchemeActivity();

        //各画面にヘッダーを設定します。
        vmHeader = findViewById(R.id.vmHeader);
        if (vmHeader != null) {
            vmHeader.setOnHeaderInteractionListener(this);
        }
    }

    /**
     * Shows the must-buy dialog, or replaces one already showing. It gives way to update dialogs
     * found under the "forceUpdate" and "optionalUpdate" tags. With no existing dialog, a new one
     * is shown only while purchasing is active. With an existing one, the new dialog is shown from
     * the old one's dismiss action, and the old one is dismissed only while a screen is resumed;
     * otherwise it stays up with the action attached.
     */
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger2.debug("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        if (!canShowDialog()) {
            Logger2.debug("ダイアログ表示対象外。");
            return;
        }

        // アップデートダイアログが表示されていた場合は表示しない
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag("forceUpdate") != null
                || fm.findFragmentByTag("optionalUpdate") != null) {
            Logger2.info("アップデートダイアログ表示中のため、MustBuyの表示をスキップ");
            return;
        }

        MustBuyDialog dialog = (MustBuyDialog) fm.findFragmentByTag("VmMustBuyDialogFragment");
        if (dialog == null) {
            Logger2.debug("mustBuyDialogFragment is null.");
            if (VmApp.getInstance().isPurchasingActive()) {
                Logger2.info("MustBuy ダイアログを表示します。");
                showMustBuyDialogFragment();
            }
        } else {
            Logger2.debug("mustBuyDialogFragment=" + dialog);

            if (VmApp.getInstance().isPurchasingActive()) {
                Logger2.info("MustBuy ダイアログを閉じた後、新しいMustBuyダイアログを表示します。");
                dialog.setDismissAction(() -> {
                    Logger2.debug("VmMustBuyDialogFragment.OnDismissListener.onDismiss.");
                    showMustBuyDialogFragment();
                });
            }

            Logger2.debug("既存の MustBuy ダイアログを除去");
            if (isResumed) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Builds the must-buy dialog. On any button, a login token that is empty or "0" stops the
     * handler; otherwise session state is cleared and, for the OK button, that token value is
     * passed on to startNewsDetailActivity as the news id.
     */
    private void showMustBuyDialogFragment() {
        MustBuyDialog dialog = MustBuyDialog.newInstance();

        dialog.setResultListener((dialogFragment, which) -> {
            Logger2.info("VmMustBuyDialogFragment.onClick buttonIndex=" + which);
            String dellId = VmApp.getInstance().getLoginToken();
            if (TextUtils.isEmpty(dellId) || dellId.equals("0")) {
                return;
            }

            VmApp.getInstance().clearSessionState();

            if (which == dialog.getOkButtonIndex()) {
                startNewsDetailActivity(dellId);
            }

        });

        // When no screen is resumed the prepared dialog is dropped, and the progress handling at
        // the end is skipped too.
        if (!isResumed) {
            return;
        }

        // A pending payment skips the dialog: the flag is cleared so this happens once, the news
        // detail opens straight away with the login token, and a skip event carrying the card
        // number is logged.
        if (VmApp.getInstance().isPaymentPending()) {
            VmApp.getInstance().setPaymentPending(false);
            String customerId = VmApp.getInstance().getLoginToken();

            if (TextUtils.isEmpty(customerId) || customerId.equals("0")) {
                return;
            }

            VmApp.getInstance().clearSessionState();
            startNewsDetailActivity(customerId);

            Map<MustBuyParam, String> data = new HashMap<>();
            data.put(MustBuyParam.ID, VmApp.getInstance().getCardNumber());
            AnalyticsTracker.logMustBuyEvent(this, MustBuyEvent.MUST_BUY_SKIP_DIALOG, data);
        } else {
            dialog.show(getFragmentManager(), "VmMustBuyDialogFragment");
        }

        // Any showing spinner is dismissed first because showProgress returns without change while
        // one is visible; the pair leaves exactly one fresh spinner on screen.
        finishProgress();
        showProgress();
    }

    /**
     * Each call starts at most one queued target, so a queue of three targets is worked through
     * over three resumes. A target with an Intent is started as is; otherwise its extras are
     * passed as label to newsId, URL to url and title to uniqueIdValue of
     * startNewsAndNewsDetailActivity.
     */
    private void showNextURLSchemeActivity() {
        // URLスキームで起動された場合は、待機中の遷移先を順に起動する
        Queue<LaunchArgs> pendingStarts = SplashActivity.pendingStarts;
        if (pendingStarts != null && !pendingStarts.isEmpty()) {
            LaunchArgs nextURLSchemeActivity = pendingStarts.poll();
            if (nextURLSchemeActivity == null) {
                return;
            }
            Intent startActivity = nextURLSchemeActivity.getIntent();
            LaunchArgs.LaunchExtras extraParam = nextURLSchemeActivity.getExtras();
            if (startActivity != null) {
                startActivity(startActivity);
            } else if (extraParam != null) {
                startNewsAndNewsDetailActivity(extraParam.getLabel(), extraParam.getUrl(), extraParam.getTitle());
            }
        }
    }

    @Override
    public void finishAndBack() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        previousActivityName = this.getClass().getSimpleName();
        Logger2.info("onPause is called. VmApp.isInForeground()=" + VmApp.isActivityVisible());
        Logger2.debug("onPaused Class Name=" + previousActivityName);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityStack track = VmApp.activityTracker;
        Logger2.info("onStop is called. Activity count=" + track);
        Logger2.info("isApplicationVisible=" + track.isVisible());
        VendingMachineController controller = VendingMachineController.getInstance();
        if (!track.isVisible()) {
            controller.setBackgroundStatus2(true);
            AppStateResetter.Companion.clearPartialState();
        }
        if (controller.isConnected2() && !track.isVisible()) {
            Logger2.info("自販機接続中のバックグランド移行");
            if (AppUtils.isDataSaverOn() && AppUtils.isMeteredNetwork()) {
                Logger2.info("データセーバー：ON且つ、バックグラウンド且つ、従量制ネットワーク使用中の為、切断します。");
                VendingMachineController.getInstance().checkReadiness();
            }
        }

        // The spinner is dismissed here only when canShowDialog holds, that is setup finished, an
        // activity visible and this not the splash.
        if (canShowDialog()) {
            finishProgress();
        }
    }

    @Override
    public void onDestroy() {
        Logger2.info("onDestroy is called.");
        // Dismissed before super.onDestroy so no dialog window outlives the activity that owns it.
        finishProgress();
        super.onDestroy();
    }
    // ------------------------------------------------------------------------------------------
    // Event listeners.
    // ------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS_PERMISSIONS) {
            // The notification result is only a trigger: a 1 ms post runs the location request
            // after this callback has returned, with no listener to answer.
            new Handler().postDelayed(() -> requestLocationPermission(null), 1);
        } else if (requestCode == REQUEST_BLE_PERMISSIONS) {
            // Marked done whatever the result, which stops later automatic prompts on Android 12
            // and later.
            setIsDoneRequestBlePermission(true);
            // Only the first grant result is checked, which is coarse location in the arrays
            // requested by requestLocationPermission. The listener is called once and then cleared.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mBLEPermissionListener != null) {
                    mBLEPermissionListener.onBlePermissionResult(true);
                    mBLEPermissionListener = null;
                }
            } else {
                if (mBLEPermissionListener != null) {
                    mBLEPermissionListener.onBlePermissionResult(false);
                    mBLEPermissionListener = null;
                }
            }
        } else if (requestCode == REQUEST_NEARBY_DEVICES_PERMISSIONS) {
            // The callback hears about every nearby-devices result, granted or not; preparing the
            // search follows on Android 12 and later.
            if (blPermissionCallback != null) {
                blPermissionCallback.onPermissionHandled();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VendingMachineController.getInstance().prepareStartVmSearch();
            }
        }
    }

    @Override
    public void didEnterRegion() {
        Logger2.debug("didEnterRegion.");
        activateVmIcon();
    }

    @Override
    public void didExitRegion() {
        Logger2.debug("didExitRegion.");
        activateVmIcon();
    }

    @Override
    public void didChangeButtonAvailable(boolean isAvailable) {
        Logger2.debug("didChangeButtonAvailable. available=" + isAvailable);
        if (isAvailable && VmApp.isActivityVisible() && !VendingMachineController.cardEmulationDone && !VendingMachineController.getInstance().isConnected2() && !(this instanceof VendingMachineActivity)) {
            Intent intent = new Intent(VmApp.getAppContext(), VendingMachineActivity.class);
            intent.putExtra("force_show_percentage", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onConnect() {
        Logger2.debug("onConnect.");
    }

    @Override
    public void onDisConnect() {
        Logger2.debug("onDisConnect.");
    }

    @Override
    public boolean isStateResumed() {
        return isResumed;
    }

    // ------------------------------------------------------------------------------------------
    // UI event handlers.
    // ------------------------------------------------------------------------------------------
    public boolean canShowDialog() {
        if (VmApp.getInstance().isSetupFinished() && VmApp.isActivityVisible() && !(this instanceof SplashActivity)) {
            Logger2.info("ダイアログ表示対象。");
            return true;
        } else {
            Logger2.info("ダイアログ表示対象ではない。");
            return false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Acts only when the tracker reports a return from background, so moving between screens
        // of the app does nothing here.
        if (!VmApp.activityTracker.isBackgrounded()) {
            return;
        }
        Logger2.info("Return from background. Call checkAppVersion.");
        // With the app lock on, the lock screen comes up over the screen the app returns to (the
        // lock screen itself prompts again on its own resume).
        if (!(this instanceof AuthActivity) && BiometricAuthKt.shouldShowPrompt(this)) {
            // The lock screen is not started over itself.
            startActivity(new Intent(getApplicationContext(), AuthActivity.class));
        }
        boolean isHomeActivity = this instanceof HomeActivity;
        if (!isHomeActivity) {
            // Outside HomeActivity the version check runs with two follow-ups: the proximity guide
            // once setup completes and the screen-display API calls once the image step completes.
            callCheckAppVersion(this::showVendingGuideActivityOnReturnFromBackground, this::callApiAsynchronousScreenDisplay);
        }
        TimingTracker.INSTANCE.reset();

        // The search resumes unless this is LoginActivity with the login flow active; any other
        // screen resumes it regardless of the flow flag.
        if (!(this instanceof LoginActivity) || !VmApp.getInstance().isLoginFlowActive()) {
            VendingMachineController.getInstance().resumeVmSearch();
        }

        if (isShowQuickMenu) {
            startTime = System.currentTimeMillis();
            if (isHomeActivity) {
                ((HomeActivity) this).showQuickMenuIfNeeded();
            }
        }
        // Per-visit resets: the popup may vibrate again and didChangeButtonAvailable may again
        // open the machine screen.
        isAlreadyShowClosingPopup = false;
        VendingMachineController.cardEmulationDone = false;
        VendingMachineController.getInstance().sendFilesToPio();
    }

    /**
     * Android 12 and later only. If BLUETOOTH_CONNECT is denied and no rationale is due, an
     * explanation dialog leads to a request for CONNECT and SCAN under code 3; any other state,
     * including granted, goes straight to prepareStartVmSearch. Older versions do nothing here.
     */
    public void requestAroundDevicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String bluetoothConnectPermission = Manifest.permission.BLUETOOTH_CONNECT;
            if (ContextCompat.checkSelfPermission(this, bluetoothConnectPermission) == PackageManager.PERMISSION_DENIED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, bluetoothConnectPermission)) {

                String text1 = getString(R.string.strAboutNearbyDevicesAccess);
                String text2 = getString(R.string.strAllowNearbyDevices);
                int resId = R.drawable.information_nearby_firsttime;
                BaseDialogFragment3 dialog = VmPermissionDialog.Companion.newInstance(text1, text2, resId);
                dialog.setResultListener((dialogFragment, which) -> {
                    String[] permissions = {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_NEARBY_DEVICES_PERMISSIONS);
                });
                dialog.show(getFragmentManager(), VmPermissionDialog.class.getSimpleName());
            } else {
                VendingMachineController.getInstance().prepareStartVmSearch();
            }
        }
    }

    /**
     * Asks only on Android 13 and later, while denied and with no rationale due; when no request
     * is made, the location request that the result would trigger does not follow from here.
     */
    public void requestPostNotificationsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_POST_NOTIFICATIONS_PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 900 is the one this class uses when starting MaintenanceInformationActivity; an OK
        // result restarts this screen from its own Intent without animation, and the current
        // instance is not finished here.
        if (requestCode == 900 && resultCode == RESULT_OK) {
            // MaintenanceInformationActivity で OK ボタン押下された場合
            Logger2.debug("Activity を再起動します。");
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (requestCode == 100) {
            Logger2.debug("汎用エラーダイアログを経由して戻ってきたので、再起動。");
            Intent intent1 = new Intent(VmApp.getAppContext(), SplashActivity.class);
            startActivity(intent1);
        } else if (requestCode == 800 && resultCode == RESULT_OK) {
            // Code 800 with OK stamps the API client's last update time with the current clock.
            VmApp.getInstance().getApiClient().setLastUpdateTime(System.currentTimeMillis());
        }
    }

    /**
     * Only a BACK key press (ACTION_DOWN) sends the task to the back; every event still goes to
     * super.dispatchKeyEvent, whose result is returned.
     */
    public boolean moveTaskToBackIfBackKeyDown(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.dispatchKeyEvent(event);
    }


    // ------------------------------------------------------------------------------------------
    // Private methods.
    // ------------------------------------------------------------------------------------------

    private void updateServerInformation() {
        // Four independent requests started in order; none waits for another.
        updateDeviceToken();
        updateLaunchLatestDateTime();
        callCreateTrackerUsersHistApi();
        callUpdateTargetingId();
    }

    private void getVmParameterFile() {
        try {
            // An IllegalStateException from obtaining or executing the loader is swallowed so
            // launch carries on.
            VmParameterLoader loader = VmParameterLoader.loader.getInstance();
            loader.execute();
        } catch (IllegalStateException e) {
            // NOOP
        }
    }

    private void updateWalkInformation() {
        WalkInfoUpdater.update();
    }

    /**
     * Only launches whose Intent data passes isExternalUrlSchemeOrUniversalLink and that have a
     * tracker token go further. After the ad id is fetched, nothing is sent when
     * isAdTrackingEnabled is true; otherwise a realtime event is tracked and the tracker history
     * sent, and a maintenance response opens MaintenanceInformationActivity under code 900.
     */
    public void callCreateTrackerUsersHistApi() {
        Logger2.debug("callCreateTrackerUsersHistApi.");
        Intent intent = getIntent();
        Uri intentUri = intent.getData();
        Logger2.debug("IntentUri=" + intentUri);
        if (!this.isExternalUrlSchemeOrUniversalLink(intentUri)) {
            Logger2.debug("URLスキームまたはユニバーサルリンクからの起動ではないため、スキップ");
            return;
        }
        Logger2.debug("URLスキームまたはユニバーサルリンクからの起動");
        String trackerToken = VmApp.getInstance().getTrackerToken();
        if (trackerToken == null) {
            Logger2.debug("トラッカートークンを取得できなかったため、スキップ");
            return;
        } else {
            Logger2.debug("トラッカートークンの取得に成功。 trackerToken=" + trackerToken);
        }

        AnalyticsManager.fetchGoogleAdId(getApplicationContext(), googleAdId -> {
            Logger2.debug("googleAdId=" + googleAdId);

            boolean isAdTrackingEnabled = VmApp.getInstance().isAdTrackingEnabled();
            if (isAdTrackingEnabled) {
                return;
            }

            VmApp.getInstance().trackAdjustEvent(AnalyticsManager.eventRealtimeCallBackTrigger());

            new TargetingApi().sendTrackerUsersHist(googleAdId, trackerToken, new ApiCallback() {
                @Override
                public void onMaintenance(MaintenanceType maintenanceType) {
                    super.onMaintenance(maintenanceType);
                    Intent maintenanceIntent = new Intent(VmApp.getAppContext(),
                            MaintenanceInformationActivity.class);
                    startActivityForResult(maintenanceIntent, 900);
                }
            });
        });
    }

    /**
     * Needs both a stored ad id and a tracker token, then fetches the ad id again; its value is
     * not used, the callback only gates on isAdTrackingEnabled. The tracker token is set to null
     * before the detail opens, so one token yields one news detail.
     */
    public void showTrackerNewsDetail() {
        if (VmApp.getInstance().getGoogleAdid() == null) {
            Logger2.debug("広告IDが存在しないため、トラッカーニュースの取得はスキップ。");
            return;
        }
        if (VmApp.getInstance().getTrackerToken() == null) {
            Logger2.debug("トラッカートークンが存在しないため、トラッカーニュースの取得はスキップ。");
            return;
        }

        AnalyticsManager.fetchGoogleAdId(getApplicationContext(), (googleAdId1) -> {
            if (VmApp.getInstance().isAdTrackingEnabled()) {
                return;
            }

            new TargetingApi().fetchTrackerNews(new VmErrorHandler(BaseActivity.this, this) {
                @Override
                public void onError(int result, int statusCode, AsyncRequestTask asyncRequestTask) {
                    Logger2.info("onError. statusCode=" + result + ", result=" + statusCode + ", asyncRequestTask" + asyncRequestTask);
                }

                @Override
                public void onResponse(int statusCode, ApiResponse response) {
                    Logger2.info("onResponse. statusCode=" + statusCode + ", response=" + response);
                    V3NewsVO v3TrackerNewsVO = NewsApi.parseNews(response.getMap());
                    VmApp.getInstance().setTrackerToken(null);
                    long articleId = v3TrackerNewsVO.id;
                    BaseActivity.this.startNewsDetailActivity(String.valueOf(articleId));
                }

            });
        });
    }

    /**
     * Opens HomeActivity with CLEAR_TOP and the first-time flag, finishes this screen, then
     * requests tracker news, whose detail starts from this finishing instance.
     */
    public void callGetTrackerNewsApi(boolean isFirstTime) {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BaseActivity.INTENT_KEY_FIRST_TIME, isFirstTime);

        startActivity(intent);
        finish();

        showTrackerNewsDetail();
    }

    private void updateDeviceToken() {

        try {
            // Starting a service while the app is in the background throws IllegalStateException
            // on newer Android versions, so the start is limited to visible states and the
            // exception is logged.
            if (VmApp.isActivityVisible()) {
                startService(new Intent(getApplicationContext(), RegistrationIntentService.class));
            }
        } catch (IllegalStateException e) {
            Logger2.error("デバイストークンの更新時にIllegalStateException", e);
        }
    }

    public void updateLaunchLatestDateTime() {

        // Sends the reset request with a plain ApiCallback; the response is not acted on here.
        StampApi api = new StampApi();
        api.requestReset(new ApiCallback());
    }


    /**
     * 広告IDとその許可状態が保存済みの値と異なる場合、ターゲティング情報を更新します。
     */
    public void callUpdateTargetingId() {
        AnalyticsManager.fetchGoogleAdId(getApplicationContext(), (googleAdId) -> {
            Logger2.debug("getGoogleAdId. googleAdId=" + googleAdId);
            if (googleAdId == null) {
                // A missing ad id becomes an empty string so the stored-value comparison and the
                // request get a non-null value.
                googleAdId = "";
            }
            boolean isLAT = VmApp.getInstance().isAdTrackingEnabled();
            // Example: isAdTrackingEnabled true gives 2 (ADID_PERMISSION_DENIED), false gives 3
            // (ADID_PERMISSION_AUTHORIZED).
            int permissionStatus = isLAT ? ADID_PERMISSION_DENIED : ADID_PERMISSION_AUTHORIZED;
            Logger2.debug("getGoogleAdId. isLAT=" + isLAT + "  permissionStatus=" + permissionStatus);

            // Nothing is sent when both the stored status and the stored ad id already match.
            if (VmApp.getInstance().getAdidStatus() == permissionStatus &&
                    VmApp.getInstance().getGoogleAdid().equals(googleAdId)) {
                return;
            }

            callUpdateTargetingId(googleAdId, permissionStatus);
        });
    }

    /**
     * Stores the ad id and status only in onResponse, so when no response arrives the stored
     * values stay old and the next call sends again.
     */
    private void callUpdateTargetingId(final String googleAdId, final int permissionStatus) {
        TargetingApi api = new TargetingApi();
        api.sendTargetingId(googleAdId, permissionStatus, new ApiCallback() {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                super.onResponse(statusCode, response);
                // Google Advertising Id 保存
                VmApp.getInstance().setGoogleAdid(googleAdId);
                // ターゲティング状態を保存
                VmApp.getInstance().setAdidStatus(permissionStatus);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                super.onMaintenance(maintenanceType);
                Intent intent = new Intent(VmApp.getAppContext(), MaintenanceInformationActivity.class);
                startActivityForResult(intent, 900);
            }
        });
    }

    /**
     * Looks the header up again, since it may be called before onResume has set vmHeader, then
     * wires the listener, menus and a white background.
     */
    @Deprecated
    public void setupHeaderMenu(VmHeaderLayout.LeftButton leftButton, String strResId, VmHeaderLayout.RightButton rightButton) {
        Logger2.info("setupHeaderMenu is called. leftType=" + leftButton + ", rightType=" + rightButton + ", title=" + strResId);

        //各画面にヘッダーを設定します。
        vmHeader = findViewById(R.id.vmHeader);
        if (vmHeader != null) {
            vmHeader.setOnHeaderInteractionListener(this);
            vmHeader.setMenus(leftButton, rightButton, strResId);
            vmHeader.setBackgroundResource(R.color.white);
        }
    }

    /**
     * Switches the header to its scan image on a gray background when the layout has one.
     */
    public void setupHeaderImageVisible() {
        vmHeader = findViewById(R.id.vmHeader);
        if (vmHeader != null) {
            vmHeader.showScanImage();
            vmHeader.setBackgroundResource(R.color.colorPrimaryGray);
        }
    }

    /**
     * The navigation is a support-library fragment, found through getSupportFragmentManager, while
     * the dialogs in this class use the framework getFragmentManager. On Android 12 and later
     * without location permission the icon is forced inactive; otherwise it follows checkInRegion.
     */
    private void activateVmIcon() {
        GlobalNavigationFragment fragment = (GlobalNavigationFragment) getSupportFragmentManager()
                .findFragmentById(R.id.global_navigation_fragment_container);
        if (fragment == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !VmApp.hasLocationPermission(this)) {
            fragment.setIconActive(false);
            return;
        }
        VendingMachineController controller = VendingMachineController.getInstance();
        boolean active = controller.checkInRegion();
        fragment.setIconActive(active);
    }

    public void setSplashFinish() {
        // Clears the splash-start flag that checkShowVmReviewFragment reads.
        VmApp.getInstance().setSplashStartFlag(false);
    }

    /**
     * Walks the view tree depth first, removing ImageView drawables and every background. For a
     * layout holding an ImageView and a nested layout, the layout, the image and every descendant
     * of the nested layout are cleared.
     */
    public void cleanupView(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int length = group.getChildCount();
            for (int i = 0; i < length; i++) {
                cleanupView(group.getChildAt(i));
            }
        }
    }

    /**
     * All public spinner methods feed the two synchronized helpers below; null view id and null
     * message mean "no view to toggle" and the default "Loading..." text.
     */
    public void showProgress() {
        Logger2.debug("showProgress");
        showProgressBeforeDisplayIfExists(null, null);
    }

    public void showProgress(String string) {
        Logger2.debug("showProgress(String message) message=" + string);
        showProgressBeforeDisplayIfExists(null, string);
    }

    /**
     * @param viewId 非表示にするビューのリソースID
     */
    public void showProgressBeforeDisplay(int viewId) {
        Logger2.debug("showProgressBeforeDisplay");
        showProgressBeforeDisplayIfExists(viewId, null);
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public void finishProgress() {
        Logger2.debug("finishProgress");
        finishProgressAndDisplayViewIfExists(null);
    }

    /**
     * @param viewId 表示するビューのリソースID
     */
    public void finishProgressAndDisplayView(int viewId) {
        Logger2.debug("finishProgressAndDisplayView");
        finishProgressAndDisplayViewIfExists(viewId);
    }


    /**
     * The view is hidden first even when a spinner is already showing; a visible spinner is then
     * kept as is, and a finishing activity gets none. The new spinner cannot be cancelled by the
     * user, so a matching finish call is required. It must run on the main thread; getUserTicket
     * posts to the main looper for this reason.
     */
    private synchronized void showProgressBeforeDisplayIfExists(Integer showViewId, String message) {
        Logger2.debug("showProgressBeforeDisplayIfExists message=" + message);

        if (showViewId != null) {
            Logger2.debug("viewIdForHidden != null");
            // The id must exist in the current layout, since the looked-up view is used without a
            // null check.
            findViewById(showViewId).setVisibility(View.GONE);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            Logger2.debug("プログレス表示中のため処理をキャンセル。");
            return;
        }

        String title = "Loading...";
        if (message != null) {
            title = message;
        }

        if (isFinishing()) {
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(title);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Logger2.debug("showProgressBeforeDisplayIfExists finish. progressDialog=" + progressDialog);
        Logger2.endScope();
    }

    /**
     * Dismisses and forgets the spinner if one is showing, then reveals the given view when it is
     * found; a missing view is skipped, unlike the hide side.
     */
    public synchronized void finishProgressAndDisplayViewIfExists(Integer viewIdForShown) {
        Logger2.debug("finishProgressAndDisplayViewIfExists is called. progressDialog=" + progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            Logger2.debug("プログレスを非表示に。");
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (viewIdForShown == null) {
            return;
        }

        View viewForShown = findViewById(viewIdForShown);
        if (viewForShown != null) {
            viewForShown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts activations of the connected screen that come within VENDING_CLOSING_POPUP_EXIST_TIME
     * of the previous one. The first call only records the time; a gap over 3000 ms clears both
     * counters without starting a new window. On the 20th close repeat the controller is cleared
     * and told the current machine disconnected, and true is returned. Example: activations every
     * 1 s starting at 0 reset on the call at 20 s.
     */
    private boolean detectLoopConnectedActivity() {
        boolean reset = false;
        long beforeTime = beforeActivateTime;
        long now = System.currentTimeMillis();
        if (beforeTime == 0) {
            beforeActivateTime = now;
        } else if (now - beforeTime > VENDING_CLOSING_POPUP_EXIST_TIME) {
            count = 0;
            beforeActivateTime = 0;
        } else {
            Logger2.debug("detectLoop");
            count++;
            beforeActivateTime = now;
            if (count >= 20) {
                Logger2.debug("reset sdk");
                VendingMachineController manager = VendingMachineController.getInstance();
                manager.clearBusy();
                manager.onMachineDisconnected(manager.getCurrentMachine(), 0, null);
                count = 0;
                beforeActivateTime = 0;
                reset = true;
            }
        }

        return reset;
    }

    /**
     * Maps the language_code string resource to a file suffix: "ja" to _ja, "ko" to _kr, "zh-CN"
     * to _ch, anything else to _en. Example: "terms" with "ko" returns "terms_kr.json".
     */
    public String getLanguageJSONFile(String fileType) {
        String lang = getString(R.string.language_code);
        switch (lang) {
            case "ja":
                return fileType + "_ja.json";
            case "ko":
                return fileType + "_kr.json";
            case "zh-CN":
                return fileType + "_ch.json";
            default:
                return fileType + "_en.json";
        }
    }

    public void showVendingClosingPopup() {
        // Safe to call from any thread: the gate runs on the caller's thread and the popup work is
        // moved to the UI thread.
        if (!shouldShowClosingPopup()) {
            return;
        }

        runOnUiThread(showVendingClosingPopupTask);
    }

    /**
     * False on screens without a header; otherwise true when the controller reports being in the
     * region and isConnected2 reports false.
     */
    private boolean shouldShowClosingPopup() {
        if (vmHeader == null) {
            return false;
        }

        VendingMachineController controller = VendingMachineController.getInstance();
        boolean inRegion = controller.checkInRegion();
        return inRegion && (!controller.isConnected2() || !VendingMachineController.getInstance().isConnected2());
    }

    /**
     * Hides the popup and drops its click listener; a close already posted on the handler still
     * runs later and finds it hidden.
     */
    public void closeVendingClosingPopup() {
        View closingPopup = findViewById(R.id.closing_popup);
        if (closingPopup != null) {
            closingPopup.setOnClickListener(null);
            closingPopup.setVisibility(View.GONE);
        }
    }


    /**
     * Milliseconds left before auto-close. Example: shown 1200 ms ago gives 1800; the value goes
     * negative once the popup has expired.
     */
    public long getRemainingTime() {
        return VENDING_CLOSING_POPUP_EXIST_TIME - (System.currentTimeMillis() - startTime);
    }

    /**
     * If the ticket list is already on screen it reloads in place; otherwise CokeCardActivity is
     * brought up with CLEAR_TOP.
     */
    public void showTicketPage() {
        Logger2.info("チケット一覧を表示します。");
        if (this instanceof CokeCardActivity) {
            Logger2.debug("現在チケット一覧を表示中のため、チケットリストを更新します。");
            ((CokeCardActivity) this).reloadTickets(null);
        } else {
            Logger2.debug("チケット一覧以外の画面を表示中のため、チケット一覧を表示します。");
            Intent intent = new Intent(getApplicationContext(), CokeCardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Same as showTicketPage() but passes needBackHome to the ticket screen.
     */
    public void showTicketPage(boolean needBackHome) {
        Logger2.info("チケット一覧を表示します。");
        if (this instanceof CokeCardActivity) {
            Logger2.debug("現在チケット一覧を表示中のため、チケットリストを更新します。");
            ((CokeCardActivity) this).reloadTickets(null);
        } else {
            Logger2.debug("チケット一覧以外の画面を表示中のため、チケット一覧を表示します。");
            Intent intent = new Intent(getApplicationContext(), CokeCardActivity.class);
            intent.putExtra("needBackHome", needBackHome);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void startFirstTimeStartupActivity(Integer takeoverFlg) {
        // Defaults thirdPartyChoice to 0, which is only sent when takeoverFlg is 3.
        startFirstTimeStartupActivity(takeoverFlg, 0);
    }

    /**
     * takeoverFlg must be non-null, as intValue() is called on it. thirdPartyType is added only
     * for 3, and this screen finishes after the start.
     */
    public void startFirstTimeStartupActivity(Integer takeoverFlg, int thirdPartyChoice) {
        Logger2.info("初回ログイン/復元画面へ遷移");
        Intent intent = new Intent(getApplicationContext(), FirstTimeStartupActivity.class);
        intent.putExtra("takeoverFlg", takeoverFlg);
        if (takeoverFlg.intValue() == 3) {
            intent.putExtra("thirdPartyType", thirdPartyChoice);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Shown without the canShowDialog gate. Result 2 opens Bluetooth settings; if no app handles
     * that action, general settings open instead.
     */
    public void showBluetoothErrorDialog() {
        BaseDialogFragment3 dialog = BluetoothErrorDialog.newInstance();
        dialog.setResultListener((dialogFragment, which) -> {
            dialogFragment.dismiss();
            if (which == 2) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.error("Bluetooth設定画面を開けませんでした。", e);
                    Intent alternate = new Intent(Settings.ACTION_SETTINGS);
                    alternate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alternate);
                }
            }
        });
        dialog.show(getFragmentManager(), "VmBluetoothErrorDialogFragment");
    }

    /**
     * Result 2 opens this app's details page; if that fails, the app-details action is retried
     * without the package data.
     */
    public void showNearbyDeviceConnectionErrorDialog() {
        if (!canShowDialog()) {
            return;
        }
        BaseDialogFragment3 dialog = NearbyDialog.newInstance();
        dialog.setResultListener((dialogFragment, which) -> {
            dialogFragment.dismiss();
            if (which == 2) {
                Intent intent = getAppDetailSettingIntent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.error("設定画面を開けませんでした。", e);
                    Intent alternate = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    alternate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alternate);
                }
            }
        });
        dialog.show(getFragmentManager(), "VmNearbyDeviceConnectionErrorDialogFragment");
    }

    /**
     * Result 2 opens the per-app background data settings; if no handler exists, general settings
     * open. This listener does not dismiss the dialog itself.
     */
    public void showDataSaverDialog() {
        BaseDialogFragment3 dialog = DataSaverDialog.newInstance();
        dialog.setResultListener(new BaseDialogFragment3.ResultListener() {
            @Override
            public void onResult(BaseDialogFragment3 dialogFragment, int which) {
                if (which == 2) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, Uri.parse("package:" + getPackageName()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger2.error("データセーバー設定画面を開けませんでした。", e);
                        Intent alternate = new Intent(Settings.ACTION_SETTINGS);
                        alternate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(alternate);
                    }
                }
            }
        });
        dialog.show(getFragmentManager(), "VmDataSaverDialogFragment");
    }

    /**
     * Builds the system app-details Intent for this package from a "package" URI.
     */
    private Intent getAppDetailSettingIntent() {
        Intent appSettingIntent = new Intent();
        appSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appSettingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingIntent.setData(Uri.fromParts("package", getPackageName(), null));
        return appSettingIntent;
    }

    /**
     * The text shown differs for Android 12 and later. On result 2 the GPS provider is checked at
     * tap time: if it is off, location source settings open, otherwise this app's details; general
     * settings are the fallback.
     */
    public void showLocationErrorDialog() {
        if (!canShowDialog()) {
            return;
        }

        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        BaseDialogFragment3 dialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dialog = LocationErrorDialog.newInstance(
                    getString(R.string.locationErrorTitle),
                    getString(R.string.locationErrorDescription),
                    R.mipmap.gps_android
            );
        } else {
            dialog = LocationErrorDialog.newInstance(
                    getString(R.string.locationErrorTitle),
                    getString(R.string.strAllowLocationAccessUnderAndroid12),
                    R.mipmap.gps_android
            );
        }

        dialog.setResultListener((dialogFragment, which) -> {
            dialogFragment.dismiss();
            if (which == 2) {
                Intent intent = null;
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                } else { // AppSettings
                    intent = getAppDetailSettingIntent();
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.error("位置情報設定を開けませんでした。", e);
                    Intent alternate = new Intent(Settings.ACTION_SETTINGS);
                    alternate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(alternate);
                }

            }
        });
        dialog.show(getFragmentManager(), "VmLocationErrorDialogFragment");
    }

    /**
     * Shows the dialog under the tag that dismissMustBuyDialogAndShowNewOneIfNecessary checks,
     * then stores it in VmApp so onResume shows it again on later screens; passing null clears the
     * stored dialog.
     */
    public void showForceUpdateDialogFragmentIfExists(ForceUpdateDialog dialog) {
        Logger2.debug("showForceUpdateDialogFragmentIfExists start. fragment=" + dialog);
        if (dialog != null) {
            Logger2.debug("強制アップデートダイアログがあれば表示する");

            dialog.show(getFragmentManager(), "forceUpdate");
        }
        VmApp.getInstance().setPendingDialog(dialog);
        Logger2.debug("showForceUpdateDialogFragmentIfExists end.");
    }

    /**
     * Shown once under the "optionalUpdate" tag, after which the stored slot that onResume reads
     * is cleared.
     */
    public void showOptionalUpdateDialogFragmentIfExists(OptionalUpdateDialog dialog) {
        Logger2.debug("showOptionalUpdateDialogFragmentIfExists start. fragment=" + dialog);
        if (dialog != null) {
            Logger2.debug("任意アップデートダイアログがあれば表示する");

            dialog.show(getFragmentManager(), "optionalUpdate");
        }
        VmApp.getInstance().setAdjustHelper(null);
        Logger2.debug("showOptionalUpdateDialogFragmentIfExists end.");
    }

    /**
     * Stores the dialog back after showing, so it reappears on each qualifying resume until the
     * slot is cleared.
     */
    private void showVmGettingStampOtherCompanyErrorDialogFragmentIfExists(StampOtherCompanyErrorDialogFragment dialog) {
        Logger2.debug("showVmGettingStampOtherCompanyErrorDialogFragmentIfExists start. fragment=" + dialog);
        if (dialog != null) {
            Logger2.debug("スタンプ付与不可ダイアログがあれば表示する");
            dialog.show(getFragmentManager(), "VmGettingStampOtherCompanyErrorDialogFragment");
        }
        VmApp.getInstance().setClientState(dialog);
        Logger2.debug("showVmGettingStampOtherCompanyErrorDialogFragmentIfExists end.");
    }

    /**
     * Code 2 is the force-update path: a connection is checked for readiness, the search stops,
     * any must-buy dialog is removed with session state cleared, and every button of the update
     * dialog opens the store. Code 1 offers an optional update. Otherwise a download size of 1
     * fetches the top image, an access token marks setup finished and runs the callback, and with
     * neither nothing happens.
     */
    public void showUpdateDialogIfNecessary(int appCheckResultCode, int totalDownloadSize, final UpdateCallback onSetupComplete) {
        if (appCheckResultCode == 2) {
            if (VendingMachineController.getInstance().isConnected2()) {
                VendingMachineController.getInstance().checkReadiness();
            }
            VendingMachineController.getInstance().stopVmSearch2();

            // MustBuyが表示中の場合除去
            BaseDialogFragment3 mustBuyDialogFragment = (BaseDialogFragment3) getFragmentManager()
                    .findFragmentByTag("VmMustBuyDialogFragment");

            if (mustBuyDialogFragment != null) {
                Logger2.debug("既存の MustBuy ダイアログを除去");
                mustBuyDialogFragment.dismiss();
                VmApp.getInstance().clearSessionState();
            }

            ForceUpdateDialog dialog = ForceUpdateDialog.newInstance();
            dialog.setResultListener((dialogFragment, which) -> startGooglePlay());
            showForceUpdateDialogFragmentIfExists(dialog);
        } else if (appCheckResultCode == 1) {
            OptionalUpdateDialog optionalDialog = OptionalUpdateDialog.newInstance(totalDownloadSize);
            optionalDialog.setResultListener((dialogFragment, which) -> onClickOptionalUpdate(which, totalDownloadSize, onSetupComplete));
            showOptionalUpdateDialogFragmentIfExists(optionalDialog);
        } else if (totalDownloadSize == 1) {
            Logger2.info("端末データ引き継ぎ済み。");
            downloadTopImageResources(totalDownloadSize);
        } else if (VmApp.getInstance().getAccessToken() != null) {
            Logger2.info("セットアップは完了している。");
            VmApp.getInstance().markSetupFinished();
            if (onSetupComplete != null) {
                onSetupComplete.onSetupComplete();
            }
        } else {
            Logger2.info("セットアップ未完了。");
        }
    }

    /**
     * Button 1 opens the store; any other button continues with the same fall-through chain as in
     * showUpdateDialogIfNecessary, so the two chains must be changed together.
     */
    public void onClickOptionalUpdate(int buttonIndex, int totalDownloadSize, UpdateCallback onSetupComplete) {
        if (buttonIndex == 1) {
            startGooglePlay();
        } else if (totalDownloadSize == 1) {
            Logger2.info("端末データ引き継ぎ済み。");
            downloadTopImageResources(totalDownloadSize);
        } else if (VmApp.getInstance().getAccessToken() != null) {
            Logger2.info("セットアップは完了している。");
            VmApp.getInstance().markSetupFinished();
            if (onSetupComplete != null) {
                onSetupComplete.onSetupComplete();
            }
        } else {
            Logger2.info("セットアップ未完了。");
        }
    }

    /**
     * 初回ログイン・復元画面用の画像をダウンロードし、完了後に初回ログイン・復元画面へ遷移します。
     */
    private void downloadTopImageResources(int synchApiStatus) {
        // Stops a second download from the same instance; the flag is not reset afterwards.
        if (downloadTopImageBaseFlg == true) {
            Logger2.debug("すでに画像ダウンロード処理が開始されているので後続の処理はスキップします");
            return;
        }
        downloadTopImageBaseFlg = true;

        showProgress();
        Logger2.debug("download. resourceUrl=https://contents.vmapp.example/images/support/topbg.png");
        // The image is saved as topbg.png in the app's internal files directory.
        File fileTopBg = new File(getFilesDir().getAbsolutePath());
        File topBgFile = new File(fileTopBg, "topbg.png");
        // Both cancellation and completion open the first-time screen, so a failed download still
        // moves on. Since this is reached only with a download size of 1, that screen gets
        // takeoverFlg 1 and no thirdPartyType.
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onDownloadCancelled() {
                Logger2.debug("初回ログイン・復元画面用の画像ダウンロード時エラーが発生しました。AsyncTaskがキャンセルされました");
                startFirstTimeStartupActivity(synchApiStatus);
            }

            @Override
            public void onDownloadFinished() {
                Logger2.debug("初回ログイン・復元画面用の画像ダウンロードが完了しました。AsyncTaskが終了しました");
                startFirstTimeStartupActivity(synchApiStatus);
            }
        };
        new ModelDownloadTask("https://contents.vmapp.example/images/support/topbg.png", topBgFile, callback).execute(new String[0]);
    }

    public void startGooglePlay() {
        // Opens the store listing with ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.vmapp&hl=ja"));
        startActivity(intent);
    }

    public void showHomePage() {
        Logger2.info("ホームへ遷移");
        boolean isHomeActivity = this instanceof HomeActivity;
        // Already on HomeActivity, so there is nothing to do.
        if (isHomeActivity) {
            return;
        }

        // Closes any first-time startup screens, then brings HomeActivity up with CLEAR_TOP and
        // finishes this screen.
        VmApp.activityTracker.finishActivitiesOf(FirstTimeStartupActivity.class);

        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void backToTheTargetActivity() {
        Logger2.info("前の画面、または指定された画面に戻ります。");
        Intent intent = getIntent();
        // Without a screen-name extra there is nowhere to return to, so the screen just closes.
        if (!intent.hasExtra(INTENT_KEY_SCREEN_NAME)) {
            Logger2.info("未ログイン、または戻り先の指定がないためActivityを終了します。");
            finish();
            return;
        }
        ScreenTransitionInfo transitionInfo = new ScreenTransitionInfo();
        transitionInfo.setScreenName(intent.getStringExtra(INTENT_KEY_SCREEN_NAME));
        transitionInfo.setUrl(intent.getStringExtra(INTENT_KEY_URL));
        transitionInfo.setChallengeId(intent.getStringExtra(INTENT_KEY_MISSION_ID));
        String screenName = transitionInfo.getScreenName();
        String url = transitionInfo.getUrl();
        String challengeId = transitionInfo.getChallengeId();
        // The four web screen names skip this chain and are rebuilt from the URL in the final
        // branch; each other name maps to one destination, and unknown names only finish.
        if (!"newsDetails".equals(screenName) && !"normalWebView".equals(screenName) && !"challengeWebView".equals(screenName)
                && !"ICTop".equals(screenName)) {
            if ("appTop".equals(screenName)) {
                Logger2.info("backToTheTargetActivity：ホーム画面を表示します。 screenName=" + screenName);
                showHomePage();
                showTrackerNewsDetail();
            } else if ("myPage".equals(screenName)) {
                Logger2.info("backToTheTargetActivity：マイページ画面を表示します。 screenName=" + screenName);
                showMyPage();
                showTrackerNewsDetail();
            } else if ("walkTop".equals(screenName)) {
                Logger2.info("backToTheTargetActivity：Walk Topを表示します。 screenName=" + screenName);
                showWalkTop(false);
            } else if ("payTop".equals(screenName)) {
                Logger2.info("backToTheTargetActivity：Pay Topを表示します。 screenName=" + screenName);
                showPayTop();
                finish();
            } else if ("passTop".equals(screenName)) {
                // All-null arguments open the pass top page without a query string.
                showPassTop(null, null, null, null);
                finish();
            } else if ("walletTop".equals(screenName)) {
                showWalletTop(null);
                finish();
            } else if ("inviteFriends".equals(screenName)) {
                startActivity(new Intent(getApplicationContext(), InviteFriendsActivity.class));
                finish();
            } else if ("redirectUrlWebView".equals(screenName)) {
                // Home comes first, then the pay web view and my-page screens are closed so the
                // WebViewActivity opened with the URL and a URL-based title sits directly over
                // home.
                showHomePage();
                ActivityStack track = VmApp.activityTracker;
                track.finishActivitiesOf(PayWebViewActivity.class);
                track.finishActivitiesOf(MyPageActivity.class);
                Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                webViewIntent.putExtra(INTENT_KEY_URL, url);
                webViewIntent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, getWebViewTitleText(url));
                startActivity(webViewIntent);
                finish();
            } else if ("appSettings".equals(screenName)) {
                startActivity(new Intent(getApplicationContext(), AppSettingActivity.class));
                finish();
            } else {
                finish();
            }
        } else {
            // Rebuilds the web screen from the URL through UrlRouter and passes the challenge id
            // on; NEW_TASK is needed because the Intent is built with the application context.
            Intent webViewIntent = UrlRouter.buildIntent(VmApp.getAppContext(), url, UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
            webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webViewIntent.putExtra(INTENT_KEY_MISSION_ID, challengeId);
            startActivity(webViewIntent);
            Logger2.info("ニュース詳細画面/チャレンジ/通常のWebViewに戻ります。 url=" + url);
            finish();
        }
    }

    /**
     * Builds the pass Intent with createPassTop and starts it; this screen stays open.
     */
    public void showPassTop(@Nullable String discountCode, @Nullable String planId, @Nullable String cardType, @Nullable String displayDiscountCode) {
        Intent intent = createPassTop(discountCode, planId, cardType, displayDiscountCode);
        startActivity(intent);
    }

    /**
     * Opens the URL in PayWebViewActivity with CLEAR_TOP and a title chosen by
     * getWebViewTitleText.
     */
    public void showWebView(String url) {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        intent.putExtra(INTENT_KEY_URL, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, getWebViewTitleText(url));
        startActivity(intent);
    }

    /**
     * Starts the pay top Intent built by createPayTop; this screen is not finished.
     */
    public void showPayTop() {
        Intent intent = createPayTop();
        startActivity(intent);
    }

    public void showPayTouchTop() {
        Intent intent = createPayTouchTop();
        startActivity(intent);
    }


    /**
     * Home is started before MyPageActivity so my-page sits on top of home; the device-change and
     * first-time screens are closed beforehand and this screen finishes.
     */
    public void showMyPage() {
        Logger2.info("マイページへ遷移");
        ActivityStack track = VmApp.activityTracker;
        track.finishActivitiesOf(DeviceChangeActivity.class);
        track.finishActivitiesOf(FirstTimeStartupActivity.class);
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        startActivity(new Intent(getApplicationContext(), MyPageActivity.class));
        finish();
    }

    /**
     * Starts the walk screen in a new task, telling it whether to hide the tutorial, and finishes
     * this screen.
     */
    public void showWalkTop(boolean shouldHideTutorial) {
        Logger2.info("ウォークトップへ遷移");
        Intent intent = new Intent(getApplicationContext(), ChallengeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ChallengeActivity.HIDE_WALK_TUTORIAL_EXTRA, shouldHideTutorial);
        startActivity(intent);
        finish();
    }

    /**
     * The literal "url" key equals INTENT_KEY_URL's value; a null wallet id is passed to
     * ApiEndpoints.getWalletIndexUrl as is.
     */
    public void showWalletTop(@Nullable String strWalletId) {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        intent.putExtra("url", ApiEndpoints.getWalletIndexUrl(strWalletId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.walletTopTitle);
        startActivity(intent);
    }

    /**
     * Used as the setup-complete callback from onRestart: the popup is offered when the button is
     * available or the controller is in region, and no machine is connected.
     */
    public void showVendingGuideActivityOnReturnFromBackground() {
        Logger2.debug("showVendingGuideActivityOnRestart.");
        VendingMachineController controller = VendingMachineController.getInstance();
        boolean shouldShow = controller.isButtonAvailable2() || controller.checkInRegion();
        if (shouldShow && !controller.isConnected2()) {
            Logger2.debug("通知圏内のため、近接案内を表示。");
            showVendingClosingPopup();
        }
    }

    /**
     * Shown only when dialogs are allowed and no machine is connected, under a fixed tag.
     */
    public void showVmDormantUserDialogFragment(String message) {
        if (canShowDialog() && !VendingMachineController.getInstance().isConnected2()) {
            DormantUserDialog.newInstance(message).show(getFragmentManager(), "VmDormantUserDialogFragment");
        }
    }

    /**
     * Shown only when dialogs are allowed and no machine is connected. The id must parse as a
     * long; a non-numeric value throws NumberFormatException from this method.
     */
    public void showVmNewsDialogFragment(String newsId) {
        if (canShowDialog() && !VendingMachineController.getInstance().isConnected2()) {
            if (TextUtils.isEmpty(newsId)) {
                Logger2.warn("ニュースIDがありません");
                return;
            }
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location lastLocation = VmApp.getInstance().getBestLocation(manager);
            long parsedNewsId = Long.parseLong(newsId);
            new NewsApi().fetchNewsById(parsedNewsId, lastLocation, new BaseActivityTask(this, this) {
                @Override
                public void onResponse(int statusCode, ApiResponse response) {
                    Logger2.info("onResponse. statusCode=" + statusCode + ", response=" + response);
                    V3ArticleDetailVO vo = new Gson().fromJson(response.getBody(), V3ArticleDetailVO.class);
                    // The dialog appears only for result 0 with a non-empty detail list whose
                    // first entry is non-null; its result 2 opens the detail using the original id
                    // string.
                    if (vo.getResult() == 0) {
                        if (vo.getDetails() != null && !vo.getDetails().isEmpty() && vo.getDetails().get(0) != null) {
                            BaseDialogFragment3 dialog = NewsDialog.newInstance();
                            dialog.setResultListener((dialogFragment, which) -> {
                                dialogFragment.dismiss();
                                if (which == 2) {
                                    BaseActivity.this.startNewsDetailActivity(newsId);
                                }
                            });
                            dialog.show(BaseActivity.this.getFragmentManager(), "VmReceiveNewsDialogFragment");
                        } else {
                            Logger2.info("ニュースがありません");
                        }
                    } else {
                        Logger2.info("ニュースがありません");
                    }
                }
            });
        }
    }

    /**
     * Shown only when dialogs are allowed and no machine is connected; result 1 opens the ticket
     * list with needBackHome set to true.
     */
    public void showVmTicketExpirationReminderDialogFragment(String message) {
        if (canShowDialog() && !VendingMachineController.getInstance().isConnected2()) {
            BaseDialogFragment3 dialog = TicketReminderDialog.newInstance(message);
            dialog.setResultListener((dialogFragment, which) -> {
                if (which == 1) {
                    showTicketPage(true);
                }
            });
            dialog.show(getFragmentManager(), "VmTicketExpirationReminderDialogFragment");
        }
    }

    /**
     * Every startActivity(Intent) call made through an instance of this class gets no transition
     * animation; starts through startActivityForResult or the application context do not pass
     * through here.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the pass web view Intent with a query from the non-empty arguments in the order
     * discountCode, cardType, planId. Example: discountCode "A1", cardType "X", planId null gives
     * "discountCode=A1&cardType=X". The language_code "ja" picks the Japanese endpoint, any other
     * the English one. The set code and display code extras are added only when non-empty.
     */
    public Intent createPassTop(@Nullable String discountCode, @Nullable String planId, @Nullable String cardType, @Nullable String displayDiscountCode) {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String language = getString(R.string.language_code);
        String discountQuery = "";
        if (!TextUtils.isEmpty(discountCode)) {
            discountQuery = String.format("discountCode=%s", discountCode);
        }
        if (!TextUtils.isEmpty(cardType) && !TextUtils.isEmpty(discountQuery)) {
            discountQuery = String.format("%s&cardType=%s", discountQuery, cardType);
        } else if (!TextUtils.isEmpty(cardType) && TextUtils.isEmpty(discountQuery)) {
            discountQuery = String.format("cardType=%s", cardType);
        }
        if (!TextUtils.isEmpty(planId) && !TextUtils.isEmpty(discountQuery)) {
            discountQuery = String.format("%s&planId=%s", discountQuery, planId);
        } else if (!TextUtils.isEmpty(planId) && TextUtils.isEmpty(discountQuery)) {
            discountQuery = String.format("planId=%s", planId);
        }

        String passUrl;
        if (!TextUtils.isEmpty(discountQuery)) {
            if ("ja".equals(language)) {
                passUrl = String.format("%s?%s", ApiEndpoints.getPassIndexWebUrl(), discountQuery);
            } else {
                passUrl = String.format("%s?%s", ApiEndpoints.getPassIndexEnWebUrl(), discountQuery);
            }
        } else {
            if ("ja".equals(language)) {
                passUrl = ApiEndpoints.getPassIndexWebUrl();
            } else {
                passUrl = ApiEndpoints.getPassIndexEnWebUrl();
            }
        }

        intent.putExtra(INTENT_KEY_URL, passUrl);

        if (!TextUtils.isEmpty(discountCode)) {
            intent.putExtra(BaseActivity.INTENT_KEY_SET_CODE, discountCode);
        }
        if (!TextUtils.isEmpty(displayDiscountCode)) {
            intent.putExtra(BaseActivity.INTENT_KEY_DISPLAY_DISCOUNT_CODE, displayDiscountCode);
        }
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.passTopWebViewTitle);
        return intent;
    }

    public Intent createPayTop() {
        Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The endpoint is used as a format template, filled with the app id first and the version
        // name second.
        String url = String.format(ApiEndpoints.getPaymentTopWithAppParamsUrl(), VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
        intent.putExtra(INTENT_KEY_URL, url);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.payTopWebViewTitle);
        return intent;
    }

    public Intent createPayTouchTop() {
        Intent intent = new Intent(getApplicationContext(), PayTouchWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Same template filling as createPayTop, for the IC top page opened in
        // PayTouchWebViewActivity.
        String url = String.format(ApiEndpoints.getIcTopWithParamsUrl(), VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
        intent.putExtra(INTENT_KEY_URL, url);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.payICTopWebViewTitle);
        return intent;
    }

    /**
     * Wallet index without a wallet id, opened through WebViewActivity with CLEAR_TOP.
     */
    public Intent createWalletTop() {
        String url = ApiEndpoints.getWalletIndexUrl(null);
        Intent intent = WebViewActivity.createWebViewIntent(url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.walletTopTitle);
        return intent;
    }

    /**
     * Wallet charge page with the wallet title; unlike createWalletTop, no flags are set.
     */
    public Intent createWalletCharge() {
        String url = ApiEndpoints.getWalletChargeUrl();
        Intent intent = WebViewActivity.createWebViewIntent(url);
        intent.putExtra(INTENT_KEY_TITLE_RESOURCE_ID, R.string.walletTopTitle);
        return intent;
    }


    /**
     * Checks run in order and the first UrlRouter predicate that matches picks the title; a URL
     * matching none gets payTopTitle.
     */
    private int getWebViewTitleText(String url) {
        if (UrlRouter.isWebViewUrl(url)) {
            return R.string.payTopWebViewTitle;
        } else if (UrlRouter.isPayUrl(url)) {
            return R.string.passTopWebViewTitle;
        } else if (UrlRouter.isCampaignUrl(url)) {
            return R.string.walletTopTitle;
        } else if (UrlRouter.isSchemeUrl(url)) {
            return R.string.strExchangeableTopTitle;
        } else {
            return R.string.payTopTitle;
        }
    }


    /**
     * ニュースのURLをWebViewで表示します。
     */
    public void startWebViewNewsUrlActivity(final String url, @Nullable final String newsTitle, @Nullable final String newsId, final boolean isCampaignKeyTarget, @Nullable final String walkCampaign) {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        final Location location = VmApp.getInstance().getBestLocation(manager);

        // A missing walk-campaign value is sent as "0".
        final String localWalkCampaign = walkCampaign == null ? "0" : walkCampaign;

        // キャンペーンキー対象の場合はレスポンスヘッダーからキャンペーンキーを取得する
        if (isCampaignKeyTarget) {
            CampaignKeyApi client = new CampaignKeyApi();
            // The Intent is built only after the campaign key request answers, so the screen opens
            // asynchronously on this path.
            client.fetchCampaignKey(new VmErrorHandler(BaseActivity.this, this) {
                @Override
                public void onResponse(int statusCode, ApiResponse response) {
                    Intent intent;
                    // IC PR, IC top and payment top URLs get app id and version appended; a URL
                    // ending in index.html becomes index.html?appid=<id>&version=<name>. Other
                    // URLs are passed to UrlRouter unchanged.
                    if (!BaseActivity.this.isICPRUrl(url) && !BaseActivity.this.isICTop(url) && !url.contains(ApiEndpoints.getWebPaymentTopUrl())) {
                        intent = UrlRouter.buildIntent(BaseActivity.this.getApplicationContext(), url, UrlRouter.UrlType.NEWS_DETAIL);
                    } else {
                        String urlWithParams = url + String.format("?appid=%s&version=%s", VmApp.getInstance().getAppId(), AppUtils.getAppVersionName());
                        intent = UrlRouter.buildIntent(BaseActivity.this.getApplicationContext(), urlWithParams, UrlRouter.UrlType.NEWS_DETAIL);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(INTENT_KEY_NEWS_TITLE, newsTitle);
                    intent.putExtra(INTENT_KEY_WALK_CAMPAIGN, localWalkCampaign);
                    if (newsId != null) {
                        intent.putExtra("newsId", newsId);
                    }

                    // Hands the pending unique id to this web view only, then empties it so a
                    // later news screen does not receive it.
                    if (!TextUtils.isEmpty(uniqueId)) {
                        intent.putExtra(INTENT_KEY_UNIQUE_ID, uniqueId);
                        uniqueId = "";
                    }

                    if (location != null) {
                        intent.putExtra("location", location);
                    }
                    Map<String, String> headers = response.getMap();
                    // The campaign key is copied from the response map only when that key is
                    // present; otherwise the Intent goes without it.
                    if (headers.containsKey("campaignKey")) {
                        String campaignKey = headers.get("campaignKey");
                        Logger2.info("campaignKey=" + campaignKey);
                        intent.putExtra(INTENT_KEY_CAMPAIGN_KEY, campaignKey);
                    }
                    BaseActivity.this.startActivity(intent);
                }
            });
        } else {
            // Without a campaign key target the Intent is built and started at once, with the same
            // extras apart from the campaign key.
            Intent intent = UrlRouter.buildIntent(getApplicationContext(), url, UrlRouter.UrlType.NEWS_DETAIL);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(INTENT_KEY_NEWS_TITLE, newsTitle);
            if (newsId != null) {
                intent.putExtra("newsId", newsId);
            }

            if (!TextUtils.isEmpty(uniqueId)) {
                intent.putExtra(INTENT_KEY_UNIQUE_ID, uniqueId);
                uniqueId = "";
            }

            intent.putExtra(INTENT_KEY_WALK_CAMPAIGN, localWalkCampaign);
            if (location != null) {
                intent.putExtra("location", location);
            }
            startActivity(intent);
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK empties the current task and makes the given activity its root;
     * this screen also finishes.
     */
    public <T extends Activity> void transitionActivity(Class<T> activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The caller's listener gets the dialog results; shown under a fixed tag.
     */
    public void showPayPurchaseErrorWithLinkDialog(String strPagerTitle, String errorTitle, String errorMsg, String sourceName, String linkUrl, BaseDialogFragment3.ResultListener listener) {
        BaseDialogFragment3 dialog = PaymentErrorLinkDialog.newInstance(strPagerTitle, errorTitle, errorMsg, sourceName, linkUrl);
        dialog.setResultListener(listener);
        dialog.show(getFragmentManager(), "PayPurchaseErrorWithLinkDialogFragment");
    }

    public void showPayPurchaseErrorDialog(String strPagerTitle, String errorTitle, String errorMsg, String sourceName, BaseDialogFragment3.ResultListener listener) {
        BaseDialogFragment3 dialog = PayPurchaseErrorDialog.newInstance(strPagerTitle, errorTitle, errorMsg, sourceName);
        dialog.setResultListener(listener);
        dialog.show(getFragmentManager(), "PayPurchaseErrorDialogFragment");
    }

    /**
     * A non-empty news id wins over the URL and stores the unique id first, so the detail path can
     * use it; a URL alone opens the web view without campaign key; with neither, home opens and
     * this screen finishes.
     */
    public void startNewsAndNewsDetailActivity(String newsId, String url, String uniqueIdValue) {
        Logger2.info("startNewsAndNewsDetailActivity is called. newsId=" + newsId + ", url=" + url);
        if (!TextUtils.isEmpty(newsId)) {
            setUniqueId(uniqueIdValue);
            startNewsDetailActivity(newsId);
        } else if (url != null) {
            startWebViewNewsUrlActivity(url, null, null, false, null);
        } else {
            Logger2.info("startNewsAndNewsDetailActivity：ニュースが取得できません");
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    public void startNewsDetailActivity(String strNewsId) {
        // Plain detail open: no article type, no banner or popup tracking.
        startNewsDetailActivity(strNewsId, null, false, false);
    }

    public void startNewsDetailActivity(String strNewsId, @Nullable ArticleType articleType, boolean isBannerTap) {
        startNewsDetailActivity(strNewsId, articleType, isBannerTap, false);
    }

    /**
     * Does nothing for an empty id. Detail and web view screens finish themselves first so the new
     * detail replaces them. An id that fails to parse is logged and 0 is requested instead.
     */
    public void startNewsDetailActivity(String strNewsId, @Nullable ArticleType articleType, boolean isBannerTap, boolean isPopupTap) {
        if (TextUtils.isEmpty(strNewsId)) {
            return;
        }
        if (this instanceof NewsDetailActivity
                || this instanceof NewsDetailWebViewActivity
                || this instanceof PayWebViewActivity) {
            Logger2.info("this instanceof (NewsDetailActivity || NewsDetailWebViewActivity || PayWebViewActivity)");
            finish();
        }
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = VmApp.getInstance().getBestLocation(manager);
        long newsId = 0L;
        try {
            newsId = Long.parseLong(strNewsId);
        } catch (Exception e) {
            Logger2.errorLog("Error: 不正なnewsId");
        }

        showProgress();
        NewsApi api = new NewsApi();
        api.fetchNewsById(newsId, lastLocation, new BaseActivityTask(this, this) {

            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                finishProgress();
                Logger2.info("onResponse. statusCode=" + statusCode + ", response=" + response);
                String resultStr = response.getBody();
                Gson parser = new Gson();

                V3ArticleDetailVO vo = parser.fromJson(resultStr, V3ArticleDetailVO.class);
                // Every branch for a non-zero result ends the same way, showing the error web view
                // whatever the reason code.
                if (vo.getResult() != 0) { // エラーの場合
                    V3ArticleDetailVO.ReasonsBean reasonsBean = vo.getReason();
                    if (reasonsBean == null) {
                        displayNewsErrorWebview();
                        return;
                    } else {
                        String reasonCode = reasonsBean.getCode();
                        if (reasonCode == null) {
                            displayNewsErrorWebview();
                            return;
                        }
                        if (V3ArticleDetailVO.REASON_CODE.equals(reasonCode)) {
                            displayNewsErrorWebview();
                            return;
                        }
                        displayNewsErrorWebview();
                        return;
                    }
                }

                List<V3ArticleDetailVO.DetailsBean> detailsBeans = vo.getDetails();
                // An empty detail list or a null first entry falls back to the home screen.
                if (detailsBeans == null || detailsBeans.isEmpty()) {
                    showHomePage();
                    return;
                }

                V3ArticleDetailVO.DetailsBean detailsBean = detailsBeans.get(0);
                if (detailsBean == null) {
                    showHomePage();
                    return;
                }

                // ニューストラッキング
                if (articleType != null) {
                    sendGATapEvent(detailsBean, articleType.getListName());
                    if (articleType.equals(ArticleType.WSTAMP_NEWS)) {
                        // Example: id 42 and title "Summer" give "news_42_wstamp_Summer";
                        // Locale.JAPAN fixes how the number is formatted.
                        String trackingCode = String.format(Locale.JAPAN, "news_%1$d_wstamp_%2$s", detailsBean.getId(), detailsBean.getTitle());

                        VmApp.getInstance().updateSecureData("news-panel-tap", trackingCode, null);
                    } else if (articleType.equals(ArticleType.COUPON_NEWS)) {
                        String trackingCode = String.format(Locale.JAPAN, "news_%1$d_coupon_%2$s", detailsBean.getId(), detailsBean.getTitle());

                        // Coupon taps also record the coupon source id as the third value.
                        VmApp.getInstance().updateSecureData("news-panel-tap", trackingCode, String.valueOf(CouponAdapter.getSourceId()));
                    }
                }

                if (isPopupTap) {
                    VmApp.getInstance().updateSecureData("home-popup-open", detailsBean.getTitle(), null);
                    Map<HomePopupParam, String> properties = new HashMap<>();
                    properties.put(HomePopupParam.NEWS_ID, String.valueOf(detailsBean.getId()));
                    AnalyticsTracker.logHomePopupEvent(BaseActivity.this, HomePopupEvent.HOME_TAP_POPUP, properties);
                }

                if (isBannerTap) {
                    String bannerTapTrackingCode = detailsBean.getTitle();
                    VmApp.getInstance().updateSecureData("home-banner-tap", "news", bannerTapTrackingCode);
                    Map<HomeBannerParam, String> properties = new HashMap<>();
                    // The destination joins the NEWS destination value, the requested id, "_" and
                    // the title, so id "42" with title "Summer" ends in "42_Summer".
                    properties.put(HomeBannerParam.TRANSITION_DESTINATION, TransitionDestination.NEWS.getValue() + strNewsId + "_" + bannerTapTrackingCode);
                    AnalyticsTracker.logHomeBannerEvent(BaseActivity.this, HomeBannerEvent.HOME_TAP_BANNER, properties);
                }

                // Type 1 opens the native detail screen; any other type needs a detail URL and
                // otherwise falls back to home.
                if (detailsBean.getType() == 1) { // ネイティブページとして表示する。
                    Intent messageIntent = NewsDetailActivity.createIntent(articleType, detailsBean);
                    startActivity(messageIntent);
                } else { // WebViewとして表示する。
                    String newsUrl = detailsBean.getDetailUrl();
                    if (TextUtils.isEmpty(newsUrl)) {
                        showHomePage();
                        return;
                    }
                    String newsTitle = detailsBean.getTitle();
                    int newsId = detailsBean.getId();
                    // A campaign-key flag of 1 makes the web view wait for a campaign key first;
                    // the walk flag is passed on as its string form.
                    boolean isCampaignKeyTarget = detailsBean.getIsCampaignKeyTarget() == 1;
                    String isWalkCampaign = String.valueOf(detailsBean.getIsWalkCampaignTarget());
                    startWebViewNewsUrlActivity(newsUrl, newsTitle, newsId + "", isCampaignKeyTarget, isWalkCampaign);
                }

            }

            @Override
            public void onError(int statusCode, HttpAsyncTask httpAsyncTask) {
                // The spinner is closed here only for 408 and 500; for other codes it is left as
                // is before super.onError.
                if (statusCode == 408 || statusCode == 500) {
                    finishProgress();
                }

                Logger2.debug("onError. statusCode: " + statusCode);
                super.onError(statusCode, httpAsyncTask);
            }

            @Override
            public void onMaintenance(MaintenanceType maintenanceType) {
                // Closes the spinner before the maintenance handling in the parent class.
                finishProgress();

                Logger2.debug("onMaintenance. maintenanceType: " + maintenanceType);
                super.onMaintenance(maintenanceType);
            }
        });
    }

    private void displayNewsErrorWebview() {
        // Opens the end-of-campaign page in WebViewActivity with no title extra.
        Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
        intent.putExtra(BaseActivity.INTENT_KEY_URL, ApiEndpoints.getCpEndWebUrl());
        startActivity(intent);
    }

    /**
     * Logs a news panel tap with id, image URL, list name and tags; an empty or missing tag list
     * is sent as an empty string.
     */
    private void sendGATapEvent(V3ArticleDetailVO.DetailsBean detailsBean, String listName) {
        Map<NewsParam, String> properties = new HashMap<>();
        properties.put(NewsParam.NEWS_ID, String.valueOf(detailsBean.getId()));
        properties.put(NewsParam.NEWS_IMAGE_URL, detailsBean.getImageUrl());
        properties.put(NewsParam.NEWS_LIST, listName);
        if (detailsBean.getTags() != null && detailsBean.getTags().size() != 0) {
            properties.put(NewsParam.NEWS_META_DATA, getTagString(detailsBean.getTags()));
        } else {
            properties.put(NewsParam.NEWS_META_DATA, "");
        }
        AnalyticsTracker.logNewsPanelEvent(this, NewsEvent.NEWS_PANEL_TAP, properties);
    }

    /**
     * Joins tags with underscores and no trailing separator. Example: ["a", "b", "c"] gives
     * "a_b_c"; an empty list gives "".
     */
    private String getTagString(List<String> tags) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            if (i == tags.size() - 1) {
                builder.append(tags.get(i));
            } else {
                builder.append(tags.get(i));
                builder.append("_");
            }
        }
        return builder.toString();
    }

    public String getUniversalLinkHostAndPathPrefix() throws PackageManager.NameNotFoundException {
        // Reads two manifest meta-data strings and joins them; throws NameNotFoundException when
        // the package lookup fails.
        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        return applicationInfo.metaData.getString("universalLinkHost")
                + applicationInfo.metaData.getString("universalLinkPathPrefix");
    }

    public boolean isExternalUrlSchemeOrUniversalLink(Uri uri) {
        Logger2.info("IntentUri=" + uri);
        if (uri != null) {
            try {
                // True when the scheme matches, or host plus path contains any of the three
                // markers. Example: host "h" and path "/p/x" are tested as "h/p/x". If the prefix
                // lookup throws, the remaining checks are skipped and false is returned.
                if (EXTERNAL_URL_SCHEME.equals(uri.getScheme())
                        || (uri.getHost() + uri.getPath()).contains(getUniversalLinkHostAndPathPrefix())
                        || (uri.getHost() + uri.getPath()).contains(AnalyticsManager.getAdjustRaw())
                        || (uri.getHost() + uri.getPath()).contains(AnalyticsManager.getAdjustBrand())) {
                    Logger2.debug("isExternalUrlSchemeOrUniversalLink=true");
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // NOOP
            }
        }
        return false;
    }

    public boolean isICPRUrl(String url) {
        // Plain prefix test on the given URL, which must be non-null.
        return url.startsWith("https://c.vmapp.example/spn/app/cp/ic_pr/index.html");
    }

    public boolean isICTop(String url) {
        // Prefix test against the IC top endpoint.
        return url.startsWith(ApiEndpoints.getIcTopWebUrl());
    }

    public void showVendingConnectedActivity() {
        if (!VendingMachineController.getInstance().isConnected2()) {
            Logger2.debug("自販機に接続していないので終了。");
            return;
        }

        VendingMachineController controller = VendingMachineController.getInstance();
        // Because of else-if, loop detection only counts calls that pass the CVM payment check, so
        // skipped CVM calls do not advance the counter.
        if (controller.getStrictVmType() == VendingMachineController.MachineType.CVM && controller.isPaymentPending()) {
            Logger2.info("[CVM]接続中かつCVM購買後のため接続完了画面を表示させない");
            return;
        } else if (detectLoopConnectedActivity()) {
            Logger2.debug("ループを検知したので終了。");
            return;
        }

        Intent intent = new Intent(VmApp.getAppContext(), VendingConnectedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started through the application context with NEW_TASK.
        VmApp.getAppContext().startActivity(intent);
    }

    /**
     * 位置情報の権限を確認し、必要であれば許可を求めます.
     *
     * @param listener 権限の確認結果を受け取るリスナー
     */
    public void requestLocationPermission(BlePermissionListener listener) {
        // The listener is stored first and answered either at once or later from
        // onRequestPermissionsResult under REQUEST_BLE_PERMISSIONS. When called with null, only
        // the dialog part has any effect.
        mBLEPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later the prompt path needs both permissions ungranted and no
            // earlier request; if either permission is granted, or a request was already made, the
            // listener is told true without further checks.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    !getIsDoneRequestBlePermission()) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // ホーム画面に限定して許可を促すダイアログを表示する
                    if (!getIsDoneRequestBlePermission() && this instanceof HomeActivity) {
                        String title = getString(R.string.strAboutLocationAccess);
                        String body = getString(R.string.strAllowLocationAccess);
                        int imageId = R.drawable.information_location_firsttime;

                        BaseDialogFragment3 dialog = VmPermissionDialog.Companion.newInstance(title, body, imageId);
                        dialog.setResultListener((dialogFragment, which) -> {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_BLE_PERMISSIONS);
                        });
                        dialog.show(getFragmentManager(), VmPermissionDialog.class.getSimpleName());
                    }

                } else {
                    // 許可なし
                    if (mBLEPermissionListener != null) {
                        mBLEPermissionListener.onBlePermissionResult(false);
                        mBLEPermissionListener = null;
                    }
                }

            } else {
                if (mBLEPermissionListener != null) {
                    mBLEPermissionListener.onBlePermissionResult(true);
                    mBLEPermissionListener = null;
                }
            }
        }
        else {
            // Below Android 12 both permissions must be granted for true; a rationale due for both
            // gives false; otherwise the prompt appears only on the home screen.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 許可済み
                if (mBLEPermissionListener != null) {
                    mBLEPermissionListener.onBlePermissionResult(true);
                    mBLEPermissionListener = null;
                }
            } else if (shouldShowRequestPermissionRationale()) {
                if (mBLEPermissionListener != null) {
                    mBLEPermissionListener.onBlePermissionResult(false);
                    mBLEPermissionListener = null;
                }
            } else {
                if (this instanceof HomeActivity) {
                    String title = getString(R.string.strAboutLocationAccess);
                    String body = getString(R.string.strAllowLocationAccessUnderAndroid12);
                    int imageId = R.drawable.information_nearby_firsttime;

                    BaseDialogFragment3 dialog = VmPermissionDialog.Companion
                            .newInstance(title, body, imageId);
                    dialog.setResultListener((dialogFragment, which) -> {
                        ActivityCompat.requestPermissions(BaseActivity.this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION},
                                REQUEST_BLE_PERMISSIONS);
                    });
                    dialog.show(getFragmentManager(),
                            VmPermissionDialog.class.getSimpleName());
                }
            }
        }

    }

    /**
     * 位置情報許可メッセージの表示要否判定
     *
     * @return 位置情報の両権限で許可理由の説明を表示すべき場合はtrue
     */
    public boolean shouldShowRequestPermissionRationale() {
        // Both permissions must want a rationale; if only one does, false is returned.
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Stored for the nearby-devices result; replaced by each call.
     */
    public void setBlPermissionCallback(PermissionCallback blPermissionCallback) {
        this.blPermissionCallback = blPermissionCallback;
    }

    /**
     * Lets other classes see whether the location request has already been made in this process.
     */
    public static boolean getIsDoneRequestBlePermission() {
        return isDoneRequestBlePermission;
    }

    private static void setIsDoneRequestBlePermission(boolean isDoneRequestBlePermission) {
        BaseActivity.isDoneRequestBlePermission = isDoneRequestBlePermission;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    /**
     * Picked up and cleared by the next startWebViewNewsUrlActivity call.
     */
    public static void setUniqueId(String uniqueId) {
        BaseActivity.uniqueId = uniqueId;
    }

    /**
     * Looks the header up again and switches its left button to the menu.
     */
    public void updateHeaderLeftMenu() {
        vmHeader = findViewById(R.id.vmHeader);
        if (vmHeader != null) {
            vmHeader.showMenuButton();
        }
    }

    /**
     * Mirrors the challenge badge flag onto the navigation mark.
     */
    public void updateNewlyArrivedMark() {
        if (VmApp.getInstance().isChallengeBadgeNewlyArrived()) {
            setNewlyArrivedMarkOn();
        } else {
            setNewlyArrivedMarkOff();
        }
    }

    /**
     * Posted to the UI thread so callers on other threads can use it; screens without the
     * navigation fragment are skipped.
     */
    public void setNewlyArrivedMarkOn() {
        Logger2.info("setNewlyArrivedMarkOn.");
        runOnUiThread(() -> {
            GlobalNavigationFragment fragment = (GlobalNavigationFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.global_navigation_fragment_container);
            if (fragment != null) {
                fragment.setNewlyArrivedMark(true);
            }
        });
    }

    public void setNewlyArrivedMarkOff() {
        Logger2.info("setNewlyArrivedMarkOff.");
        runOnUiThread(() -> {
            GlobalNavigationFragment fragment = (GlobalNavigationFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.global_navigation_fragment_container);
            if (fragment != null) {
                fragment.setNewlyArrivedMark(false);
            }
        });
    }

    /**
     * Public entry point sharing all the rules of dismissMustBuyDialogAndShowNewOneIfNecessary.
     */
    public void showMustBuyDialog() {
        dismissMustBuyDialogAndShowNewOneIfNecessary();
    }

    /**
     * Returns the fragment only while its dialog is actually showing; one found under the tag but
     * hidden gives null.
     */
    @Nullable
    public MustBuyDialog getShowingMustBuyDialog() {
        MustBuyDialog dialog = (MustBuyDialog) getFragmentManager().findFragmentByTag("VmMustBuyDialogFragment");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return dialog;
        }
        return null;
    }

    @Nullable
    public NearbyDialog getShowingNearbyDialog() {
        // Uses the same tag as showNearbyDeviceConnectionErrorDialog, so it finds that dialog.
        NearbyDialog dialog = (NearbyDialog) getFragmentManager().findFragmentByTag("VmNearbyDeviceConnectionErrorDialogFragment");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return dialog;
        }
        return null;
    }

    @Nullable
    public VmPermissionDialog getShowingVmPermissionDialog() {
        // The tag matches VmPermissionDialog.class.getSimpleName(), which the permission prompts
        // in this class use.
        VmPermissionDialog dialog = (VmPermissionDialog) getFragmentManager().findFragmentByTag("VmPermissionDialog");
        if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            return dialog;
        }
        return null;
    }

    public void showVmGeneralErrorDialogFragment() {
        // Default general error dialog under a fixed tag.
        ErrorDialogFactory.create().show(getFragmentManager(), "VmGeneralErrorDialogFragment");
    }

    public void showVmGeneralErrorDialogFragment(String messageKey, CCError error) {
        // Wraps the message key and SDK error into ErrorInfo for the general error dialog.
        ErrorInfo info = new ErrorInfo(messageKey, error);
        ErrorDialogFactory.create(info).show(getFragmentManager(), "VmGeneralErrorDialogFragment");
    }

    public void showAccountErrorDialog(int titleRes, int messageRes, int copyMessageRes) {
        // Defaults the operator-mail option to false.
        showAccountErrorDialog(titleRes, messageRes, copyMessageRes, Boolean.FALSE);
    }

    public void showAccountErrorDialog(int titleRes, int messageRes, int copyMessageRes, Boolean isOperatorMail) {
        BaseDialogFragment3 errorDialogFragment = ErrorDialogFragment2.create(
                titleRes, messageRes, copyMessageRes, isOperatorMail);
        errorDialogFragment.setResultListener((dialogFragment, which) -> {
            // Result 2 opens the help contact page in the browser.
            if (which == 2) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://c.vmapp.example/spn/app/help/index.html#app_contact"));
                startActivity(intent);
            }
        });
        errorDialogFragment.show(getFragmentManager(), ErrorDialogFragment2.class.getSimpleName());
    }

    /**
     * @param hasTicket      ドリンクチケットの取得確認を行うか
     * @param finishCallback 終了時動作
     */
    public void checkDrinkTicketGet(Boolean hasTicket, String action, FinishCallback finishCallback) {
        // On the ticket screen this branch only logs; the flow continues the same way.
        if (this instanceof CokeCardActivity) {
            Logger2.info("スタンプ/チケットを表示中なので、表示をデフォルトに戻します。");
        }

        // hasTicket must be non-null since it is unboxed. True hands the callback to
        // getUserTicket, which calls it once the tickets arrive; false calls it at once.
        if (hasTicket) {
            getUserTicket(finishCallback, action);
            return;
        }
        finishCallback.onFinish();
    }

    /**
     * レビュー案内ダイアログを表示するかを判定します。
     *
     * @return 表示可能な場合はtrue
     */
    public boolean checkShowVmReviewFragment() {
        VmApp app = VmApp.getInstance();
        boolean isWriteReview = app.isWriteReviewFlag();
        boolean isUseTicket = app.isUseTicketReview();
        boolean isSplashStart = app.isSplashStarted();
        Logger2.debug("各フラグの状態：isWrite=" + isWriteReview + ", isUseTicket=" + isUseTicket
                + ", isSplashStart=" + isSplashStart);
        // Reviewed users never see it; otherwise both a used ticket and a splash start are
        // required.
        if (isWriteReview) {
            Logger2.debug("レビュー済みの場合、ダイアログを表示しない");
            return false;
        } else if (isUseTicket && isSplashStart) {
            Logger2.debug("レビュー案内ダイアログ表示可能");
            return true;
        } else {
            Logger2.debug("スプラッシュ起動且つ、ドリンクチケットの利用ある場合以外、ダイアログを表示しない");
            return false;
        }
    }

    /**
     * ユーザーのチケットを取得し、ドリンクチケット獲得案内画面を表示します.
     */
    public synchronized void getUserTicket(FinishCallback finishCallback, String action) {
        // The spinner is posted to the main looper because the controller callback may arrive on
        // another thread. The controller error is read once, before the fetch, and that value is
        // what the callback checks.
        new Handler(Looper.getMainLooper()).post(this::showProgress);
        CCError error = VendingMachineController.getInstance().getError();
        VendingMachineController.getInstance().fetchDTickets((cctickets, tickets) -> {
            // An error or an empty ticket list shows the guide with TicketInfo.EMPTY.
            if (error != null || tickets.getTickets().isEmpty()) {
                this.showDrinkTicketGetGuide(TicketInfo.EMPTY, action);
                finishCallback.onFinish();
                return;
            }

            List<TicketInfo> drinkTickets = new ArrayList<>();
            // Keeps only tickets whose type is 2; a null type is skipped.
            for (TicketInfo ticket : tickets.getTickets()) {
                Integer type = ticket.type;
                if (type == null || type.intValue() != 2) {
                    continue;
                }

                drinkTickets.add(ticket);
            }

            // With no matching ticket the spinner is closed on the main thread and the callback
            // runs without opening the guide.
            if (drinkTickets.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(this::finishProgress);
                finishCallback.onFinish();
                return;
            }

            // The last matching ticket is shown. Example: types [2 (A), 1 (B), 2 (C)] keep [A, C]
            // and show C.
            this.showDrinkTicketGetGuide(drinkTickets.get(drinkTickets.size() - 1), action);
            finishCallback.onFinish();
        }, null);
    }


    /**
     * Passes the ticket id, expiry time and expiry colour to the guide screen, then logs a view
     * event with the caller's action.
     */
    private void showDrinkTicketGetGuide(TicketInfo ticket, String action) {
        Logger2.info("ドリンクチケット獲得案内画面の表示");

        Intent intent = new Intent(getApplicationContext(), DrinkTicketGetGuideActivity.class);
        intent.putExtra("ticketsId", ticket.ticketsId);
        intent.putExtra("expirationDatetime", ticket.expirationDatetime);
        intent.putExtra("expirationDateColorCode", ticket.expirationDateColorCode);
        startActivity(intent);

        new AnalyticsLogger().logEvent("app_action-show-DrinkTicketGetGuideView", "4", action, null);
    }

    public interface PermissionCallback {
        /**
         * Called after every nearby-devices permission result, whether granted or not.
         */
        void onPermissionHandled();
    }

    public interface FinishCallback {
        /**
         * Called once when checkDrinkTicketGet or getUserTicket has finished.
         */
        void onFinish();
    }

    /**
     * BLEパーミッションの結果を受け取るリスナー
     */
    public interface BlePermissionListener {
        /**
         * Called at most once per stored listener; requestLocationPermission or the permission
         * result clears it afterwards.
         */
        void onBlePermissionResult(boolean isGranted);
    }

    public interface UpdateCallback {
        /**
         * Runs after setup has been marked finished in showUpdateDialogIfNecessary or
         * onClickOptionalUpdate.
         */
        void onSetupComplete();
    }

    public interface VersionCheckCallback2 {
        /**
         * Handed to VersionCheckCallback; onRestart passes callApiAsynchronousScreenDisplay as
         * this callback.
         */
        void onComplete();
    }

}
