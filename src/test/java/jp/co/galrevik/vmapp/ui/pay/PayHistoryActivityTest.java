/*
 * Drives PayHistoryActivity against a backend from StubSetting.start; each test gets a new user
 * whose app id and access token go into VmApp, so the screen's requests run as that user. The test
 * builds the purchase through the same backend handler the app's requests reach: a Pay card in the
 * user's wallet, a temporary purchase of product 110001 at 130, then its discharge. The list is
 * awaited until it has an adapter and must then hold only that purchase, with its product name and
 * price.
 */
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

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.pay.UsageHistInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;

/**
 * The Pay usage history lists the user's Pay purchases, as the backend stand-in records them when vended.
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

    /** A request of the app (or its web view) as the user. */
    private void call(String path, String... params) {
        // Params alternate key and value, so ("productCode", "110001", "price", "130") gives two
        // entries; an odd count throws on params[i + 1].
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        // The request goes to backend.handle directly, without the network, and carries the user's
        // token under "accesstoken" so the backend books it to this user.
        backend.backend.handle(new Backend.Request("POST", path, map, Map.of("accesstoken", user.accessToken)));
    }

    @Test
    public void listsThePayPurchasesOfTheUser() {
        // a registered Pay card, then a Pay purchase the machine vended
        user.wallet.payCards.add(Map.of("cardInfo", Map.of("cardType", 1)));
        // The same othwid value T1 ties this temporary purchase to the discharge call on the next
        // line.
        call("wapi/createTicketBuyingTemp", "productCode", "110001", "price", "130", "othwid", "T1");
        call("product/discharged", "othwid", "T1");

        PayHistoryActivity activity = Robolectric.buildActivity(PayHistoryActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.list);
        // The adapter is set only after the history response arrives, so the count and item checks
        // wait for it first.
        await("history", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("コーラ", ((UsageHistInfo) list.getAdapter().getItem(0)).productName);
        assertEquals(130, ((UsageHistInfo) list.getAdapter().getItem(0)).price);
    }
}
