package jp.co.galrevik.vmapp.ui.pay;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.zaltador.cokeon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import jp.co.galrevik.vmapp.api.model.pay.UsageHistInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

/**
 * The Pay usage history lists the user's Pay purchases from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayHistoryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Backend.User user;

    @Before
    public void setUp() throws Exception {
        backend = StubSetting.start(app);
        user = backend.backend.newUser("device-token");
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void listsThePayPurchasesOfTheUser() {
        user.wallet.payHistory.add(Map.of("purchaseDatetime", "2026/12/01 10:00:00", "productName", "Green tea",
                "price", 130, "cardBrandImageUrl", ""));

        PayHistoryActivity activity = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.list);
        await("history", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Green tea", ((UsageHistInfo) list.getAdapter().getItem(0)).productName);
    }
}
