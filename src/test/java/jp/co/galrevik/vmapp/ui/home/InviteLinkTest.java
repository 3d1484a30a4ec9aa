/*
 * Opens the splash screen with an invite deep link, then builds home and waits for its stamp cards
 * to load. After that, the result of sending the code is checked on the backend user and on home's
 * fields and dialogs. A fresh SignedInScreens is made before each test and closed after it, and
 * its user is the one whose invitation stamp count the backend updates.
 */
package jp.co.galrevik.vmapp.ui.home;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

/**
 * A friend's invite link: the splash screen keeps its code and home sends it; a stored code gives the
 * bonus stamp, an unknown one the not-eligible message, which its OK button closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLinkTest {

    /**
     * The signed-in session with its stub backend, fresh for each test.
     */
    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private HomeFragment homeAfterLink(String code) {
        // The splash screen receives the link first. The code travels in invCode and the screen
        // name is appInviteComplete.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.zaltador.cokeon://open?screenName=appInviteComplete&invCode=" + code + "&symbol=s1"))).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home counts as ready once its fragment exists and holds at least one stamp card.
        await("home loaded", () -> home.homeFragment != null && home.homeFragment.stampCardCount > 0);
        return home.homeFragment;
    }

    @Test
    public void storedCodeGivesTheBonusStamp() {
        // INV00001 is a code the backend has stored.
        HomeFragment home = homeAfterLink("INV00001");

        await("bonus", () -> screens.user.invitationStampCount == 1);
        // Two bonus entries are queued, and one of them must be the invitation bonus named below.
        await("bonus stamp dialogs", () -> home.stampBonusList.size() == 2);
        assertTrue(home.stampBonusList.stream().anyMatch(stamp -> "友だち紹介ボーナス".equals(stamp.name)));
    }

    @Test
    public void unknownCodeIsRefused() {
        // INV99999 is a code the backend does not know.
        HomeFragment home = homeAfterLink("INV99999");

        await("refused", () -> home.inviteBonusFailed);
        // No stamp was given for the refused code.
        assertEquals(0, screens.user.invitationStampCount);

        // the not-eligible dialog closes with its OK button
        FragmentManager dialogs = home.getActivity().getFragmentManager();
        await("not-eligible dialog", () -> dialogs.findFragmentByTag("InviteBonusFailedDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) dialogs.findFragmentByTag("InviteBonusFailedDialogFragment");
        // the sign-up bonus dialog lies in front of it and is closed first
        androidx.fragment.app.DialogFragment bonus = (androidx.fragment.app.DialogFragment) ((HomeActivity) home.getActivity())
                .getSupportFragmentManager().findFragmentByTag("GetBonusStampDialogFragment");
        // The bonus dialog lives in the support fragment manager and the refusal in the platform
        // one, so each is looked up in its own manager. The bonus dialog is closed first.
        SignedInScreens.tap(bonus.getDialog().findViewById(R.id.bonus_stamp_close));
        SignedInScreens.tap(dialog.getDialog().findViewById(R.id.okButton));
        // Tapping OK removed the refusal dialog.
        assertNull(dialogs.findFragmentByTag("InviteBonusFailedDialogFragment"));
    }
}
