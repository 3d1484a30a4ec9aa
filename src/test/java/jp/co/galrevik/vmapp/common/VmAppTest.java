package jp.co.galrevik.vmapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.StubSetting;

/**
 * The rules the app's settings rest on: the stored server setting over the built-in default, and
 * secure values kept encrypted and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class VmAppTest {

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
