package jp.co.galrevik.vmapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdv;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AnalyticsScreen;
import unnamed.TrackingKey;
import unnamed.UserPropertyKey;

/** Events, parameters and user properties reach Firebase Analytics in the form the screens send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AnalyticsTrackerTest.ShadowFirebaseAnalytics.class)
public class AnalyticsTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        ShadowFirebaseAnalytics.events.clear();
        ShadowFirebaseAnalytics.properties.clear();
    }

    @Test
    public void eventWithParameters() {
        // as HomeBannerRecyclerView and VoiceControlActivity send them
        Map<AnalyticsParam, Object> params = new LinkedHashMap<>();
        params.put(AnalyticsParam.TRANSITION_DESTINATION, "url_https://example/a");
        params.put(AnalyticsParam.QUANTITY, 2);
        params.put(AnalyticsParam.URL, null);
        AnalyticsTracker.trackEvent(context, AnalyticsEvent.HOME_TAP_BANNER, params);
        AnalyticsTracker.logEvent(context, AnalyticsEvent.HOME_TAP_QUICKMENU, null);

        assertEquals("home_tap_banner", ShadowFirebaseAnalytics.names().get(0));
        Bundle sent = ShadowFirebaseAnalytics.events.get(0).params;
        assertEquals("url_https://example/a", sent.getString("transition_destination"));
        assertEquals(2L, sent.getLong("quantity"));
        assertFalse("a null value is not sent", sent.containsKey("url"));
        assertEquals("home_tap_quickmenu", ShadowFirebaseAnalytics.names().get(1));
        assertNull(ShadowFirebaseAnalytics.events.get(1).params);
    }

    @Test
    public void userPropertiesAndCallsWithoutContext() {
        AnalyticsTracker.setUserProperty(context, UserPropertyKey.LOGIN,
                String.valueOf(AnalyticsTracker.LoginStatus.LOGGED_IN.getValue()));
        // FirstTimeStartupActivity passes a key and a value: a user property, not an event
        AnalyticsTracker.trackEvent(context, TrackingKey.APP_VERSION, "5.1.0");
        // WalletActivity (Kotlin) sends without a context, after the app has sent with one
        AnalyticsTracker.sendEvent(AnalyticsScreen.OSAIFU_VIEW_SCREEN);

        Map<String, String> expected = new HashMap<>();
        expected.put("login", "1");
        expected.put("app_version", "5.1.0");
        assertEquals(expected, ShadowFirebaseAnalytics.properties);
        assertEquals(List.of("osaifu_view_screen"), ShadowFirebaseAnalytics.names());
    }

    /** Records what the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowFirebaseAnalytics {
        static final class Sent {
            final String name;
            final Bundle params;

            Sent(String name, Bundle params) {
                this.name = name;
                this.params = params;
            }
        }

        static final List<Sent> events = new ArrayList<>();
        static final Map<String, String> properties = new HashMap<>();

        public static List<String> names() {
            List<String> names = new ArrayList<>();
            for (Sent sent : events) {
                names.add(sent.name);
            }
            return names;
        }

        @Implementation
        protected void __constructor__(zzdv measurement) {
            // no measurement service behind it
        }

        @Implementation
        protected static FirebaseAnalytics getInstance(Context context) {
            return ReflectionHelpers.callConstructor(FirebaseAnalytics.class,
                    ReflectionHelpers.ClassParameter.from(zzdv.class, null));
        }

        @Implementation
        protected void logEvent(String name, Bundle params) {
            events.add(new Sent(name, params));
        }

        @Implementation
        protected void setUserProperty(String name, String value) {
            properties.put(name, value);
        }
    }
}
