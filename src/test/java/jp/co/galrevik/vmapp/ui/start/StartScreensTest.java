/*
 * Walks through start, home, login and navigation screens against a backend from
 * StubSetting.start, which setUp opens and tearDown closes for each test. started() reads what a
 * screen launched from the application's started-activity queue. signedIn() puts a new backend
 * user into VmApp so the start skips first-time setup, and splash() fires the splash view's
 * surface callbacks so its flow can run. tapPast, homeDialogCloseButtons and closeHomeDialogs get
 * past the dialogs home opens at start the way a person would, and allowAsked answers permission
 * requests as granted.
 */
package jp.co.galrevik.vmapp.ui.start;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.drawFrames;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.swipe;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.zaltador.cokeon.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.ExternalSchemeActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.common.MaintenanceInformationActivity;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import jp.co.galrevik.vmapp.ui.AuthActivity;
import jp.co.galrevik.vmapp.ui.home.HomeActivity;
import jp.co.galrevik.vmapp.ui.home.HomeFragment;
import jp.co.galrevik.vmapp.ui.news.NewsDetailActivity;
import jp.co.galrevik.vmapp.ui.start.view.SplashView;
import jp.co.galrevik.vmapp.ui.support.LineLoginCompleteActivity;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import jp.co.galrevik.vmapp.ui.support.SlideMenuActivity;
import jp.co.galrevik.vmapp.ui.vm.VendingMachineActivity;
import jp.co.galrevik.vmapp.ui.walk.ChallengeActivity;
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import unnamed.ErrorDialogFragment2;
import unnamed.WeatherManager;

