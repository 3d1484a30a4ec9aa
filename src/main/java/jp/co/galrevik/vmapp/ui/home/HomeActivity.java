/*
 * Runs the home screen. It hosts a HomeFragment and a global navigation fragment and wires up the
 * quick menu button, dialog and broadcast receiver. It carries push-notification flags from new
 * intents into its own intent and blocks repeat taps when opening news, coupon and bargain
 * details. onCreate sets the shared card-registered flag. onStart then swaps in a fresh
 * HomeFragment, and onResume calls finishHomeTransition, which refreshes that fragment and clears
 * the flag again. The receiver registered in onCreate is unregistered in onDestroy.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3BargainsListInfo;
import jp.co.galrevik.vmapp.api.model.news.V3CouponsListInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.start.FirstTimeStartupActivity;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;
import jp.co.galrevik.vmapp.ui.support.DeviceChangeActivity;

import unnamed.ActivityStack;
import unnamed.AccessibilityHelper;
import unnamed.AnalyticsEvent;
import unnamed.ApiEndpoints;
import unnamed.AppUtils;
import unnamed.ArticleType;
import unnamed.BonusStampDialog;
import unnamed.BargainAdapter;
import unnamed.CouponAdapter;
import unnamed.DpUtil;
import unnamed.GlobalNavigationAnimationManager;
import unnamed.GlobalNavigationFragment;
import unnamed.HomeNewsAdapter;
import unnamed.HomePopupDialog;
import unnamed.Logger2;
import unnamed.PushType;
import unnamed.QuickMenuDialog;
import unnamed.RateDialogs;
import unnamed.ScreenName;
import unnamed.StampDetailFragment;
import unnamed.TimingTracker;
import unnamed.VendingMachineController;
import unnamed.ViewUtils;

public class HomeActivity extends BaseActivity implements HomeFragment.HomeCallback, HomeNewsAdapter.OnNewsClickListener, CouponAdapter.CouponClickListener, BargainAdapter.BargainClickListener {

    /**
     * Static, so the data saver dialog appears at most once per process, even across new
     * HomeActivity instances.
     */
    public static boolean dataSaverDialogShown;
    public HomeFragment homeFragment = null;

    /**
     * Static, and overwritten from the "firstTime" extra at the end of every onResume.
     */
    public static boolean firstTimeLaunch;
    /**
     * Blocks navigation taps. The click handlers set it, and a handler callback clears it 1000 ms
     * later, so any tap inside that window is dropped.
     */
    public boolean isNavigationLocked = false;
    public Handler delayHandler;
    /**
     * Holds whether touch exploration was enabled when the activity was constructed. When true,
     * setupGlobalNavigationListener installs no hide/show animation.
     */
    public final boolean isTablet = AccessibilityHelper.isTouchExplorationEnabled(VmApp.getAppContext());
    /**
     * Created in onCreate only when checkShowVmReviewFragment allows it, then shown once by the
     * next onResume and set back to null.
     */
    public RateDialogs pendingReviewDialog;
    public ImageView quickMenuButton;
    public final QuickMenuDialog quickMenuController = QuickMenuDialog.newInstance();
    /**
     * Shows the quick menu dialog only when the action matches, the switch extra is true and
     * BaseActivity.isShowQuickMenu is already set.
     */
    public final BroadcastReceiver quickMenuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("jp.co.galrevik.cocacolasdk.ACTION_SHOW_QUICK_MENU")) {
                boolean canShow = intent.getBooleanExtra("jp.co.galrevik.cocacolasdk.EXTRA_SWITCH_QUICK_MENU", false);
                Logger2.info("quickMenuActionReceiver, canShow=" + canShow);
                if (canShow && BaseActivity.isShowQuickMenu) {
                    HomeActivity.this.quickMenuController.show(HomeActivity.this.getFragmentManager(), "VmQuickMenuDialogFragment");
                    VmApp.getInstance().attachDataStore(VmApp.getInstance().getCurrentActivity(), "クイックメニューモーダル");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VmApp.getInstance().setSessionFlag(DpUtil.getDisplayValue(this));
        setContentView(R.layout.activity_home);

        // Only on first creation. After a recreation the fragment manager restores the navigation
        // fragment itself, and replacing it again would rebuild it needlessly.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.global_navigation_fragment_container, new GlobalNavigationFragment()).commit();
        }

        // Setting this flag makes the first onStart call replaceHomeFragment and the first
        // onResume call finishHomeTransition, which clears the flag again.
        VmApp.getInstance().setCardRegistered(true);

        ActivityStack activityTracker = VmApp.activityTracker;
        activityTracker.add(SplashActivity.class);
        activityTracker.add(FirstTimeStartupActivity.class);
        activityTracker.add(DeviceChangeActivity.class);
        VmApp.getInstance().setTrackerToken(null);
        if (checkShowVmReviewFragment()) {
            pendingReviewDialog = RateDialogs.newInstance();
        }

        // クイックメニュー開閉の設定変更イベントを登録
        QuickMenuDialog.registerReceiver2(quickMenuReceiver);

        // クイックメニューダイアログを閉じたときの処理
        quickMenuController.dismissListener = this::updateQuickMenuVisibility;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the current-activity reference this activity set in onResume.
        VmApp.getInstance().setCurrentActivity(null);
        QuickMenuDialog.unregisterReceiver2(quickMenuReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("onNewIntent intent=" + intent);

        intent.putExtra("isNeedToReload", true);

        // プッシュ通知の値を現在のIntentへ引き継ぐ
        Intent myIntent = getIntent();
        boolean isShowingDormantUser = intent.getBooleanExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER", false);
        String dormantUserMessage = intent.getStringExtra("MESSAGE");
        myIntent.putExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER", isShowingDormantUser);
        myIntent.putExtra("MESSAGE", dormantUserMessage);
        intent.removeExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.USER");
        intent.removeExtra("MESSAGE");

        boolean isShowingVendingDialog = intent.getBooleanExtra("vendingDialogFromPush", false);
        myIntent.putExtra("vendingDialogFromPush", isShowingVendingDialog);
        intent.removeExtra("vendingDialogFromPush");

        boolean isShowingTicketExpiration = intent.getBooleanExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET", false);
        myIntent.putExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET", isShowingTicketExpiration);
        intent.removeExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET");

        Logger2.info("onNewIntent isShowingDormantUser=" + isShowingDormantUser + ", isShowingVendingDialog=" + isShowingVendingDialog + ", isShowingTicketExpiration=" + isShowingTicketExpiration);
        // Storing the merged intent lets handleIntentExtras, in the onResume that follows, see the
        // new push flags.
        setIntent(myIntent);
    }

    @Override
    public void onRestart() {
        // バックグランドから復帰後にバージョンチェックをするかを判定
        if (VmApp.activityTracker.isReturningFromBackground()) {
            Logger2.info("Return from background. Call checkAppVersion.");
            callCheckAppVersion(() -> onReturnFromBackground(), () -> refreshScreenAsync(this));
        }

        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_BLE_PERMISSIONS) {
            // Runs for the location request whatever grantResults holds; homeFragment must already
            // exist, which onStart guarantees only while card registration is set.
            homeFragment.fetchLocation();
            homeFragment.loadWeather();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        VmApp app = VmApp.getInstance();
        VmApp.getInstance().attachDataStore(this, "ホーム");

        AnalyticsTracker.sendScreenView(this, ScreenName.HOME_VIEW_SCREEN);

        quickMenuButton = findViewById(R.id.quickMenu);

        var navContainer = findViewById(R.id.global_navigation_fragment_container);
        // The navigation height is only known after layout, so the margin is set in a one-shot
        // listener that removes itself. A new listener is added on each onResume.
        navContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int navHeight = navContainer.getHeight();
                VmApp.getInstance().setGlobalNavigationHeight(navHeight);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) quickMenuButton.getLayoutParams();
                // Keeps the button 20 dp above the navigation bar. Example: a 150 px bar on a 3x
                // density screen gives 150 + 60 = 210 px.
                params.bottomMargin = navHeight + Math.round(DpUtil.dpToPx(20.0F));
                quickMenuButton.setLayoutParams(params);
            }
        });

        // クイックメニューボタン
        int quickMenuVisibility = VmApp.getInstance().isQuickMenuDialogNeeded() ? View.VISIBLE : View.GONE;
        quickMenuButton.setVisibility(quickMenuVisibility);
        quickMenuButton.setOnClickListener(this::onQuickMenuClicked);

        // True after onCreate or after something else sets it. finishHomeTransition needs
        // homeFragment, which onStart created in this same case.
        if (app.isCardRegistered()) {
            finishHomeTransition();
        }

        // Shown once; nulling it prevents a second show on later resumes.
        if (pendingReviewDialog != null) {
            pendingReviewDialog.show(getFragmentManager(), RateDialogs.class.getSimpleName());
            pendingReviewDialog = null;
        }

        setupHeaderMenu(VmHeaderLayout.LeftButton.MENU, null, VmHeaderLayout.RightButton.HISTORY);

        handleIntentExtras();

        VmApp.getInstance().setCurrentActivity(this);

        Intent intent = getIntent();
        // Read after handleIntentExtras, so it reflects the intent merged by onNewIntent.
        firstTimeLaunch = intent.getBooleanExtra("firstTime", false);
    }

    public final void handleIntentExtras() {
        // データセーバーONのためポップアップ表示
        if (!dataSaverDialogShown && (!VmApp.isBackgroundDataAllowed(this) || AppUtils.isDataSaverOn())) {
            Logger2.info("データセーバーONのため、案内ダイアログを表示");
            dataSaverDialogShown = true;
            showDataSaverDialog();
        }

        Intent intent = getIntent();

        // Only handled while not connected, and the extra is removed only in that case. While
        // connected, the ticket flag stays on the intent and is checked again on the next resume.
        if (intent.getBooleanExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET", false)) {
            if (!VendingMachineController.getInstance().isConnected2()) {
                VmApp.getInstance().updateSecureData("open-message", "push", "ticket_expiration_date_message");
                AnalyticsTracker.sendPushEvent(this, PushType.PUSH_OPEN_TICKET, null);
                showTicketPage(true);
                intent.removeExtra("jp.co.galrevik.vmapp.notification.VmGcmListenerService.TICKET");
            }
        }

        VendingMachineController controller = VendingMachineController.getInstance();

        if (intent.getBooleanExtra("vendingDialogFromPush", false) || intent.getBooleanExtra("need_vending_closing_popup", false) || controller.isConnected()) { // Push経由またはboolean値がtrueの場合表示
            // VMが範囲内の場合
            if (controller.checkInRegion()) {
                if (!controller.isConnected2() || !(VendingMachineController.getInstance().isConnected2())) {
                    // The popup waits until the header's right button has been laid out. The
                    // listener then removes itself so the popup appears only once per
                    // registration.
                    vmHeader.setRightButtonOnLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            showVendingClosingPopup();
                            vmHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
        }
        // Runs on every call, whether or not any popup was scheduled.
        VendingMachineController.getInstance().clearForceDisconnect();
    }

    @Override
    public void didExitRegion() {
        super.didExitRegion();
        if (quickMenuController.isShowing()) {
            quickMenuController.hideUsingVmState();
        }
    }

    @Override
    public void didEnterRegion() {
        super.didEnterRegion();
        if (quickMenuController.isShowing()) {
            quickMenuController.showUsingVmState();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (VmApp.getInstance().isCardRegistered()) {
            // Any home popup still showing is dismissed before the fragment it belongs to is
            // replaced.
            dismissCurrentDialog();

            replaceHomeFragment();
        }
    }

    @Override
    public void showVendingClosingPopup() {
        super.showVendingClosingPopup();
    }

    public void showQuickMenuIfNeeded() {
        // Requires both the quick menu flag and the machine being in region.
        if (isShowQuickMenu && VendingMachineController.getInstance().checkInRegion()) {
            quickMenuController.showUsingVmState();
        }
    }

    public void resetQuickMenuState() {
        // Turns the switch back on only while the quick menu is needed and the dialog is closed.
        if (VmApp.getInstance().isQuickMenuDialogNeeded() && !quickMenuController.isShowing()) {
            QuickMenuDialog.setQuickMenuSwitch(true);
        }
    }

    private void updateQuickMenuVisibility() {
        // Only ever makes the button visible; it is hidden in onResume, not here.
        if (VmApp.getInstance().isQuickMenuDialogNeeded()) {
            quickMenuButton.setVisibility(View.VISIBLE);
        }
    }

    public final void onQuickMenuClicked(View view) {
        // Sets the static flag the quick menu receiver requires before it will show the dialog.
        isShowQuickMenu = true;
        QuickMenuDialog.setQuickMenuSwitch(true);
        AnalyticsTracker.sendEvent(this, AnalyticsEvent.HOME_TAP_QUICKMENU, null);
    }

    // Splash画面では呼ばない処理
    @Override
    public void setSplashFinish() {
        Logger2.debug("Splash画面では呼ばない");
    }

    @Override
    public void openNewsArticle(final V3ArticleListInfo item, final Location location, final ArticleType type) {
        if (isNavigationLocked) {
            return;
        }
        isNavigationLocked = true;
        // A new Handler is created for each accepted tap, and the release callback always clears
        // the lock after 1000 ms, whether or not the detail screen opened.
        delayHandler = new Handler();
        delayHandler.postDelayed(this::releaseNewsNavigation, 1000);
        startNewsDetailActivity(String.valueOf(item.getId()), type, false);
    }

    public final void releaseNewsNavigation() { isNavigationLocked = false; }

    @Override
    public void onNewsClick(V3ArticleListInfo item, ArticleType type) {
        LocationManager lm = (LocationManager)VmApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        // Looks up the best known location before passing the tap on to the same locked opening
        // path.
        Location loc = VmApp.getInstance().getBestLocation(lm);
        openNewsArticle(item, loc, type);
    }

    @Override
    public void onCouponItemClick(V3CouponsListInfo item) {
        if (isNavigationLocked) {
            return;
        }
        isNavigationLocked = true;
        delayHandler = new Handler();
        delayHandler.postDelayed(this::releaseCouponNavigation, 1000);
        // Coupons with channel -99 open the coupon top web page in a WebView; every other coupon
        // opens its detail screen.
        if (item.getChannel() == -99) {
            // Webview画面に遷移
            final Intent intent = new Intent(VmApp.getAppContext(), WebViewActivity.class);
            intent.putExtra("url", ApiEndpoints.getCouponTopWebUrl());
            intent.putExtra("title", R.string.strWebViewCouponListTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startNewsDetailActivity(String.valueOf(item.getId()), ArticleType.COUPON_NEWS, false);
        }
    }
    public final void releaseCouponNavigation() { isNavigationLocked = false; }

    @Override
    public void onBargainItemClick(V3BargainsListInfo item) {
        if (isNavigationLocked) {
            return;
        }
        isNavigationLocked = true;
        delayHandler = new Handler();
        delayHandler.postDelayed(this::releaseBargainNavigation, 1000);
        startNewsDetailActivity(String.valueOf(item.getId()), ArticleType.WSTAMP_NEWS, false);
    }
    public final void releaseBargainNavigation() { isNavigationLocked = false; }

    /**
     * Static so it can serve as the version check's second callback in onRestart.
     */
    public static void refreshScreenAsync(HomeActivity activity) {
        activity.callApiAsynchronousScreenDisplay();
    }

    /**
     * Clears the wallet-linked flag that replaceHomeFragment sets, then runs the same finish step
     * as onResume.
     */
    public final void onReturnFromBackground() {
        showVendingGuideActivityOnReturnFromBackground();
        VmApp.getInstance().setWalletLinked(false);
        finishHomeTransition();
    }

    public final void finishHomeTransition() {
        // Needs homeFragment to be non-null, which only replaceHomeFragment guarantees. Clearing
        // the card-registered flag afterwards stops the next onResume from running this again.
        dismissCurrentDialog();
        homeFragment.refreshHome();
        VmApp.getInstance().setCardRegistered(false);
    }

    @Override
    public void onDataLoaded() {
        finishProgress();
        // アプリ起動時間の終了
        if (previousActivityName != null && previousActivityName.equals(SplashActivity.class.getSimpleName())) {
            TimingTracker.INSTANCE.stop("app_launch_time");
        }
    }

    /**
     * Runs after the HomeFragment commit. It waits one layout pass and then hooks the fragment's
     * tab scroll: a positive offset hides the navigation bar, a negative one shows it, and zero
     * leaves it as it is.
     */
    public final void setupGlobalNavigationListener() {
        if (isTablet) {
            return;
        }
        var rootView = findViewById(R.id.global_navigation_fragment_container);
        if (rootView == null) {
            return;
        }

        var animationManager = new GlobalNavigationAnimationManager(VmApp.getAppContext(), rootView);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                homeFragment.setTabScrollListener(new HomeFragment.TabScrollListener() {
                    @Override
                    public void onScrollStarted() {
                        animationManager.show();
                    }

                    @Override
                    public void onTabSelected2(int verticalOffset) {
                        Logger2.info("HomeActivity, verticalOffset=" + verticalOffset);
                        if (verticalOffset > 0) {
                            animationManager.hide();
                        } else if (verticalOffset < 0) {
                            animationManager.show();
                        }
                    }
                });
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onLayoutReady() {
        findViewById(R.id.main_content_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefreshStart() {
        showProgress();
    }

    public final void replaceHomeFragment() {
        var fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Set true here and cleared in onReturnFromBackground.
        VmApp.getInstance().setWalletLinked(true);
        homeFragment = new HomeFragment();
        var param = new Bundle();
        // The tab index string, or null when absent, is passed through to the fragment unchanged.
        String tabIndexFromIntent = getIntent().getStringExtra("tabIndex");
        param.putString("tabIndex", tabIndexFromIntent);
        homeFragment.setArguments(param);
        fragmentTransaction.replace(R.id.main_content_layout, homeFragment);
        // The scroll listener needs the new fragment to be committed, so it is installed from
        // runOnCommit instead of right away.
        fragmentTransaction.runOnCommit(this::setupGlobalNavigationListener);
        fragmentTransaction.commit();
    }

    @Nullable
    public HomePopupDialog getShowingDialogFragment() {
        var fragmentManager = getFragmentManager();
        var popupDialog = (HomePopupDialog) fragmentManager.findFragmentByTag(HomePopupDialog.class.getSimpleName());
        // Returns the popup only while its dialog exists and is showing, so a popup that was added
        // but is hidden counts as absent.
        return (popupDialog != null && popupDialog.getDialog() != null && popupDialog.getDialog().isShowing()) ? popupDialog : null;
    }

    public final void dismissCurrentDialog() {
        var dialog = getShowingDialogFragment();
        if (dialog != null) {
            // Closed through dismissSilently instead of a plain dismiss.
            dialog.dismissSilently();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (quickMenuController.isShowing()) {
            var vclView = findViewById(R.id.closing_popup);
            if (vclView != null && vclView.isShown()) {
                // While the quick menu is showing, a touch down outside the closing popup hides
                // the popup. The event is still passed on, so the touch also reaches the view
                // beneath.
                if (ev.getAction() == MotionEvent.ACTION_DOWN && !ViewUtils.isTouchInView(ev, vclView)) {
                    vclView.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Anything other than a back-key press goes straight to the shared back handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return moveTaskToBackIfBackKeyDown(event);
        }

        var manager = getSupportFragmentManager();

        var fragment = (StampDetailFragment)manager.findFragmentByTag("StampDetailFragment");
        if (fragment != null) {
            // Back is swallowed while the stamp detail or bonus stamp dialog is present, so
            // neither the dialog nor the activity reacts to it.
            return true;
        }

        var dialog = (BonusStampDialog)manager.findFragmentByTag("GetBonusStampDialogFragment");
        if (dialog != null) {
            return true;
        }

        return moveTaskToBackIfBackKeyDown(event);
    }
}
