/*
 * Two HTTP client paths of the app are run against an in-process HttpServer on the loopback
 * address, and each test checks which single callback a request ends in. Each test first sets the
 * reply with answer, then fires a version check through MustBuyRequest or a log send through
 * PurchaseLogClient, and polls with await until the Recorder notes an event. The server's handler
 * thread writes the atomic references and reads the status and body fields, so a reply must be set
 * before a request goes out. Being offline is mimicked by clearing the shadow
 * ConnectivityManager's active network, and goOffline hands back the old network so it can be put
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltador.cokeon.R;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import jp.co.galrevik.vmapp.api.model.MaintenanceType;
import jp.co.galrevik.vmapp.common.VmApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the two client stacks against a server on 127.0.0.1 that the app reaches through
 * its own server setting: ApiClient (wapi, checkAppVersion) sends the access token as a parameter
 * and wants "result":0; BaseApiRepository (purchase log) sends it as a header and takes the HTTP
 * status; 502/503 carry the maintenance type; 950 means offline, and the request that failed so
 * is sent again from the communication error dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    /**
     * Created and started afresh before each test on a port the system picks, and stopped after
     * it.
     */
    private HttpServer server;
    /** The last request that the tests send (other requests of the app may reach the server at any time). */
    private final AtomicReference<String> requestBody = new AtomicReference<>();
    /** The last request to the app's version check (the device's own logs may reach the server at any time). */
    private final AtomicReference<String> versionCheckBody = new AtomicReference<>();
    /**
     * The accessToken header of the last noted request, or null when that request had none, as the
     * version check's requests are expected to have.
     */
    private final AtomicReference<String> tokenHeader = new AtomicReference<>();
    /**
     * Set by answer on the test thread and read by the handler for every request that passes the
     * path filter.
     */
    private int status;
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The version check URL is compared by its tail, since the request path is only the
            // part after host and port; a length of -1 sends the 404 with no body.
            if (!path.endsWith("/v1/purchase/logrecord") && !ApiEndpoints.getCheckAppVersionUrl().endsWith(path)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (ApiEndpoints.getCheckAppVersionUrl().endsWith(path)) {
                versionCheckBody.set(sent);
            }
            // the app's own logs go to the log address too: only the tests' checkout log is noted
            if (ApiEndpoints.getCheckAppVersionUrl().endsWith(path) || sent.contains("\"checkout\"")) {
                requestBody.set(sent);
                // Headers looks keys up without regard to case, so a header sent as "accesstoken"
                // is found here too.
                tokenHeader.set(exchange.getRequestHeaders().getFirst("accessToken"));
            }
            // body must already be set by answer, or the handler fails before it can reply.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The base ends in a slash, so the log URL becomes base plus "v1/purchase/logrecord" with
        // a single separator.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // commit writes synchronously, so both server settings are stored before the first request
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("private_config", Context.MODE_PRIVATE).edit()
                .putString(VmApp.ServerUrlKey.getKeyName(VmApp.ServerUrlKey.WAPI_BASE_URL), base)
                .putString(VmApp.ServerUrlKey.getKeyName(VmApp.ServerUrlKey.PURCHASE_LOG_URL), base + "v1/purchase/logrecord")
                .commit();
        VmApp.getInstance().setAccessToken("token-1");
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for exchanges still open.
        server.stop(0);
    }

    private void answer(int status, String body) {
        this.status = status;
        this.body = body;
    }

    /** Runs the main looper until the condition holds (the request runs on a pool thread). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds; if the condition never holds it returns
        // quietly and the assertion after it fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Delivers the results that the pool thread posted to the main looper, which is where
            // the callbacks run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Takes the network away; returns the network it had, for goOnline. */
    private static NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    @Test
    public void legacyStackNeedsResultZero() throws Exception {
        answer(200, "{\"result\":0,\"updateTypesId\":\"2\",\"takeoverFlg\":\"0\"}");
        Recorder ok = checkAppVersion();
        assertEquals("response 200", ok.event);
        assertEquals("2", ok.response.getMap().get("updateTypesId"));
        JSONObject sent = new JSONObject(requestBody.get());
        assertEquals("android", sent.getString("osType"));
        assertEquals("token-1", sent.getString("accessToken"));
        // The legacy stack puts the token in the JSON body and sends no header.
        assertNull(tokenHeader.get());

        answer(200, "{\"result\":3}");
        // A reply of 200 whose result is not 0 is still an error, written as status then result.
        assertEquals("error 200 3", checkAppVersion().event);

        answer(200, "{\"updateTypesId\":\"1\"}");
        // A body without a result field gives a result of -1.
        assertEquals("error 200 -1", checkAppVersion().event);
    }

    @Test
    public void legacyStackMaintenanceOfflineAndBrokenBody() throws Exception {
        answer(503, "{\"maintenanceType\":\"WALLET\"}");
        Recorder maintenance = checkAppVersion();
        assertEquals("maintenance WALLET", maintenance.event);
        assertEquals(503, maintenance.maintenance.getStatusCode());

        answer(200, "<html>busy</html>");
        Recorder broken = new Recorder();
        // Here the client is kept so the wait can be on its task reaching FINISHED, not on the
        // Recorder.
        MustBuyRequest client = new MustBuyRequest();
        client.request(broken);
        await(() -> client.request.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("a body that is not JSON ends in an error", "error 200 -1", broken.event);

        goOffline();
        // With no active network the request ends in 950 and a result of -1.
        assertEquals("error 950 -1", checkAppVersion().event);
    }

    @Test
    public void newStackTakesTheHttpStatus() throws Exception {
        answer(200, "{\"accepted\":1}");
        Recorder ok = sendLog();
        assertEquals("response 200", ok.event);
        assertEquals("1", ok.response.getMap().get("accepted"));
        JSONObject sent = new JSONObject(requestBody.get());
        assertEquals("checkout", sent.getJSONArray("logs").getJSONObject(0).getString("identifier"));
        assertEquals("token-1", tokenHeader.get());
        // The new stack moves the token into the header and leaves it out of the body.
        assertFalse(sent.has("accessToken"));

        answer(500, "{\"result\":1}");
        Recorder error = sendLog();
        assertEquals("error 500", error.event);
        // The failed task carries its URL, which is what a resend uses.
        assertTrue(error.task.getUrl().endsWith("/v1/purchase/logrecord"));

        answer(200, "not json");
        // The new stack reports a body that is not JSON with a status of -1 only.
        assertEquals("error -1", sendLog().event);
    }

    @Test
    public void newStackMaintenanceAndOffline() throws Exception {
        answer(502, "{\"maintenanceType\":\"PAY\"}");
        Recorder maintenance = sendLog();
        assertEquals("maintenance PAY", maintenance.event);
        assertEquals(502, maintenance.maintenance.getStatusCode());

        answer(503, "<html>maintenance</html>");
        // A 503 whose body is not JSON still counts as maintenance, with the type ALL.
        assertEquals("maintenance ALL", sendLog().event);

        goOffline();
        assertEquals("error 950", sendLog().event);
    }

    @Test
    public void offlineRequestIsSentAgainFromTheCommunicationErrorDialog() throws Exception {
        // A real activity that has been set up is needed to host the dialog fragment.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        answer(200, "{\"result\":0,\"updateTypesId\":\"0\",\"takeoverFlg\":\"0\"}");
        NetworkInfo network = goOffline();
        AtomicReference<String> answered = new AtomicReference<>();
        // Only onResponse is overridden, so the offline error goes to VmErrorHandler, which shows
        // the communication error dialog in the activity.
        new MustBuyRequest().request(new VmErrorHandler(activity, null) {
            @Override
            public void onResponse(int statusCode, ApiResponse response) {
                answered.set(statusCode + " " + response.getMap().get("updateTypesId"));
            }
        });
        // A one-slot array lets the lambda store the fragment it found.
        DialogFragment[] shown = new DialogFragment[1];
        await(() -> (shown[0] = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("VmCommunicationErrorDialogFragment")) != null && shown[0].getView() != null);
        DialogFragment dialog = shown[0];
        // While offline, the version check never reached the server.
        assertNull(versionCheckBody.get());

        // The network has to come back before OK is pressed, or the resent request would fail
        // offline again.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        dialog.getView().findViewById(R.id.okButton).performClick();
        await(() -> answered.get() != null);
        assertEquals("200 0", answered.get());
        // The resent request still carries the token in its body.
        assertEquals("token-1", new JSONObject(versionCheckBody.get()).getString("accessToken"));
    }

    private Recorder checkAppVersion() throws InterruptedException {
        Recorder recorder = new Recorder();
        new MustBuyRequest().request(recorder);
        await(() -> recorder.event != null);
        return recorder;
    }

    private Recorder sendLog() throws InterruptedException {
        Recorder recorder = new Recorder();
        new PurchaseLogClient().sendLogs(Collections.singletonList("{\"identifier\":\"checkout\"}"), recorder);
        await(() -> recorder.event != null);
        return recorder;
    }

    /** Notes the one callback a request ends in. */
    static class Recorder implements ApiCallback4<ApiResponse>, ResponseCallback<ApiResponse> {
        /**
         * Each callback sets event last, so when await sees a non-null event, the response, task
         * or maintenance type is already stored.
         */
        String event;
        ApiResponse response;
        MaintenanceType maintenance;
        /**
         * Typed as BaseTask because tasks from both stacks are stored here, one from each onError.
         */
        BaseTask<String, Void, String> task;

        @Override
        public void onResponse(int statusCode, ApiResponse response) {
            this.response = response;
            event = "response " + statusCode;
        }

        @Override
        public void onError(int statusCode, int result, AsyncRequestTask task) {
            this.task = task;
            event = "error " + statusCode + " " + result;
        }

        @Override
        public void onError(int statusCode, HttpAsyncTask task) {
            this.task = task;
            event = "error " + statusCode;
        }

        @Override
        public void onMaintenance(MaintenanceType maintenanceType) {
            maintenance = maintenanceType;
            event = "maintenance " + maintenanceType;
        }
    }
}
