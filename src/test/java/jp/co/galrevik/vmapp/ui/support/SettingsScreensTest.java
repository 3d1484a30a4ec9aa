package jp.co.galrevik.vmapp.ui.support;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.zaltador.cokeon.R;

import java.util.Collections;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.support.history.HistoryInfo;
import jp.co.galrevik.vmapp.ui.support.history.UsageHistoryActivity;

/**
 * The menu and the screens it opens against the backend stand-in: the app settings keep a notification
 * switch turned off and link a LINE account (not one another user holds), the usage history lists the user's entries (and its purchase tab the purchases only), the
 * invite screen shares the user's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /** Opens the menu as the header's menu button does and taps one of its rows. */
    private void menu(int row) {
        SlideMenuActivity menu = screens.open(SlideMenuActivity.class, new Intent(screens.app, SlideMenuActivity.class));
        menu.findViewById(row).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newsNotificationTurnedOffStaysOff() {
        menu(R.id.menuLayoutApplicationSetting);
        AppSettingActivity settings = screens.open(AppSettingActivity.class);
        await("switches loaded", () -> settings.newsSwitch.isActivated());

        settings.newsSwitch.performClick();
        await("news off", () -> !settings.newsSwitch.isActivated());

        AppSettingActivity again = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));
        await("switches loaded again", () -> again.vmSwitch.isActivated());
        assertFalse(again.newsSwitch.isActivated());
    }

    /** Links LINE from the settings' account rows, as the LINE app answers with its token. */
    private AppSettingActivity linkLine(String lineToken) {
        screens.user.thirdParties.put(3, "apple-id-1");
        ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class).setup();
        AppSettingActivity settings = controller.get();
        await("account rows", () -> settings.findViewById(R.id.layoutAccount).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.accountLineButton).performClick();
        controller.pause();
        Intent answer = new Intent().putExtra(LineLoginApi.RESULT_EXTRA, new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(lineToken, 3600000L, System.currentTimeMillis()),
                        Collections.emptyList())));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        controller.resume();
        return settings;
    }

    @Test
    public void lineAccountLinkedFromTheSettings() {
        linkLine("line-token-1");

        await("linked", () -> "line-token-1".equals(screens.user.thirdParties.get(2)));
    }

    @Test
    public void lineAccountOfAnotherUserIsNotLinked() {
        screens.backend.newUser("other-device").thirdParties.put(2, "line-token-2");

        AppSettingActivity settings = linkLine("line-token-2");

        await("link error", () -> settings.getFragmentManager().findFragmentByTag("ErrorDialogFragment2") != null);
        assertFalse(screens.user.thirdParties.containsKey(2));
    }

    @Test
    public void usageHistoryListsTheUsersEntriesAndFiltersPurchases() {
        for (Object[] each : new Object[][]{{1, "コーラ 500mlを購入しました"}, {3, "キャンペーンに当選しました"}}) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("historyType", each[0]);
            entry.put("created", "2026/12/01 10:00:00");
            entry.put("usageText", each[1]);
            screens.user.wallet.usageHistory.add(entry);
        }
        menu(R.id.layoutUsageGuide);
        UsageHistoryActivity history = screens.open(UsageHistoryActivity.class);
        ListView list = history.findViewById(R.id.historyList);
        await("history shown", () -> list.getAdapter().getCount() == 2);

        history.findViewById(R.id.layout_purchase).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("コーラ 500mlを購入しました", ((HistoryInfo) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void inviteSharesTheUsersCode() {
        menu(R.id.menuLayoutInvite);
        InviteFriendsActivity invite = screens.open(InviteFriendsActivity.class);
        await("code shown", () -> invite.findViewById(R.id.inviteShareButton).isEnabled());
        String code = text(invite.findViewById(R.id.inviteCodeText));
        assertTrue(code, code.startsWith("INV"));

        invite.findViewById(R.id.inviteShareButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
