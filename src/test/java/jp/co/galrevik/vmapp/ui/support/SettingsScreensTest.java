/*
 * Drives the menu, the app settings, the licences, the purchase history and the invite screen
 * through Robolectric with a signed-in user from SignedInScreens. It checks both what the screens
 * show and what the backend records for screens.user. The LINE link tests answer LINE's login
 * through the activity shadow's result, and the security tests set what Robolectric's biometric
 * manager reports. The purchase test posts purchases straight to backend.handle before opening the
 * history. The helpers menu, linkLine and accounts share the opening steps.
 */
package jp.co.galrevik.vmapp.ui.support;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.zaltador.cokeon.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.Invitefriends.InviteFriendsActivity;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import stubs.backend.Backend;
import unnamed.BaseDialogFragment3;
import unnamed.PurchaseHistoryItem;

/**
 * The menu and the screens it opens against the backend stand-in: the app settings keep a notification
 * switch turned off, link a LINE account (not one another user holds) or the account page's, unlink one
 * (not the only one) and turn on the security after the biometric check (not without the phone's lock);
 * the purchase history lists the user's purchases, the invite screen shares the user's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Built anew before each test and closed after it; gives the signed-in user, the backend and
     * the open and started helpers.
     */
    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
        // a new process shows no dialog of an earlier test's screens
        BaseDialogFragment3.openDialogs.clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included.
        screens.close();
    }

    /** Opens the menu as the header's menu button does and taps one of its rows. */
    private void menu(int row) {
        // The menu is a separate activity, opened as the header's button would.
        SlideMenuActivity menu = screens.open(SlideMenuActivity.class, new Intent(screens.app, SlideMenuActivity.class));
        menu.findViewById(row).performClick();
        // Tapping a row finishes the menu; the row's target is opened by the caller.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void newsNotificationTurnedOffStaysOff() {
        menu(R.id.menuLayoutApplicationSetting);
        // Opens the settings screen the menu row led to.
        AppSettingActivity settings = screens.open(AppSettingActivity.class);
        // The test waits until the switches are loaded and no progress dialog covers them, so the
        // tap below lands on a ready switch.
        await("switches loaded", () -> settings.newsSwitch.isActivated() && settings.newsSwitch.isShown()
                && settings.getProgressDialog() == null);
        // the switch's row names it
        assertEquals(settings.getString(R.string.appSettingNewsLabel),
                text(((ViewGroup) settings.newsSwitch.getParent()).getChildAt(0)));

        SignedInScreens.tap(settings.newsSwitch);
        await("news off", () -> !settings.newsSwitch.isActivated());

        // A new settings screen loads the switches again; vmSwitch being on marks that loading is
        // done.
        AppSettingActivity again = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));
        await("switches loaded again", () -> again.vmSwitch.isActivated());
        // The news switch stays off after the reload.
        assertFalse(again.newsSwitch.isActivated());
    }

    @Test
    public void versionRowOpensTheLicences() throws Exception {
        AppSettingActivity settings = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));
        // The version row shows once the settings are loaded.
        await("settings loaded", () -> settings.findViewById(R.id.layoutVersion).isShown());
        SignedInScreens.tap(settings.findViewById(R.id.layoutVersion));
        LicenseActivity licences = screens.open(LicenseActivity.class);

        WebView page = licences.findViewById(R.id.webView);
        // The licence page is loaded from the app's assets.
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
        // The asset is read directly to check that it lists a library and its licence.
        try (InputStream html = licences.getAssets().open("licenses.html")) {
            String text = new String(html.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.contains("com.github.bumptech.glide:glide 4.16.0") && text.contains("Apache License 2.0"));
        }
    }

    /** Links LINE from the settings' account rows, as the LINE app answers with its token. */
    private AppSettingActivity linkLine(String lineToken) {
        // The user gets an Apple link under key 3 before the settings open.
        screens.user.thirdParties.put(3, "apple-id-1");
        ActivityController<AppSettingActivity> controller = Robolectric.buildActivity(AppSettingActivity.class).setup();
        AppSettingActivity settings = controller.get();
        // The test waits until the account rows are visible before pressing LINE's button.
        await("account rows", () -> settings.findViewById(R.id.layoutAccount).getVisibility() == View.VISIBLE);
        // The LINE button starts LINE's login for a result.
        settings.findViewById(R.id.accountLineButton).performClick();
        // Paused, as the screen is while LINE's login covers it.
        controller.pause();
        // LINE answers with the given token; 3600000 ms is an expiry of one hour.
        Intent answer = new Intent().putExtra(LineLoginApi.RESULT_EXTRA, new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken(lineToken, 3600000L, System.currentTimeMillis()),
                        Collections.emptyList())));
        // The answer goes back to the intent the screen started for a result.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Resuming lets the screen act on the answer.
        controller.resume();
        return settings;
    }

    @Test
    public void lineAccountLinkedFromTheSettings() {
        linkLine("line-token-1");

        // LINE's token is stored under key 2 of the user's links.
        await("linked", () -> "line-token-1".equals(screens.user.thirdParties.get(2)));
    }

    @Test
    public void accountPageLinkedFromTheSettings() {
        screens.user.thirdParties.put(3, "apple-id-1");
        AppSettingActivity settings = accounts();
        // The account page opens in a browser with ACTION_VIEW.
        settings.findViewById(R.id.accountCocaColaButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
        // "backAppSetting" is stored so the return from the account page leads back to the
        // settings.
        assertEquals("backAppSetting", VmApp.getInstance().getAfterLoginInfo().getScreenName());

        // the account page's end comes back to the settings with its id
        screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class).putExtra("azureId", "azure-id-3"));

        screens.started(MemberLoginCompleteActivity.class);
        // The account page's id is linked under key 4.
        assertEquals("azure-id-3", screens.user.thirdParties.get(4));
    }

    @Test
    public void lineAccountOfAnotherUserIsNotLinked() {
        // Another user already holds "line-token-2" under key 2.
        screens.backend.newUser("other-device").thirdParties.put(2, "line-token-2");

        AppSettingActivity settings = linkLine("line-token-2");

        // ErrorDialogFragment2 signals the refusal.
        await("link error", () -> settings.getFragmentManager().findFragmentByTag("ErrorDialogFragment2") != null);
        // The signed-in user gets no LINE link.
        assertFalse(screens.user.thirdParties.containsKey(2));
    }

    /** The settings with their account rows shown. */
    private AppSettingActivity accounts() {
        AppSettingActivity settings = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));
        // The account rows show only after the settings are loaded.
        await("account rows", () -> settings.findViewById(R.id.layoutAccount).getVisibility() == View.VISIBLE);
        return settings;
    }

    @Test
    public void lineAccountUnlinkedKeepsTheOther() {
        screens.user.thirdParties.put(3, "apple-id-1");
        // Two accounts are linked, so LINE can be removed.
        screens.user.thirdParties.put(2, "line-token-1");
        AppSettingActivity settings = accounts();

        // With LINE linked, its button opens the unlink dialog instead of the login.
        settings.findViewById(R.id.accountLineButton).performClick();
        DialogFragment[] dialog = new DialogFragment[1];
        await("unlink dialog", () -> (dialog[0] = (DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("VmUnlinkDialogFragment")) != null && dialog[0].getView() != null);
        // The removeButton in the unlink dialog carries out the unlink.
        dialog[0].getView().findViewById(R.id.removeButton).performClick();

        await("unlinked", () -> !screens.user.thirdParties.containsKey(2));
        // The Apple link stays.
        assertEquals("apple-id-1", screens.user.thirdParties.get(3));
    }

    @Test
    public void onlyLinkedAccountIsNotUnlinked() {
        // Apple is the only linked account.
        screens.user.thirdParties.put(3, "apple-id-1");
        AppSettingActivity settings = accounts();

        settings.findViewById(R.id.accountAppleButton).performClick();

        // A toast refuses the unlink, and no unlink dialog opens.
        assertEquals(settings.getString(R.string.appSettingAccountRemoveToast), settings.toastText.getText().toString());
        assertNull(settings.getFragmentManager().findFragmentByTag("VmUnlinkDialogFragment"));
        assertEquals("apple-id-1", screens.user.thirdParties.get(3));
    }

    @Test
    public void securityTurnedOnAfterTheBiometricCheck() {
        ((ShadowBiometricManager) Shadow.extract(screens.app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        // The biometric manager is set to report that the device can authenticate.
        AppSettingActivity settings = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));

        // Turning the switch on starts a biometric prompt first.
        settings.securitySwitch.performClick();
        await("biometric prompt", () -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The prompt is passed, as when the user's fingerprint or face is accepted.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();

        await("security on", () -> settings.securitySwitch.isActivated());
        // VmApp stores the setting as on.
        assertTrue(VmApp.getInstance().isAppSecuritySetting());
    }

    @Test
    public void securityNotTurnedOnWithoutThePhonesLock() {
        ((ShadowBiometricManager) Shadow.extract(screens.app.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        // The biometric manager is set to report that the device cannot authenticate.
        AppSettingActivity settings = screens.open(AppSettingActivity.class, new Intent(screens.app, AppSettingActivity.class));

        settings.securitySwitch.performClick();

        // A dialog asks the user to set the phone's lock.
        await("security required", () -> settings.getFragmentManager()
                .findFragmentByTag("VmSecuritySettingRequiredDialogFragment") != null);
        // The setting stays off, both in VmApp and on the switch.
        assertFalse(VmApp.getInstance().isAppSecuritySetting());
        assertFalse(settings.securitySwitch.isActivated());
    }

    @Test
    public void purchaseHistoryListsTheUsersPurchases() {
        // Two purchases, each at price "130", are posted to the backend's compensateStamp with the
        // user's token.
        for (String product : new String[]{"110001", "110002"}) {
            Map<String, String> sale = new HashMap<>();
            sale.put("accessToken", screens.user.accessToken);
            sale.put("productsCode", product);
            sale.put("purchasePrice", "130");
            // The request's fourth argument is an empty map.
            screens.backend.handle(new Backend.Request("POST", "compensateStamp", sale, new HashMap<>()));
        }
        SupportActivity support = screens.open(SupportActivity.class, new Intent(screens.app, SupportActivity.class));
        // The support screen's history row leads to the history opened next.
        support.findViewById(R.id.layoutVmHistoryOfSupport).performClick();
        VmHistoryActivity history = screens.open(VmHistoryActivity.class);
        ListView list = history.findViewById(R.id.vmHistoryListView);

        // The list fills once the history loads; two rows for the two purchases.
        await("purchases shown", () -> list.getAdapter().getCount() == 2);
        // The first row's description is the product name the backend returns for it.
        assertEquals("ブラックコーヒー 185g", ((PurchaseHistoryItem) list.getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void inviteSharesTheUsersCode() {
        menu(R.id.menuLayoutInvite);
        InviteFriendsActivity invite = screens.open(InviteFriendsActivity.class);
        // The share button is enabled once the code is loaded.
        await("code shown", () -> invite.findViewById(R.id.inviteShareButton).isEnabled());
        String code = text(invite.findViewById(R.id.inviteCodeText));
        // The code itself is the assertion's message, so a failure shows it.
        assertTrue(code, code.startsWith("INV"));

        invite.findViewById(R.id.inviteShareButton).performClick();
        // Sharing starts a chooser, which wraps the send intent.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent inside the chooser carries the code in its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
