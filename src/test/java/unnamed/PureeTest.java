package unnamed;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import jp.co.galrevik.vmapp.api.model.purchase.TracingPurchaseLogInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import stubs.backend.VendingPaths;

/**
 * Purchase tracing logs, set up as VmApp sets Puree up (its BridgeOutPureApi to the backend's log path): a flush
 * sends them three a request until none is left, each reaching the log server once.
 */
@RunWith(RobolectricTestRunner.class)
public class PureeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StubSetting.start(app);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void aFlushSendsEveryLogOnce() throws Exception {
        // marked as this test's own: earlier tests' apps flush their logs on their own timers, to the server of the day
        String mark = "t" + System.nanoTime();
        Puree.initialize(VmApp.createApiClient(app));
        for (String step : new String[] {"1", "2", "3", "4"}) {
            Puree.log(new TracingPurchaseLogInfo(null, "app_api-pay-authorize", mark, null, "app", step, null));
        }
        Puree.flush();
        await("logs taken", () -> taken(mark) == 4);
        Puree.flush();
        settle();
        assertEquals(4, taken(mark));
    }

    /** The logs marked so that the backend has taken. */
    private int taken(String mark) {
        VendingPaths paths = VendingPaths.of(server.backend);
        synchronized (paths) {
            int count = 0;
            for (JsonElement log : paths.purchaseLogs) {
                JsonElement timestamp = log.getAsJsonObject().get("output_timestamp");
                count += timestamp != null && mark.equals(timestamp.getAsString()) ? 1 : 0;
            }
            return count;
        }
    }

    /** A second of the requests' answers, delivered on the main thread as they come. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
