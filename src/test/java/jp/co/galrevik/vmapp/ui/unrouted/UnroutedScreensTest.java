/*
 * Starts screens that no other screen launches, building them directly as activities or through
 * the signed-in session. The environment test first submits an empty form and expects a toast. It
 * then points every URL field at a second backend server and, with that server's credentials,
 * checks that the pay history is loaded from there. The usage history test seeds two entries of
 * different types and checks the tab titles and entry texts. A recursive helper gathers every text
 * in a view tree for these checks.
 */
package jp.co.galrevik.vmapp.ui.unrouted;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.endpoint.InternalEnvironmentActivity;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.support.history.UtilizationHistoryActivity;
import stubs.backend.Backend;
import stubs.backend.BackendServer;

/** Screens that nothing in the app starts, started as the app would start them. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {
    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    @Test
    public void internalEnvironmentAsksForEveryFieldThenPointsTheAppAtTheTypedServer() throws Exception {
        InternalEnvironmentActivity screen = Robolectric.buildActivity(InternalEnvironmentActivity.class).setup().get();
        // These are all seven inputs the form requires, and the second submit fills each one.
        int[] fields = {R.id.wapiBaseUrlEdit, R.id.sWapiBaseUrlEdit, R.id.webViewCampaignUrlEdit,
                R.id.nextArchAPIWapiBaseUrlEdit, R.id.purchaseLogUrlEdit, R.id.pioServerUrlEdit, R.id.pioServerPortEdit};

        // With every field empty the screen must refuse, show its toast and stay open.
        screen.findViewById(R.id.btnSure).performClick();
        assertEquals("各項目に入力してください", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // The second server closes when the block ends, after the history has been read from it.
        try (BackendServer other = BackendServer.start()) {
            Backend.User there = other.backend.newUser("device-token");
            there.wallet.payHistory.add(Map.of("purchaseDatetime", "2026/12/01 10:00:00", "productName", "Barley tea",
                    "price", 150, "cardBrandImageUrl", ""));
            for (int field : fields) {
                ((EditText) screen.findViewById(field)).setText(field == R.id.pioServerPortEdit ? "443" : other.baseUrl());
            }
            screen.findViewById(R.id.btnSure).performClick();
            assertTrue(screen.isFinishing());

            // The credentials come from the user on the second server, so only a request sent to
            // that server can return the seeded entry.
            VmApp.getInstance().setAppId(there.appId);
            VmApp.getInstance().setAccessToken(there.accessToken);
            View history = Robolectric.buildActivity(jp.co.galrevik.vmapp.ui.pay.PayHistoryActivity.class).setup().get()
                    .findViewById(R.id.list);
            // Finding the seeded product name shows that the typed URLs took effect.
            await("history from the typed server", () -> texts(history).contains("Barley tea"));
        }
    }

    @Test
    public void utilizationHistoryListsTheUsesUnderTheirTabs() {
        List<Map<String, Object>> history = screens.user.wallet.usageHistory;
        // Types 1 and 2 give one entry for each of the two tabs checked below.
        history.add(Map.of("historyType", 1, "created", "2026/12/01 10:00", "usageText", "Bought a green tea"));
        history.add(Map.of("historyType", 2, "created", "2026/12/02 11:00", "usageText", "Used a drink ticket"));

        UtilizationHistoryActivity screen = Robolectric.buildActivity(UtilizationHistoryActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        await("history", () -> texts(root).toString().contains("Bought a green tea"));
        // Running the looper's remaining tasks lets the tabs bind before their texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.strAllUsageHistory)));
        assertTrue(shown.toString(), shown.contains(screen.getString(R.string.strTicketUsageHistory)));
        assertTrue(shown.toString(), shown.toString().contains("Used a drink ticket"));
    }

    /**
     * Walks the tree depth first, adding a view's own text before its children's, and returns an
     * empty list for a view that is neither a TextView nor a ViewGroup.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
