/*
 * Drives the account screens through Robolectric with a signed-in user from SignedInScreens, and
 * checks both what the screens show and what the backend records for that user. Each test types
 * into a screen's fields and presses its buttons, then waits with await for a dialog found by its
 * fragment tag or for a stored value. It then compares VmApp's stored app id, PIN and access token
 * with the backend's user records. The helpers restore, press, confirmDelete and
 * backFromAccountPage carry the steps several tests share. LINE's and Firebase's sign-in answers
 * are fed in through the activity shadow's result or answerNextSignIn rather than a real login.
 */
package jp.co.galrevik.vmapp.ui.support;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.tap;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.auth.AdditionalUserInfo;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.zaltador.cokeon.R;

import java.util.Collections;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.start.FirstTimeStartupActivity;
import stubs.backend.Backend;
import unnamed.BaseDialogFragment3;

/**
 * The account screens against the backend stand-in: a device change mails this device's app id and PIN
 * and moves the account of another device here by its app id and PIN, a sign-in with Apple or through the
 * account page logs the device in and a migration moves the former account's link to it, the account deletion removes
 * the user, the PIN and the connection number are changed; then the rules they rest on (on the first start
 * the restore of a stored user asks no confirmation, a wrong PIN is refused, a
 * deletion confirmed by another LINE account is refused, a PIN or connection number of another length is not sent).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Built anew before each test and closed after it; tests read screens.user as the signed-in
     * user, screens.backend as the server's records, and use open and started to reach the screens
     * a step leads to.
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
        // Runs after every test, also after a failing one, so the screens are closed before the
        // next test builds its own.
        screens.close();
    }

    /** Types the app id and PIN into the device change's restore tab and presses restore. */
    private DeviceChangeActivity restore(String appId, String pin) {
        // The tab index goes in as the String "1", not as an int extra.
        DeviceChangeActivity screen = screens.open(DeviceChangeActivity.class,
                new Intent(screens.app, DeviceChangeActivity.class).putExtra("tabIndex", "1"));
        ((EditText) screen.findViewById(R.id.deviceChangeOldIdEdit)).setText(appId);
        ((EditText) screen.findViewById(R.id.deviceChangeOldPinEdit)).setText(pin);
        // The click only asks for the restore; the confirmation dialog follows, and callers answer
        // it with press.
        screen.findViewById(R.id.deviceChangeRestoreBtn).performClick();
        return screen;
    }

    /**
     * Waits until the dialog with the given fragment tag exists and has a view, then taps the
     * button with the given id inside that view.
     */
    private static void press(Activity screen, String dialog, int button) {
        // A one-element array, because the lambda below cannot assign a local variable but can
        // fill an array slot.
        DialogFragment[] found = new DialogFragment[1];
        // Finding the fragment is not enough: its view can still be null right after it is added,
        // and looking up the button then would throw.
        await(dialog, () -> (found[0] = (DialogFragment) screen.getFragmentManager().findFragmentByTag(dialog)) != null
                && found[0].getView() != null);
        tap(found[0].getView().findViewById(button));
    }

    @Test
    public void deviceChangeMailsThisDevicesAppIdAndPin() {
        // The user's PIN is stored in VmApp before the screen opens, so the mailed text can carry
        // it.
        VmApp.getInstance().setAppPin(screens.user.pinCode);
        DeviceChangeActivity screen = screens.open(DeviceChangeActivity.class, new Intent(screens.app, DeviceChangeActivity.class));
        assertEquals(screens.user.appId, text(screen.findViewById(R.id.appId)));

        screen.findViewById(R.id.appIdPinInformationMailBtn).performClick();
        // The click starts the mail app; the shadow records that intent instead of launching it,
        // and this reads it back.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the PIN is checked in the mail body; the app id was checked on the screen above.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(screens.user.pinCode));
    }

    @Test
    public void deviceChangeMovesTheAccountHere() {
        // A second user on the backend, whose account is moved onto this device.
        Backend.User old = screens.backend.newUser("old-device");
        // The token is copied before the move because old is read again afterwards, when the
        // backend has given it a new one.
        String oldToken = old.accessToken;

        DeviceChangeActivity screen = restore(old.appId, old.pinCode);
        // The left button is the one that confirms the move.
        press(screen, "VmDeviceChangeConfirmationDialogFragment", R.id.left_button);

        await("completion dialog", () -> screen.getFragmentManager()
                .findFragmentByTag("VmDeviceChangeCompletionDialogFragment") != null);
        // After the move this device holds the old user's app id, PIN and the token the move
        // issued.
        assertEquals(old.appId, VmApp.getInstance().getAppId());
        assertEquals(old.pinCode, VmApp.getInstance().getAppPin());
        assertEquals(old.accessToken, VmApp.getInstance().getAccessToken());
        // Shows the move issued a new token rather than reusing the old one.
        assertFalse(oldToken.equals(old.accessToken));
    }

    /** Checks the five confirmations of the delete screen and presses the button the job names. */
    private ActivityController<AccountDeleteActivity> confirmDelete(int button) {
        // setup runs create, start and resume, so the screen is live before its rows are clicked;
        // the controller is returned so callers can pause and resume it.
        ActivityController<AccountDeleteActivity> controller = Robolectric.buildActivity(AccountDeleteActivity.class).setup();
        AccountDeleteActivity screen = controller.get();
        // Each of the five confirmation rows is clicked once before the final button is pressed.
        for (int row : new int[]{R.id.layoutStampDrink, R.id.layoutCokeOnPay, R.id.layoutCokeOnWallet,
                R.id.layoutCampaigns, R.id.layoutDeletingWarning}) {
            screen.findViewById(row).performClick();
        }
        screen.findViewById(button).performClick();
        return controller;
    }

    @Test
    public void accountDeletionRemovesTheUser() {
        // buttonDelete opens the deletion dialog, and its deleteButton carries out the delete.
        AccountDeleteActivity screen = confirmDelete(R.id.buttonDelete).get();
        press(screen, "VmDeleteAccountDialogFragment", R.id.deleteButton);

        // started returns the intent that opened the first-start screen after the delete.
        Intent firstTime = screens.started(FirstTimeStartupActivity.class);
        // The delete passes takeoverFlg 3; a missing extra would read as the default 0 and fail
        // here.
        assertEquals(3, firstTime.getIntExtra("takeoverFlg", 0));
        // The user's record is gone from the backend's app-id map.
        assertFalse(screens.backend.usersByAppId.containsKey(screens.user.appId));
        // the plain delete (no linked account) tells its own message
        FirstTimeStartupActivity first = screens.open(FirstTimeStartupActivity.class, firstTime);
        await("withdraw message", () -> first.getFragmentManager().findFragmentByTag("VmEntryWithdrawDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) first.getFragmentManager().findFragmentByTag("VmEntryWithdrawDialogFragment");
        assertEquals(first.getString(R.string.startWithdrawMessage), text(dialog.getView().findViewById(R.id.message)));
    }

    @Test
    public void pinChangedFromTheAppIdCheck() {
        // Built by a controller, not by screens.open, so the test can pause, stop and later
        // restart this screen.
        ActivityController<AppIDCheckActivity> checkScreen = Robolectric.buildActivity(AppIDCheckActivity.class).setup();
        AppIDCheckActivity check = checkScreen.get();
        // The app id is filled in after the screen loads, so the test waits for it before reading
        // the PIN beside it.
        await("app id shown", () -> screens.user.appId.equals(text(check.findViewById(R.id.appIdCheckId))));
        assertEquals(screens.user.pinCode, text(check.findViewById(R.id.appIdCheckPin)));

        // Tapping the PIN area leads to the PIN input screen, which the next line opens.
        tap(check.findViewById(R.id.pinCodeArea));
        AppIdPinInputActivity input = screens.open(AppIdPinInputActivity.class);
        // The App ID screen is paused and stopped, as when the input screen covers it.
        checkScreen.pause().stop();
        ((EditText) input.findViewById(R.id.appPinChangeEdit)).setText("24681357");
        tap(input.findViewById(R.id.appIdPinInputImgBtn));

        // Eight digits, and the test waits until VmApp stores them.
        await("pin changed", () -> "24681357".equals(VmApp.getInstance().getAppPin()));
        // The backend's record holds the same new PIN.
        assertEquals("24681357", screens.user.pinCode);
        // infoText becomes visible once the change succeeds.
        assertEquals(View.VISIBLE, input.infoText.getVisibility());
        // back on the App ID screen, the new PIN shows
        checkScreen.restart().resume();
        await("new pin shown", () -> "24681357".equals(text(check.findViewById(R.id.appIdCheckPin))));
    }

    @Test
    public void connectionNumberChanged() {
        // The current connection number is passed in as the vmConnectionId extra.
        VmConnectionIdActivity screen = screens.open(VmConnectionIdActivity.class,
                new Intent(screens.app, VmConnectionIdActivity.class).putExtra("vmConnectionId", screens.user.vmConnectionId));
        ((EditText) screen.findViewById(R.id.vmConnectIdChangeNewId)).setText("54321");
        // A five-digit number is sent; the VmMessageDialogFragment below appears on success.
        screen.findViewById(R.id.vmConnectIdChangeBtn).performClick();

        await("changed", () -> screen.getFragmentManager().findFragmentByTag("VmMessageDialogFragment") != null);
        // Both the backend's record and VmApp hold the new number.
        assertEquals("54321", screens.user.vmConnectionId);
        assertEquals("54321", VmApp.getInstance().getVmConnectionId());
    }

    /** Comes back from the account page with its id, as the link of the page's end opens the login screen. */
    private void backFromAccountPage(String azureId, String janrainId, boolean migration) {
        // setup runs the whole start of LoginActivity, so it acts on the azureId, janrainId and
        // isMigration extras at once; a plain sign-in passes janrainId as null.
        Robolectric.buildActivity(LoginActivity.class, new Intent(screens.app, LoginActivity.class)
                .putExtra("azureId", azureId).putExtra("janrainId", janrainId).putExtra("isMigration", migration)).setup();
    }

    @Test
    public void accountPageSignInLogsTheDeviceIn() {
        backFromAccountPage("azure-id-1", null, false);

        screens.started(MemberLoginCompleteActivity.class);
        // The account page's id is stored under key 4 of the user's third-party links.
        assertEquals("azure-id-1", screens.user.thirdParties.get(4));
        // VmApp holds the same access token as the backend's user.
        assertEquals(screens.user.accessToken, VmApp.getInstance().getAccessToken());
        // the login data is stored: the wallet's features open
        assertTrue(VmApp.getInstance().isLoggedIn());
    }

    /** What Apple's sign-in answers: the user and, among the profile's values, its 44-letter token. */
    private static AuthResult appleAnswer(String token) {
        // An empty FirebaseUser is enough, since only the profile values are checked.
        FirebaseUser user = new FirebaseUser() {
        };
        AdditionalUserInfo info = new AdditionalUserInfo() {
            // The provider is "apple.com"; the profile carries "sub" and "token", and isNewUser is
            // false.
            public String getProviderId() { return "apple.com"; }
            public Map<String, Object> getProfile() { return Map.of("sub", "apple-uid-1", "token", token); }
            public boolean isNewUser() { return false; }
        };
        return new AuthResult() {
            public FirebaseUser getUser() { return user; }
            public AdditionalUserInfo getAdditionalUserInfo() { return info; }
        };
    }

    @Test
    public void appleSignInLogsTheDeviceIn() {
        // "apple-token-" has 12 letters, and 32 x's make 44, the length the helper's comment
        // names.
        String token = "apple-token-".concat("x".repeat(32));
        // The next Firebase sign-in returns this answer instead of going to Apple.
        FirebaseAuth.getInstance().answerNextSignIn(appleAnswer(token));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A birthday is chosen before the Apple button is pressed.
        login.onBirthdaySelected("19900401", false);
        login.findViewById(R.id.appleLoginButton).performClick();
        // The login notice dialog's left button lets the sign-in go on.
        press(login, "LoginNoticeDialogFragment", R.id.left_button);

        screens.started(MemberLoginCompleteActivity.class);
        // Apple's token is stored under key 3 of the user's links.
        assertEquals(token, screens.user.thirdParties.get(3));
        assertEquals(screens.user.accessToken, VmApp.getInstance().getAccessToken());
    }

    @Test
    public void migrationMovesTheStoredFormerAccountsLink() {
        // The backend already holds a user under this app id; its record is read again after the
        // migration.
        Backend.User member = screens.backend.usersByAppId.get("9753108642975");

        // isMigration true, with "JANRAIN0001" as the former id.
        backFromAccountPage("azure-id-2", "JANRAIN0001", true);

        screens.started(MigrationActivity.class);
        // The account page's id moves to key 4 of that member, and its key 1 entry is removed.
        assertEquals("azure-id-2", member.thirdParties.get(4));
        assertFalse(member.thirdParties.containsKey(1));
    }

    // ------------------------------------------------------------ rules

    @Test
    public void migrationWithNothingToMoveSignsInInstead() {
        // No user is linked to this former id, so the migration has nothing to move and ends in a
        // plain sign-in instead.
        backFromAccountPage("azure-id-3", "janrain-id-of-nobody", true);

        screens.started(MemberLoginCompleteActivity.class);
        // The account page's id is linked to the signed-in user.
        assertEquals("azure-id-3", screens.user.thirdParties.get(4));
    }

    @Test
    public void pinAndConnectionNumberOfAnotherLengthAreNotSent() {
        // The current PIN is kept so the check at the end can show it did not change.
        String pin = screens.user.pinCode;
        AppIdPinInputActivity input = screens.open(AppIdPinInputActivity.class,
                new Intent(screens.app, AppIdPinInputActivity.class).putExtra("PIN", pin));
        // The error text is hidden before anything is typed.
        assertEquals(View.INVISIBLE, input.errorText.getVisibility());
        ((EditText) input.findViewById(R.id.appPinChangeEdit)).setText("1234567");
        tap(input.findViewById(R.id.appIdPinInputImgBtn));
        // The refusal shows in errorText, not in a dialog.
        await("short pin message", () -> input.errorText.getVisibility() == View.VISIBLE);
        assertEquals(input.getString(R.string.accountPinInvalidMessage), text(input.errorText));

        String number = screens.user.vmConnectionId;
        VmConnectionIdActivity screen = screens.open(VmConnectionIdActivity.class,
                new Intent(screens.app, VmConnectionIdActivity.class));
        ((EditText) screen.findViewById(R.id.vmConnectIdChangeNewId)).setText("1234");
        screen.findViewById(R.id.vmConnectIdChangeBtn).performClick();
        // An error dialog appears instead of the success message.
        await("refused", () -> screen.getFragmentManager().findFragmentByTag("VmErrorMessageDialogFragment") != null);

        // Neither value changed on the backend.
        assertEquals(pin, screens.user.pinCode);
        assertEquals(number, screens.user.vmConnectionId);
    }

    @Test
    public void deletionRefusedWhenAnotherLineAccountSignsInAgain() {
        // A LINE token under key 2 makes this user's delete go through LINE sign-in again.
        screens.user.thirdParties.put(2, "line-token");
        // buttonLineReauth starts LINE's login screen for a result.
        ActivityController<AccountDeleteActivity> controller = confirmDelete(R.id.buttonLineReauth);
        // Paused, as the screen is while the LINE login covers it.
        AccountDeleteActivity screen = controller.pause().get();
        // LINE answers with a token other than the stored one; 3600000 ms is an expiry of one
        // hour.
        Intent answer = new Intent().putExtra(LineLoginApi.RESULT_EXTRA, new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineCredential(new LineAccessToken("other-line-token", 3600000L, System.currentTimeMillis()),
                        Collections.emptyList())));
        // The answer is delivered to the very intent the screen started for a result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Resuming lets the screen act on the delivered result.
        controller.resume();
        press(screen, "VmDeleteAccountDialogFragment", R.id.deleteButton);

        // ErrorDialogFragment2 signals the refusal.
        await("auth error", () -> screen.getFragmentManager().findFragmentByTag("ErrorDialogFragment2") != null);
        // The user is still on the backend.
        assertTrue(screens.backend.usersByAppId.containsKey(screens.user.appId));
    }

    @Test
    public void firstStartRestoresTheStoredUserWithoutAsking() {
        // The backend already holds a user under this app id.
        Backend.User old = screens.backend.usersByAppId.get("2468013579135");
        // With no app id and no token stored, the app starts as it would the first time.
        VmApp.getInstance().setAppId(null);
        VmApp.getInstance().setAccessToken(null);
        FirstTimeStartupActivity first = screens.open(FirstTimeStartupActivity.class,
                new Intent(screens.app, FirstTimeStartupActivity.class));
        // The first-start screen's device change button leads to the screen opened next.
        tap(first.findViewById(R.id.deviceChangeButton));
        DeviceChangeActivity screen = screens.open(DeviceChangeActivity.class);
        ((EditText) screen.findViewById(R.id.deviceChangeOldIdEdit)).setText(old.appId);
        ((EditText) screen.findViewById(R.id.deviceChangeOldPinEdit)).setText(old.pinCode);
        // The restore is pressed without any confirmation step.
        tap(screen.findViewById(R.id.deviceChangeRestoreBtn));

        await("completion dialog", () -> screen.getFragmentManager()
                .findFragmentByTag("VmDeviceChangeCompletionDialogFragment") != null);
        // No confirmation dialog was shown on this path.
        assertNull(screen.getFragmentManager().findFragmentByTag("VmDeviceChangeConfirmationDialogFragment"));
        assertEquals(old.accessToken, VmApp.getInstance().getAccessToken());
    }

    @Test
    public void wrongPinIsRefused() {
        Backend.User old = screens.backend.newUser("old-device");
        // Picks a PIN that surely differs from the old one: "87654321" if the old PIN is
        // "12345678", else "12345678".
        String wrong = old.pinCode.equals("12345678") ? "87654321" : "12345678";

        DeviceChangeActivity screen = restore(old.appId, wrong);
        // The confirmation is accepted, so the refusal comes from the server's check of the PIN.
        press(screen, "VmDeviceChangeConfirmationDialogFragment", R.id.left_button);

        // The refusal shows in validationErrorMessage on the screen.
        await("error shown", () -> screen.findViewById(R.id.validationErrorMessage).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.accountRestoreInvalidMessage), text(screen.findViewById(R.id.validationErrorMessage)));
        // The device keeps its own app id and token.
        assertEquals(screens.user.appId, VmApp.getInstance().getAppId());
        assertEquals(screens.user.accessToken, VmApp.getInstance().getAccessToken());
    }
}
