package unnamed;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
        List<Object> taken = new ArrayList<>(VendingPaths.of(server.backend).purchaseLogs);
        Puree.initialize(VmApp.createApiClient(app));
        for (String step : new String[] {"1", "2", "3", "4"}) {
            Puree.log(new TracingPurchaseLogInfo(null, "app_api-pay-authorize", "t", null, "app", step, null));
        }
        Puree.flush();
        await("logs taken", () -> VendingPaths.of(server.backend).purchaseLogs.size() == taken.size() + 4);
        Puree.flush();
        settle();
        assertEquals(taken.size() + 4, VendingPaths.of(server.backend).purchaseLogs.size());
    }

    /** A second of the requests' answers, delivered on the main thread as they come. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
