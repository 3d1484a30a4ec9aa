package jp.co.galrevik.vmapp.ui.paytouch;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.WebViewActivity;
import jp.co.galrevik.vmapp.ui.WebViewActivityTest.LinkRequest;
import jp.co.galrevik.vmapp.ui.support.LoginActivity;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

/**
 * The IC (touch payment) pages: a web page's IC top link opens them in their own screen, and their login link
 * sends a guest to the login screen with the page to come back to.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTouchScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void pointAppAtBackend() throws Exception {
        server = StubSetting.start(app);
        Backend.User user = server.backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
    }

    @After
    public void stopBackend() {
        server.close();
    }

    @Test
    public void icTopSendsAGuestToLoginWithThePage() {
        Intent news = new Intent(app, WebViewActivity.class).putExtra("url", server.baseUrl() + "campaign/web/news/1.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
        // LinkRequest wraps the URL as a request, so shouldOverrideUrlLoading runs as for a tapped
        // link without the page being rendered.
        page.webViewClient.shouldOverrideUrlLoading(page.webView, new LinkRequest("app://ICTop"));
        Intent top = shadowOf(page).getNextStartedActivity();
        assertEquals(PayTouchWebViewActivity.class.getName(), top.getComponent().getClassName());

        PayTouchWebViewActivity screen = Robolectric.buildActivity(PayTouchWebViewActivity.class, top).setup().get();
        // The url is read from the intent the top link started, so the later checks compare
        // against exactly what was handed over.
        String url = top.getStringExtra("url");
        // Waiting for the load first keeps the login link from being handled before the IC page is
        // in the web view.
        await("IC top loaded", () -> url.equals(shadowOf(screen.webView).getLastLoadedUrl()));
        screen.webViewClient.shouldOverrideUrlLoading(screen.webView, new LinkRequest("app://login"));

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must return the person to the same IC url and name the screen it came
        // from.
        assertEquals(url, login.getStringExtra("url"));
        assertEquals("ICTop", login.getStringExtra("screenName"));
    }
}
