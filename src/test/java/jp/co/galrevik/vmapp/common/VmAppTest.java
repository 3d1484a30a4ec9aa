package jp.co.galrevik.vmapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

/**
 * The app (VmApp, created from the manifest) started against the backend stand-in, a screen on the
 * app's base resuming, and the rules its settings rest on: the stored server setting over the
 * built-in default, and secure values kept encrypted and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class VmAppTest {

    @Test
    public void appStartsAgainstStandInAndScreenResumes() throws Exception {
        VmApp app = (VmApp) RuntimeEnvironment.getApplication();
        try (BackendServer server = StubSetting.start(app)) {
            assertEquals(server.baseUrl(), app.getLegacyApiBaseUrl());
            InviteFriendsActivity screen = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
            assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        }
    }

    @Test
    public void storedServerSettingWinsOverDefault() {
        VmApp app = (VmApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(StubSetting.PREFS, Context.MODE_PRIVATE).edit()
                .putString(StubSetting.WAPI_BASE_URL, "https://127.0.0.1:1/")
                .putString(StubSetting.NEXT_ARCH_API_BASE_URL, "")
                .commit();
        assertEquals("https://127.0.0.1:1/", app.getLegacyApiBaseUrl());
        // a blank or missing setting gives the code's own default
        assertEquals("https://api.app.vendor.example/", app.getApiBaseUrl());
        assertEquals("443", app.getPioServerPort());
    }

    @Test
    public void secureValueIsStoredEncryptedAndReadBack() {
        VmApp app = (VmApp) RuntimeEnvironment.getApplication();
        app.saveSecureValue("accessToken", "token-123");
        assertEquals("token-123", app.getSecureValue("accessToken"));
        String stored = app.prefs.getString("newAccessToken", null);
        assertFalse(stored == null || stored.contains("token-123"));
    }
}
