// The setting that points the app at the stand-ins: starts the backend stand-in on 127.0.0.1 and writes the
// app's server bases into its "private_config" preferences under the keys of VmApp.ServerUrlKey (as
// endpoint/InternalEnvironmentActivity does), and sends the fixed *.example content hosts to it (StubHosts).
// The bases the code names when no setting is written are served by the same stand-ins (StubHosts), so the
// app still reaches them once a reset (VmApp.clearAllSettings) has emptied that file, as a phone reaches its
// servers then.
package stubs.backend;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubSetting {
    /** The preference file VmApp reads its server bases from. */
    public static final String PREFS = "private_config";
    // The key names of VmApp.ServerUrlKey.
    public static final String WAPI_BASE_URL = "WAPI_BASE_URL";
    public static final String WEB_VIEW_CAMPAIGN_URL = "WEB_VIEW_CAMPAIGN_URL";
    public static final String SWAPI_BASE_URL = "SWAPI_BASE_URL";
    public static final String NEXT_ARCH_API_BASE_URL = "NEXT_ARCH_API_BASE_URL";
    public static final String PURCHASE_LOG_URL = "PURCHASE_LOG_URL";
    public static final String PIO_SERVER_URL = "PIO_SERVER_URL";
    public static final String PIO_SERVER_PORT = "PIO_SERVER_PORT";
    /** The server bases VmApp names for the keys when no setting is written. */
    private static final Map<String, String> CODE_BASES = Map.of(
            WAPI_BASE_URL, "https://api.app.vendor.example/",
            NEXT_ARCH_API_BASE_URL, "https://api.app.vendor.example/",
            WEB_VIEW_CAMPAIGN_URL, "https://campaign.app.vendor.example/",
            SWAPI_BASE_URL, "https://secure-api.app.vendor.example:18443/6.10.2/android/opCard/",
            PURCHASE_LOG_URL, "https://api.app.vendor.example/v1/purchase/logrecord");

    private StubSetting() {
    }

    /** Starts a backend stand-in and points the app at it. */
    public static BackendServer start(Context context) throws IOException {
        BackendServer server = BackendServer.start();
        pointAppAt(context, server, new LinkedHashMap<>());
        return server;
    }

    /**
     * Writes the server bases of the backend stand-in; overrides (key name to value) replace or add single
     * entries, e.g. the card server's base or the PIO gateway's host and port when their stand-ins run.
     */
    public static void pointAppAt(Context context, BackendServer server, Map<String, String> overrides)
            throws IOException {
        String base = server.baseUrl();
        Map<String, String> values = new LinkedHashMap<>();
        values.put(WAPI_BASE_URL, base);
        values.put(SWAPI_BASE_URL, base);
        values.put(NEXT_ARCH_API_BASE_URL, base);
        values.put(WEB_VIEW_CAMPAIGN_URL, base + "campaign/");
        values.put(PURCHASE_LOG_URL, base + "v1/purchase/logrecord");
        values.putAll(overrides);
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
            if (CODE_BASES.containsKey(entry.getKey())) {
                StubHosts.serve(CODE_BASES.get(entry.getKey()), entry.getValue());
            }
        }
        edit.commit();
        StubHosts.redirectTo(base + "static/");
    }
}
