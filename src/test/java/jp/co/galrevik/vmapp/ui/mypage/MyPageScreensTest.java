/*
 * Opens my page and the profile screen through SignedInScreens and checks what the stub backend
 * stores for the user. A cash sale report is posted through ApiRequests with a
 * CompensateResponseHandler, which leads to the stamp screen and a new drink stamp count. The
 * profile tests fill the form through its binding and callbacks, press save, and read the user's
 * saved nickname, birthday, gender or photo URL back from the backend. drinkTab and
 * profileFromMyPage wait for loaded data before returning, so assertions run on screens that have
 * finished loading.
 */
package jp.co.galrevik.vmapp.ui.mypage;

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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaltador.cokeon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.galrevik.vmapp.ui.SignedInScreens;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;
import jp.co.galrevik.vmapp.ui.mypage.profile.ImageCropActivity;
import jp.co.galrevik.vmapp.ui.mypage.profile.ProfileActivity;
import unnamed.ApiRequests;
import unnamed.CompensateResponseHandler;
import unnamed.DrinkStampsFragment;
import unnamed.VendingMachineController;

/**
 * My page against the backend stand-in: a cash purchase shows its stamp and my page counts it; the
 * profile edited from my page is saved to the backend, a photo chosen on the phone cropped and sent with
 * it; then the rules the profile rests on (a birthday under the sign-in age is refused, an invalid
 * nickname or connection number keeps it from being saved).
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageScreensTest {

    /**
     * The signed-in session with its stub backend and user, fresh for each test.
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

    private MyPageActivity myPage() {
        return screens.open(MyPageActivity.class, new Intent(screens.app, MyPageActivity.class));
    }

    private static DrinkStampsFragment drinkTab(MyPageActivity myPage) {
        // A one-element array lets the await lambda hand back the fragment it found.
        DrinkStampsFragment[] found = new DrinkStampsFragment[1];
        await("drink stamps", () -> {
            for (Fragment each : myPage.getSupportFragmentManager().getFragments()) {
                // Only a drink tab whose brandStamps have loaded counts. If several match, the
                // last one is kept.
                if (each instanceof DrinkStampsFragment && ((DrinkStampsFragment) each).brandStamps != null) {
                    found[0] = (DrinkStampsFragment) each;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The profile screen as my page opens it, with the user's profile loaded. */
    private ProfileActivity profileFromMyPage() {
        // Tapping the photo area on my page opens the profile screen.
        myPage().findViewById(R.id.pressMypagePhoto).performClick();
        ProfileActivity profile = screens.open(ProfileActivity.class);
        // The profile counts as loaded once the name field shows the user's connection id.
        await("profile loaded", () -> text(profile.activityBinding.inputName).equals(screens.user.vmConnectionId));
        return profile;
    }

    @Test
    public void cashPurchaseShowsItsStampAndMyPageCountsIt() {
        MyPageActivity before = myPage();
        // A new user starts with no drink stamps.
        assertTrue(drinkTab(before).brandStamps.isEmpty());

        // the machine's report of a cash sale, as the controller sends it
        Map<String, Object> sale = new HashMap<>();
        // Product 110001 in category 1 at price 160. The backend credits the stamp for this sale,
        // which is checked below.
        sale.put("productsCode", 110001);
        sale.put("productCategoryCode", 1);
        sale.put("purchasePrice", 160);
        VendingMachineController controller = VendingMachineController.getInstance();
        // Posting the sale with a cash payment handler leads to the stamp screen opened next.
        new ApiRequests().postForm(new CompensateResponseHandler(controller, before, before, null, "T1",
                VendingMachineController.PaymentType.CASH, null), sale);

        GetStampActivity stamp = screens.open(GetStampActivity.class);
        assertEquals(screens.app.getString(R.string.strThanksTitleSingleMessage), text(stamp.findViewById(R.id.thanks_msg)));
        // Dates are compared in yyyy/MM/dd form, with today taken in Tokyo time.
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        day.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo")); // the backend's dates are Tokyo's
        String today = day.format(new Date());
        // Checked with startsWith, because the shown date may be followed by more text.
        assertTrue(text(stamp.findViewById(R.id.text_stamp_date)).startsWith(today));
        // The close control sits inside the btn_close layout.
        stamp.findViewById(R.id.btn_close).findViewById(R.id.close).performClick();
        assertTrue(stamp.isFinishing());

        // A fresh my page rereads the stamps: one cola, with a total of 1 and a last date of
        // today.
        MyPageStampBean cola = drinkTab(myPage()).brandStamps.get(0);
        assertEquals("コーラ", cola.getName());
        assertEquals(1, cola.getTotal());
        assertEquals(today, cola.getLastGetDate());
    }

    @Test
    public void profileEditedFromMyPageIsSavedToTheBackend() {
        ProfileActivity profile = profileFromMyPage();

        // inputEmail holds the nickname, which is what the backend's nickname field receives.
        profile.activityBinding.inputEmail.setText("たろう");
        // The birthday is given as yyyyMMdd, and the backend stores it as 1990/04/01.
        profile.onBirthdaySelected("19900401", false);
        profile.onGenderSelected(screens.app.getString(R.string.strGenderFemale));
        profile.findViewById(R.id.pressSaveButton).performClick();

        screens.started(MyPageActivity.class);
        assertEquals("たろう", screens.user.nickname);
        assertEquals("1990/04/01", screens.user.birthday);
        // The female choice is stored as gender 2.
        assertEquals(2, screens.user.gender);
    }

    @Test
    public void photoChosenOnThePhoneIsCroppedAndSavedWithTheProfile() throws Exception {
        ProfileActivity profile = profileFromMyPage();
        profile.findViewById(R.id.layoutPhoto).performClick();
        DialogFragment[] choice = new DialogFragment[1];
        await("photo dialog", () -> (choice[0] = (DialogFragment) profile.getFragmentManager()
                .findFragmentByTag("PhotoDialogFactory")) != null);
        // The right button of the photo dialog asks the phone's picker for a photo.
        choice[0].getView().findViewById(R.id.right_button).performClick();

        // the phone's picker answers with a photo
        File photo = new File(screens.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 PNG written to the cache directory is the photo the picker returns.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Answering the pick makes the profile ask for the crop screen, whose request is taken
        // next.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        ImageCropActivity cropper = screens.open(ImageCropActivity.class, crop);
        ImageView shown = cropper.findViewById(R.id.sourceImage);
        // Waits until the cropper has decoded and shown the photo, before it is accepted.
        await("photo shown", () -> shown.getDrawable() instanceof BitmapDrawable);
        cropper.findViewById(R.id.btn_yes).performClick();
        // The cropper's result is handed back to the profile, just as the system would do.
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        profile.onBirthdaySelected("19900401", false);
        // a second later, as a person gets to the button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        profile.findViewById(R.id.pressSaveButton).performClick();

        screens.started(MyPageActivity.class);
        // The saved image URL contains this user's app id under /images/profile/.
        assertTrue(screens.user.profileImageUrl.contains("/images/profile/" + screens.user.appId));
    }

    // ------------------------------------------------------------ rules

    @Test
    public void aStampLinkWithoutItsTabOpensMyPage() {
        // com.zaltador.cokeon://open?screenName=myPage&stampId=1 names a stamp but no tab
        MyPageActivity myPage = screens.open(MyPageActivity.class, new Intent(screens.app, MyPageActivity.class)
                .putExtra("tabIndex", (String) null).putExtra("stampId", "1"));
        // A stamp id without a tab still opens my page, on a drink tab that is empty for the new
        // user.
        assertTrue(drinkTab(myPage).brandStamps.isEmpty());
    }

    @Test
    public void birthdayUnderTheSignInAgeIsRefused() {
        ProfileActivity profile = profileFromMyPage();
        // LocalDate.toString gives yyyy-MM-dd, and removing the dashes gives the yyyyMMdd form the
        // screen takes.
        String tenYearsAgo = LocalDate.now().minusYears(10).toString().replace("-", "");

        profile.activityBinding.inputEmail.setText("じろう");
        profile.onBirthdaySelected(tenYearsAgo, false);
        profile.findViewById(R.id.pressSaveButton).performClick();

        // Refused: the kids policy dialog shows, the backend keeps no birthday, and the nickname
        // stays empty.
        await("kids policy dialog", () -> profile.getFragmentManager().findFragmentByTag("VmKidsPolicyErrorDialogFragment") != null);
        assertNull(screens.user.birthday);
        assertEquals("", screens.user.nickname);
    }

    @Test
    public void invalidNicknameOrConnectionNumberKeepsTheProfileFromBeingSaved() {
        ProfileActivity profile = profileFromMyPage();
        profile.onBirthdaySelected("19900401", false);
        // With a valid birthday and the loaded values, save starts enabled.
        assertTrue(profile.activityBinding.buttonSubmit.isEnabled());

        // A nickname of badword disables save.
        profile.activityBinding.inputEmail.setText("badword");
        assertFalse(profile.activityBinding.buttonSubmit.isEnabled());
        profile.activityBinding.inputEmail.setText("はなこ");
        // A four-digit connection number disables save, while five digits enable it again.
        profile.activityBinding.inputName.setText("1234");
        assertFalse(profile.activityBinding.buttonSubmit.isEnabled());
        profile.activityBinding.inputName.setText("12345");
        assertTrue(profile.activityBinding.buttonSubmit.isEnabled());
    }
}