/**
 * Start, home and sign-in as a person goes through them against the backend stand-in: the first
 * start registers the device's user, home shows that user's news and stamps, and a LINE sign-in
 * logs the device in, the navigation bar opens each tab's screen; then the rules they rest on (the
 * screen a link names, the update the backend asks for, the weather of the place the phone is at, the age
 * under which sign-in is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        server = StubSetting.start(app);
        backend = server.backend;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The next started activity of this class, skipping others started on the way. */
    private Intent started(Class<?> screen) {
        // A one-element array lets the lambda given to await store the match, since locals it
        // captures must be effectively final.
        Intent[] found = new Intent[1];
        await(screen.getSimpleName() + " started", () -> {
            // Each poll drains the queue; every intent taken from it is consumed, so a screen
            // started before the one asked for can't be found by a later call.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(app).getNextStartedActivity()) {
                // Intents without a component are skipped rather than failing on getClassName.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Starts the splash screen and lets its animation run (the surface a phone would give it). */
    private SplashActivity splash(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Under Robolectric the SplashView gets no real surface; its fake holder keeps the
        // callbacks the view registered.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SplashView) splash.findViewById(R.id.animation_bg))
                .getFakeSurfaceHolder();
        // A copy of the callback list is iterated, so a callback that changes the holder's list
        // while running can't break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return splash;
    }

    private Backend.User signedIn() {
        // Every test uses the token "device-token", but each has its own backend, so the user is
        // new each time.
        Backend.User user = backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
        // Without this the splash goes on to FirstTimeStartupActivity, as the tests that skip
        // signedIn show.
        VmApp.getInstance().markSetupFinished();
        return user;
    }

    /** Signs in with LINE from the login screen, the birthday given first, as the LINE app answers. */
    private LoginActivity signInWithLine(String birthday, String lineToken) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The birthday is given before LINE is started; signInRefusedUnderTheAgeLimit relies on it
        // being known when the LINE answer arrives.
        login.onBirthdaySelected(birthday, false);
        login.startLineLogin();
        // A successful LineLoginResult holding an access token for lineToken, valid for 3600000 ms
        // (one hour) from now, with no scopes.
        Intent answer = new Intent().putExtra(LineLoginApi.RESULT_EXTRA, new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(lineToken, 3600000L, System.currentTimeMillis()),
                        Collections.emptyList())));
        // The answer is delivered against the request LoginActivity really started, so its request
        // code matches in onActivityResult.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        return login;
    }

    @Test
    public void firstStartRegistersTheUserOnTheBackend() {
        splash(new Intent(app, SplashActivity.class));
        // With no app id in VmApp, the splash must lead to first-time startup.
        Intent firstTime = started(FirstTimeStartupActivity.class);

        FirstTimeStartupActivity screen = Robolectric.buildActivity(FirstTimeStartupActivity.class, firstTime).setup().get();
        // The button's click registers the device; the app id shows up in VmApp only once the
        // backend has answered, hence the await.
        screen.findViewById(R.id.firstTimeLoginButton).performClick();

        await("user registered", () -> VmApp.getInstance().getAppId() != null);
        // Looking the user up by the app id VmApp stored proves that the backend record and the
        // stored token belong together.
        Backend.User user = backend.usersByAppId.get(VmApp.getInstance().getAppId());
        assertNotNull(user);
        assertEquals(user.accessToken, VmApp.getInstance().getAccessToken());
        // The missing-extra default is false, so home must be started with firstTime set to true.
        assertTrue(started(HomeActivity.class).getBooleanExtra("firstTime", false));
    }

    @Test
    public void homeShowsTheUsersNewsAndStamps() {
        signedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Home fills its fragment, news list and stamp count from separate loads; each may still
        // be null or empty on early polls, so they are checked in this order.
        await("home loaded", () -> home.homeFragment != null && home.homeFragment.newsList != null
                && !home.homeFragment.newsList.isEmpty() && home.homeFragment.stampCardCount > 0);
        HomeFragment fragment = home.homeFragment;
        List<String> titles = new ArrayList<>();
        // Titles are collected so a failing check prints the whole list.
        for (V3ArticleListInfo each : fragment.newsList) {
            titles.add(each.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("新商品のお知らせ"));
        // the sign-up bonus: one stamp on the card and its dialog from the backend's "dialogs"
        assertEquals(1, fragment.currentStamps);
        // the grid hands the stamped slot's row to a blank slot: it shows no stamp there
        View stampedRow = fragment.stampAdapter.getView(0, null, fragment.stampGrid);
        View blankRow = fragment.stampAdapter.getView(1, stampedRow, fragment.stampGrid);
        assertNull(((ImageView) blankRow.findViewById(R.id.stamp_view)).getDrawable());
        await("bonus stamp dialog", () -> fragment.stampBonusList.size() == 1);
        assertEquals("新規登録ボーナス", fragment.stampBonusList.get(0).name);
        // the backend's stored home data: its banners and its coupon row
        await("banners shown", () -> fragment.bannerView.getVisibility() == View.VISIBLE);
        assertEquals(backend.coupons.get(0).title, fragment.couponsList.get(0).getTitle());
    }

    /**
     * The 1000dp-high screen lets the news row be laid out within the screen, so no swipe is
     * needed to reach it.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void tappingANewsRowOpensItsArticle() {
        signedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        View[] row = new View[1];
        // The row is searched again on each poll because it exists only after the news arrives; a
        // height of 0 means it isn't laid out yet and can't be tapped.
        await("news row shown", () -> (row[0] = rowSaying(home.getWindow().getDecorView(), "新商品のお知らせ")) != null
                && row[0].getHeight() > 0);
        // At a signed-in start the bonus dialog and the news popup lie in front; tapPast closes
        // only those that block the tap.
        tapPast(row[0], homeDialogCloseButtons(home));

        started(NewsDetailActivity.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newsListSwipesToItsCouponRowAndLastRow() {
        signedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for all five rows makes the swipes scroll over the full list rather than a
        // partial one.
        await("news rows", () -> home.homeFragment != null && home.homeFragment.newsTab != null
                && home.homeFragment.newsTab.adapter != null && home.homeFragment.newsTab.adapter.getItemCount() == 5);
        RecyclerView list = home.homeFragment.newsTab.recyclerView;
        // The dialogs are closed first, or the swipes would land on them instead of the list.
        closeHomeDialogs(home);
        // swipe takes pixels, so each swipe is -300 dp converted by the density; at density 2 that
        // is -600 px, upwards.
        float dp = home.getResources().getDisplayMetrics().density;
        // three swipes up over the screen
        for (int i = 0; i < 3; i++) {
            swipe(home.getWindow().getDecorView(), -300 * dp);
        }

        // the coupon row and the last news row lie on the screen, the last one tapped opens its article
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on the screen.
        assertTrue(home.findViewById(R.id.btnToListId).getGlobalVisibleRect(seen));
        View last = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        // Equal heights mean the last row is wholly on screen, not cut at the edge.
        assertTrue(last.getGlobalVisibleRect(seen) && seen.height() == last.getHeight());
        tap(last);
        started(NewsDetailActivity.class);
    }

    @Test
    public void slideMenuRowOpensItsScreen() {
        signedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The header's left button opens the menu as its own activity, which is then built from
        // the intent it started.
        tapPast(home.findViewById(R.id.headerLeftButton), homeDialogCloseButtons(home));
        SlideMenuActivity menu = Robolectric.buildActivity(SlideMenuActivity.class, started(SlideMenuActivity.class))
                .setup().get();
        DrawerLayout drawer = menu.findViewById(R.id.slide_menu);
        // The drawer opens with an animation; drawFrames pushes frames on each poll until
        // isDrawerOpen turns true.
        await("menu open", () -> {
            drawFrames(drawer.getRootView());
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        View row = menu.findViewById(R.id.layoutHelp);
        // The help row must show the help string, so the tap below hits the intended row.
        assertTrue(rowSaying(row, menu.getString(R.string.strMenuHelp)) != null);
        tap(row);

        // The help row opens a WebViewActivity whose url holds a /help/ path.
        assertTrue(started(WebViewActivity.class).getStringExtra("url").contains("/help/"));
    }

    @Test
    public void quickMenuButtonOpensItsScreen() {
        signedIn();
        // Set before home is built, since the quick menu is expected to open by itself when home
        // starts.
        VmApp.getInstance().setQuickMenuDialogNeeded(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // with the quick menu on, home opens it by itself (with the sign-up bonus and the news popup)
        await("quick menu shown", () -> home.quickMenuController.isShowing());
        // The wallet button lives in the quick menu's dialog, reached through the controller.
        View wallet = home.quickMenuController.getDialog().findViewById(R.id.walletButton);
        assertEquals(home.getString(R.string.coreNaviWallet), ((TextView) wallet).getText().toString());
        // The wallet button is tapped first; the bonus and popup dialogs are closed only if one of
        // them blocks that tap.
        tapPast(wallet, homeDialogCloseButtons(home));

        started(WalletActivity.class);
    }

    @Test
    public void lineSignInLogsTheDeviceIn() {
        // The device is signed in first, so the LINE sign-in is linked to this existing user.
        Backend.User user = signedIn();

        signInWithLine("19900401", "line-token");

        started(LineLoginCompleteActivity.class);
        // The user gains a thirdParties entry under key 2 while VmApp keeps the same access token,
        // so sign-in linked LINE without switching users.
        assertNotNull(user.thirdParties.get(2));
        assertEquals(user.accessToken, VmApp.getInstance().getAccessToken());
    }

    @Test
    public void appLockShowsWhenTheAppComesBack() {
        signedIn();
        // The lock is switched on before home starts, so only leaving and coming back can trigger
        // it.
        VmApp.getInstance().setAppSecurityEnabled(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // the home key: the app goes to the background, then comes back
        home.pause().stop();
        home.restart().resume();

        started(AuthActivity.class);
    }

    @Test
    public void appLockAsksBeforeAPaymentRegistrationLinkAndGoesOnOnceUnlocked() {
        signedIn();
        VmApp.getInstance().setAppSecurityEnabled(true);
        // A link in the app's own scheme naming the payAppRegist screen, run through the splash
        // with its surface.
        SplashActivity splash = splash(new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.zaltador.cokeon://open?screenName=payAppRegist"), app, SplashActivity.class));

        // The lock screen is started for a result, so the splash must wait for its answer before
        // acting on the link.
        ShadowActivity.IntentForResult lock = shadowOf(splash).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertEquals(AuthActivity.class.getName(), lock.intent.getComponent().getClassName());
        // the lock screen finishes with RESULT_OK once the finger is recognised
        shadowOf(splash).receiveResult(lock.intent, Activity.RESULT_OK, null);
        // No data is sent back; RESULT_OK alone lets the splash go on to home.
        started(HomeActivity.class);
    }

    @Test
    public void globalNavigationOpensEachTabsScreen() {
        signedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.coreNaviWallet).performClick();
        // The wallet screen is built from the intent home's bar started, and its own bar must show
        // the wallet item as selected.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, started(WalletActivity.class)).setup().get();
        assertEquals(R.id.coreNaviWallet, ((NavigationBarView) wallet.findViewById(R.id.navigationBar)).getSelectedItemId());
        // The challenge tab is reached from the wallet's bar, not from home's.
        wallet.findViewById(R.id.coreNaviChallenge).performClick();
        started(ChallengeActivity.class);
        // home keeps its own tab selected for when the person comes back to it
        home.findViewById(R.id.coreNaviVending).performClick();
        started(VendingMachineActivity.class);
        // After home starts the vending screen, its bar must still have the home item selected.
        assertEquals(R.id.coreNaviHome, ((NavigationBarView) home.findViewById(R.id.navigationBar)).getSelectedItemId());
    }

    // ------------------------------------------------------------ rules

    @Test
    public void linkNamesItsScreen() {
        // create() is enough, since only getScreenNameFromUri is called.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        // the app's own scheme carries it in the query, a universal link in the path under the prefix
        assertEquals("newsDetails", splash.getScreenNameFromUri(Uri.parse("com.zaltador.cokeon://open?screenName=newsDetails")));
        // In a universal link "/app/myPage.html" loses both the prefix and ".html", giving
        // "myPage".
        assertEquals("myPage", splash.getScreenNameFromUri(Uri.parse("https://www.app.example/app/myPage.html")));
        // a link of the measuring hosts outside the prefix names it in the query
        assertEquals("walkTop", splash.getScreenNameFromUri(Uri.parse("https://link.app.example/x?screenName=walkTop")));
        // A path outside the prefix loses only ".html": "/vm.html" becomes "/vm", leading slash
        // kept.
        assertEquals("/vm", splash.getScreenNameFromUri(Uri.parse("https://www.app.example/vm.html")));
    }

    /** A start with no link, only a push message's text, goes on to the splash screen with that text. */
    @Test
    public void schemeScreenWithoutALinkGoesOnToTheSplash() {
        // The intent carries only the MESSAGE extra and no data URI.
        Robolectric.buildActivity(ExternalSchemeActivity.class,
                new Intent(app, ExternalSchemeActivity.class).putExtra("MESSAGE", "A new drink")).setup();

        // The text must reach the splash under the same MESSAGE key.
        assertEquals("A new drink", started(SplashActivity.class).getStringExtra("MESSAGE"));
    }

    @Test
    public void backendDecidesForcedOrOptionalUpdate() {
        // the app is 6.10.2 (its manifest's version)
        backend.minimumAppVersion = "6.11.0";
        backend.latestAppVersion = "6.11.0";
        SplashActivity forced = splash(new Intent(app, SplashActivity.class));
        await("force update dialog", () -> forced.getFragmentManager().findFragmentByTag("forceUpdate") != null);

        // A minimum equal to the app's version no longer forces, but latest 6.11.0 still offers
        // the optional update, without the forced one.
        backend.minimumAppVersion = "6.10.2";
        SplashActivity optional = splash(new Intent(app, SplashActivity.class));
        await("optional update dialog", () -> optional.getFragmentManager().findFragmentByTag("optionalUpdate") != null);
        assertNull(optional.getFragmentManager().findFragmentByTag("forceUpdate"));

        // With both at the app's version no dialog appears, and an unsigned device goes on to
        // first-time startup.
        backend.latestAppVersion = "6.10.2";
        splash(new Intent(app, SplashActivity.class));
        started(FirstTimeStartupActivity.class);
    }

    @Test
    public void homeTellsTheWeatherOfTheNearestPlace() {
        signedIn();
        // The cache is cleared so the forecast comes from this test's backend rather than an
        // earlier result.
        WeatherManager.Companion.getInstance().clearCache();
        // Setting entry 1 to 31 and later reading "31" in tmpText shows that home picked that
        // entry for this position.
        backend.forecasts.get(1).temperature = 31;
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(34.70);
        here.setLongitude(135.50);
        // GPS is enabled before the fix is simulated, so home can read the position from that
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        // home as the first start opens it, asking for notifications and then location
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("firstTime", true)).setup().get();
        // the person allows what home asks: notifications, then location once its explanation is confirmed
        allowAsked(home, Manifest.permission.POST_NOTIFICATIONS);
        // The location explanation dialog appears only after the notification request has been
        // answered; its confirm button leads to the location request.
        await("location explained", () -> home.getFragmentManager().findFragmentByTag("VmPermissionDialog") != null);
        // The bonus dialog may cover the confirm button; tapPast closes it only if it blocks the
        // tap.
        tapPast(((DialogFragment) home.getFragmentManager().findFragmentByTag("VmPermissionDialog")).getDialog()
                .findViewById(R.id.confirmButton), bonusDialogClose(home));
        allowAsked(home, Manifest.permission.ACCESS_COARSE_LOCATION);

        // localText fills only once both the position and the forecast are in, so waiting on its
        // length covers both.
        await("weather shown", () -> home.homeFragment != null && home.homeFragment.localText.length() > 0);
        assertEquals(View.VISIBLE, home.homeFragment.weatherLayout.getVisibility());
        assertEquals("大阪府", home.homeFragment.localText.getText().toString());
        assertEquals("31", home.homeFragment.tmpText.getText().toString());
    }

    @Test
    public void cancelledLineSignInReturnsToTheLoginScreen() {
        Backend.User user = signedIn();
        // The controller is kept so the login screen can be paused while LINE is in front and
        // resumed when its answer has come.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.onBirthdaySelected("19900401", false);
        login.startLineLogin();
        screen.pause();

        // the LINE sign-in screen answers, and its answer goes back to the login screen
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // The LINE SDK must send the request to its LineAuthenticationActivity.
        assertEquals(LineAuthenticationActivity.class.getName(), request.getComponent().getClassName());
        // That activity runs on the request, and whatever result code and intent it sets are
        // handed back to login unchanged.
        Activity line = Robolectric.buildActivity(LineAuthenticationActivity.class, request).setup().get();
        shadowOf(login).receiveResult(request, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        screen.resume();

        await("sign-in error shown", () -> login.getFragmentManager().findFragmentByTag("ErrorDialogFragment2") != null);
        // The failed sign-in must show the error dialog and link no third party to the user.
        assertTrue(user.thirdParties.isEmpty());
    }

    @Test
    public void theSignInErrorKeepsItsTextsWhenTheLoginScreenIsRebuilt() {
        signedIn();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        screen.get().showAccountErrorDialog(R.string.strAccountAuthDialogTitle, R.string.strAccountAuthDialogMessage, 0);
        await("sign-in error shown", () -> screen.get().getFragmentManager().findFragmentByTag("ErrorDialogFragment2") != null);

        // another screen makes its error dialog, then a configuration change rebuilds this one
        ErrorDialogFragment2.create(R.string.strAccountConnectErrorDialogTitle, R.string.strAccountConnectErrorDialogMessage, 0, false);
        screen.recreate();
        // After recreate the dialog is restored by its tag into the new activity, and its title
        // must still be the account auth title.
        View dialog = screen.get().getFragmentManager().findFragmentByTag("ErrorDialogFragment2").getView();
        assertEquals(app.getString(R.string.strAccountAuthDialogTitle), ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
    }

    @Test
    public void maintenanceShowsOneScreenAndHomeAfter() throws Exception {
        signedIn();
        // With maintenance type "ALL", home's requests meet maintenance and each one starts the
        // maintenance screen.
        backend.maintenanceType = "ALL";
        Robolectric.buildActivity(HomeActivity.class).setup();

        Intent intent = started(MaintenanceInformationActivity.class);
        // each failing request asks for it: one screen takes them all
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode);
        MaintenanceInformationActivity screen = Robolectric.buildActivity(MaintenanceInformationActivity.class, intent).setup().get();
        String page = shadowOf(screen.webView).getLastLoadedUrl();
        String html;
        // The page is read from the URL the web view loaded, since the web view under Robolectric
        // doesn't render it.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("メンテナンス中"));

        // Maintenance is cleared before leaving, so home's requests succeed once it reopens.
        backend.maintenanceType = null;
        WebView view = screen.webView;
        screen.webViewClient.shouldOverrideUrlLoading(view, html.replaceAll("(?s).*href=\"(app://appTop)\".*", "$1"));
        started(HomeActivity.class);
    }

    /** The close button of the sign-up bonus dialog home shows. */
    private static View bonusDialogClose(HomeActivity home) {
        // Both the fragment and its dialog are awaited, because the dialog is null until the
        // fragment has built it.
        await("bonus stamp dialog", () -> home.getSupportFragmentManager().findFragmentByTag("GetBonusStampDialogFragment") != null
                && ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager()
                        .findFragmentByTag("GetBonusStampDialogFragment")).getDialog() != null);
        // The bonus dialog is an androidx DialogFragment, so it is found in the support fragment
        // manager, unlike the popup in the framework manager.
        return ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("GetBonusStampDialogFragment"))
                .getDialog().findViewById(R.id.bonus_stamp_close);
    }

    /** The close buttons of home's dialogs at a signed-in start: the sign-up bonus and the backend's news popup. */
    private static View[] homeDialogCloseButtons(HomeActivity home) {
        await("news popup", () -> home.getFragmentManager().findFragmentByTag("HomePopupDialog") != null
                && ((DialogFragment) home.getFragmentManager().findFragmentByTag("HomePopupDialog")).getDialog() != null);
        // The bonus close button comes first and the popup's second; closeHomeDialogs relies on
        // this order.
        return new View[] {bonusDialogClose(home), ((DialogFragment) home.getFragmentManager().findFragmentByTag("HomePopupDialog"))
                .getDialog().findViewById(R.id.closeButton)};
    }

    /** Closes home's dialogs at a signed-in start, the one in front first, as a person does. */
    private static void closeHomeDialogs(HomeActivity home) {
        View[] buttons = homeDialogCloseButtons(home);
        // The bonus dialog is closed, with the popup closed first if it lies in front of it.
        tapPast(buttons[0], buttons[1]);
        // If the popup lay behind the bonus dialog, it is still shown after the bonus closed and
        // is tapped too.
        if (buttons[1].isShown()) {
            tap(buttons[1]);
        }
    }

    /** Taps the target once the dialogs lying in front of it are closed, each by its given button, as a person does. */
    private static void tapPast(View target, View... closeButtons) {
        // A copy is made so buttons can be removed as their dialogs close; each button is tapped
        // successfully at most once.
        List<View> left = new ArrayList<>(Arrays.asList(closeButtons));
        while (true) {
            try {
                // tap throws AssertionError when something lies in front of the view, which is
                // what the retry loop catches.
                tap(target);
                return;
            } catch (AssertionError behind) {
                View closed = null;
                for (View button : left) {
                    try {
                        tap(button);
                        closed = button;
                        break;
                    } catch (AssertionError alsoBehind) {
                        // another dialog lies in front of this one too
                    }
                }
                // No remaining button could be tapped, so the target's original failure is
                // rethrown.
                if (closed == null) {
                    throw behind;
                }
                // Each pass removes one button, so the target is tried at most closeButtons.length
                // + 1 times.
                left.remove(closed);
            }
        }
    }

    /** Answers the activity's request for the permission as a person allowing it in the system's dialog. */
    private void allowAsked(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        // The last request must include this permission, so an earlier request for a different one
        // isn't answered by mistake.
        await(permission + " asked", () -> (asked[0] = shadowOf(activity).getLastRequestedPermission()) != null
                && java.util.Arrays.asList(asked[0].requestedPermissions).contains(permission));
        // Granting in the shadow first keeps permission checks in line with the result handed to
        // the activity.
        shadowOf(app).grantPermissions(asked[0].requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        activity.onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions,
                new int[asked[0].requestedPermissions.length]);
    }

    /** The clickable row (a touch-scale layout or a row with a listener) that holds the text, or null. */
    private static View rowSaying(View view, String text) {
        // Children are searched depth first in child order, so the first TextView holding exactly
        // this text wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            // Climbs to the nearest TouchScaleLayout or view with a click listener, stopping at
            // the root if there is none, so a matched text never gives null.
            while (!(row instanceof TouchScaleLayout) && !row.hasOnClickListeners() && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowSaying(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void signInRefusedUnderTheAgeLimit() {
        signedIn();
        // %04d pads the year and 0101 sets the first of January, so on any day of the current year
        // the person is exactly ten.
        String tenYearsAgo = String.format("%04d0101", java.time.LocalDate.now().getYear() - 10);

        LoginActivity login = signInWithLine(tenYearsAgo, "young-line-token");

        await("kids policy dialog", () -> login.getFragmentManager().findFragmentByTag("VmKidsPolicyErrorDialogFragment") != null);
        // Every user is checked, since a refused sign-in must not have linked the token to any of
        // them.
        for (Backend.User each : backend.usersByAppId.values()) {
            assertFalse(each.thirdParties.containsValue("young-line-token"));
        }
    }
}
