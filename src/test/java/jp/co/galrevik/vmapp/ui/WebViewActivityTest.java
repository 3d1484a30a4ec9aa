/*
 * Drives the web view screen in Robolectric against a stub backend that is started before each
 * test and closed after it. Each test builds the activity with a url extra, waits for the shadow
 * web view to record that url, and then either feeds the activity's webViewClient a link or drives
 * its device authentication through the lock screen. The new user's app id and access token are
 * put on the VmApp singleton before any activity is built, because the screen's backend calls use
 * them. Tapped links are simulated with LinkRequest, and screens that were started are read from
 * the shadow activity's queue of started intents.
 */
package jp.co.galrevik.vmapp.ui;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity;
import jp.co.galrevik.vmapp.ui.support.AppSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import unnamed.ApiEndpoints;
import unnamed.BiometricOffDialog;

/**
 * The web view screen asks the backend for a campaign key, loads the page it was given with the app's headers,
 * and routes the app's own links (app://host?query) to native screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The stub backend for this test. Its base URL prefixes the pages that are loaded.
     */
    private BackendServer server;
    /**
     * The user the backend creates for this test. Its app id and access token become the app's
     * credentials.
     */
    private Backend.User user;

    @Before
    public void pointAppAtBackend() throws Exception {
        // The server is started first, because the user is created on its backend.
        server = StubSetting.start(RuntimeEnvironment.getApplication());
        user = server.backend.newUser("device-token");
        // These are set before any activity is built, so the screen's backend calls carry this
        // user's credentials.
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
    }

    @After
    public void stopBackend() {
        // Closing the server after each test means the next test starts with a fresh one.
        server.close();
    }

    @Test
    public void loadsBackendPageAndRoutesAppLink() throws Exception {
        // The page is served by the stub backend, so its URL is built from this test's server.
        String page = server.baseUrl() + "campaign/web/news/1.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", page);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        // The page loads only after a backend call. So the main looper is drained and the test
        // sleeps between checks, for at most 200 rounds of 25 ms (about five seconds), before the
        // assertion below reports a missing load.
        for (int i = 0; i < 200 && !page.equals(webView.getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(page, webView.getLastLoadedUrl());
        Map<String, String> headers = webView.getLastAdditionalHttpHeaders();
        // The app marks its own requests with X-VMAPP set to 1. X-CAMPAIGN is only checked for
        // presence, because its value comes from the backend.
        assertEquals("1", headers.get("X-VMAPP"));
        assertNotNull(headers.get("X-CAMPAIGN"));

        WebResourceRequest link = new LinkRequest("app://walletHistory");
        // A result of true means the client handled the link itself instead of letting the web
        // view load it.
        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, link));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The host walletHistory maps to the pay web view, opened on the usage history URL.
        assertEquals(ApiEndpoints.getUsageHistoryUrl(), next.getStringExtra("url"));
    }

    @Test
    public void helpPageLinkRunsItsCommand() throws Exception {
        // the help page the slide menu opens, as its web view is handed it
        String help = "https://app.vending.example/spn/app/help/?appid=" + user.appId + "&version=1.0.0";
        // The help URL carries this user's app id as a query parameter.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", help)).setup().get();
        String html;
        // The help page is read directly through URL.openStream, so that the appSettings link can
        // be taken from the page's own markup.
        try (InputStream in = new URL(help).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"(app://appSettings)\"").matcher(html);
        // The html is used as the failure message, so a missing link shows what the page
        // contained.
        assertTrue(html, link.find());

        assertTrue(activity.webViewClient.shouldOverrideUrlLoading(activity.webView, new LinkRequest(link.group(1))));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other screens may be started before the settings screen. Started intents are therefore
        // drained until AppSettingActivity is found or the queue is empty.
        while (next != null && !AppSettingActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the settings screen started", next);
    }

    @Test
    public void deviceAuthIsToldToThePageOnlyForARecognisedFinger() throws Exception {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(true);
        // The biometric manager reports that it can authenticate and app security is on, so
        // execDeviceAuth goes to the lock screen.
        VmApp.getInstance().setAppSecurityEnabled(true);
        String page = server.baseUrl() + "campaign/web/news/1.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", page)).setup().get();
        ShadowWebView webView = shadowOf(activity.webView);
        await("page loaded", () -> page.equals(webView.getLastLoadedUrl()));

        // the page's script asks for the phone's lock; the phone's fingers were removed: the lock screen's notice
        // turns the app's lock off and closes it without a recognised finger, and the page is not told "1"
        AuthActivity lock = deviceAuth(activity);
        // Fails the current prompt with the no-biometrics error, as happens when the phone has no
        // enrolled fingers.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS, "no fingers");
        // A one-element array lets the await lambda keep the fragment it found.
        DialogFragment[] off = new DialogFragment[1];
        // The wait needs both the added fragment and its view, because the close button from its
        // binding is tapped next.
        await("biometric off notice", () -> (off[0] = (DialogFragment) lock.getFragmentManager()
                .findFragmentByTag("VmDeleteAuthenticateDialogFragment")) != null && off[0].getView() != null);
        SignedInScreens.tap(((BiometricOffDialog) off[0]).getBinding().closeButton);
        returnResult(activity, lock);
        // Closing the notice turned the app's security setting off.
        assertFalse(VmApp.getInstance().isAppSecuritySetting());
        // The page was told nothing: the last loaded url is still the page itself, not a
        // javascript call.
        assertEquals(page, webView.getLastLoadedUrl());

        // the lock turned on again: a recognised finger is told as "1"
        VmApp.getInstance().setAppSecurityEnabled(true);
        AuthActivity again = deviceAuth(activity);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        returnResult(activity, again);
        // A successful check reaches the page as a loaded javascript url that calls
        // setDeviceAuthResult with "1".
        assertEquals("javascript:setDeviceAuthResult(\"1\")", webView.getLastLoadedUrl());
    }

    /** The page's execDeviceAuth, and the lock screen it starts, showing its biometric prompt. */
    private static AuthActivity deviceAuth(WebViewActivity activity) {
        // The prompt from any earlier call is remembered, so the wait below ends only for this
        // lock screen's new prompt.
        Object earlier = ShadowBiometricPrompt.getCurrentPrompt();
        activity.execDeviceAuth();
        // Peeked rather than taken, so the request stays queued for returnResult to take and
        // answer.
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(AuthActivity.class.getName(), asked.getComponent().getClassName());
        // The lock screen is built from the exact intent the web view screen asked for, so it
        // receives the same extras.
        AuthActivity lock = Robolectric.buildActivity(AuthActivity.class, asked).setup().get();
        await("biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null
                && ShadowBiometricPrompt.getCurrentPrompt() != earlier);
        return lock;
    }

    /** The lock screen, once finished, hands its result back to the screen that started it. */
    private static void returnResult(WebViewActivity activity, AuthActivity lock) {
        // Waits until the lock screen has finished, because its result code and intent are read
        // next.
        await("lock screen finished", lock::isFinishing);
        // Takes the request queued by execDeviceAuth, so the result is delivered against that
        // request.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
    }

    /** A tapped link as the page's WebViewClient is handed it (also used by other screens' tests). */
    public static final class LinkRequest implements WebResourceRequest {
        /**
         * Parsed once from the given string; getUrl returns it unchanged.
         */
        private final Uri uri;

        public LinkRequest(String url) {
            uri = Uri.parse(url);
        }

        @Override public Uri getUrl() { return uri; }
        /**
         * The request is reported as a main-frame GET with a user gesture, no redirect and no
         * headers.
         */
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return true; }
        @Override public String getMethod() { return "GET"; }
        /**
         * An empty immutable map.
         */
        @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    }
}
