package jp.co.galrevik.vmapp.ui;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.start.AgeLimitActivity;
import jp.co.galrevik.vmapp.ui.start.AppIdPinInformationActivity;
import jp.co.galrevik.vmapp.ui.start.TutorialActivity;
import jp.co.galrevik.vmapp.ui.start.VideoPlayerActivity;
import jp.co.galrevik.vmapp.ui.support.LineCheckActivity;
import jp.co.galrevik.vmapp.ui.support.SupportActivity;
import jp.co.galrevik.vmapp.ui.walk.WalkMaintenanceActivity;
import jp.co.galrevik.vmapp.ui.walk.WalkTopActivity;
import stubs.backend.Backend;
import stubs.health.HealthConnectStandIn;

/**
 * The older screens that nothing in the app starts any more, each started as the app once did: each opens
 * with the texts (and pictures) its code shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * A new bed per test, built in setUp and closed in tearDown.
     */
    private SignedInScreens screens;

    @Before
    public void setUp() throws Exception {
        screens = new SignedInScreens();
    }

    @After
    public void tearDown() {
        // The static client set by the walk test is cleared so it can't reach later tests; the
        // stub server is closed after that.
        VmApp.healthConnectClient = null;
        screens.close();
    }

    /**
     * For screens that need no extras: a plain intent naming the class.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return screens.open(screen, new Intent(screens.app, screen));
    }

    /** The texts the window shows, in order. */
    private static List<String> texts(Activity screen) {
        // Texts come in tree order, parents before children and children left to right.
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only the view's own visibility is checked, so an INVISIBLE or GONE view hides its whole
        // subtree from the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons are included since they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String string(int id) {
        return screens.app.getString(id);
    }

    @Test
    public void appIdPinInformationShowsTheIdPinAndNotices() {
        AppIdPinInformationActivity screen = screens.open(AppIdPinInformationActivity.class,
                new Intent(screens.app, AppIdPinInformationActivity.class).putExtra("appId", "1234567890123")
                        .putExtra("pinCode", "87654321"));

        List<String> texts = texts(screen);
        // Order is not checked; the list itself is the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("1234567890123", "87654321",
                string(R.string.appIdPinInformationLoginNotice), string(R.string.appIdPinInformationNotice))));
    }

    @Test
    public void tutorialTurnsToItsLastPageWithTheStartButton() {
        TutorialActivity screen = open(TutorialActivity.class);

        // Three clicks of next reach the last page.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.tutorialNextBtn).performClick();
        }

        // INVISIBLE, not GONE: the next button is hidden on the last page.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tutorialNextBtn).getVisibility());
        assertTrue(texts(screen).contains(string(R.string.startTutorialStart)));
    }

    @Test
    public void videoPlayerPlaysTheMovieFromTheAppsFiles() {
        VideoPlayerActivity screen = screens.open(VideoPlayerActivity.class,
                new Intent(screens.app, VideoPlayerActivity.class).putExtra("movieName", "intro.mp4"));

        VideoView video = screen.findViewById(R.id.videoView);
        // The path is the files directory plus "/" and the movieName extra, so "intro.mp4" gives
        // ".../files/intro.mp4".
        assertEquals(screens.app.getFilesDir().getAbsolutePath() + "/intro.mp4", shadowOf(video).getVideoPath());
        // A height above zero shows the video view was laid out.
        assertTrue(video.getHeight() > 0);
    }

    @Test
    public void ageLimitTellsWhyAndOpensTheFaq() {
        AgeLimitActivity screen = open(AgeLimitActivity.class);
        assertTrue(texts(screen).contains(string(R.string.ageLimitMessage)));

        screen.findViewById(R.id.ageLimitBtn).performClick();

        // The FAQ address is the data of the intent that the button click started.
        assertEquals("https://secure-c.beverage.example/spn/app/faq/",
                shadowOf(screens.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportListsItsMenu() {
        SupportActivity screen = open(SupportActivity.class);

        assertTrue(texts(screen).containsAll(List.of(string(R.string.supportAnnounce), string(R.string.supportFaq),
                string(R.string.supportContact))));
    }

    @Test
    public void lineCheckShowsItsTitleUntilTheSignInEnds() {
        LineCheckActivity screen = open(LineCheckActivity.class);

        // A literal text, not a string resource.
        assertTrue(texts(screen).contains("LINE認証完了"));
        assertEquals(View.GONE, screen.findViewById(R.id.lineLoginSuccess).getVisibility());
    }

    @Test
    public void walkTopListsTheWalkersChallenges() {
        // Sets an 8000-step target by calling the backend directly, without HTTP.
        screens.backend.handle(new Backend.Request("POST", "walk/target", Map.of("targetSteps", "8000"),
                Map.of("accesstoken", screens.user.accessToken)));
        // a walker whose steps this device links: counted by Health Connect and recorded for the walk
        VmApp.healthConnectClient = HealthConnectStandIn.granting(9000);
        // Granted before recording starts, which comes before the screen opens.
        shadowOf(screens.app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        VmApp.getInstance().getApiClient().setLastUpdateTime(System.currentTimeMillis());
        VmApp.getInstance().getApiClient().startRecording(screens.app);

        WalkTopActivity screen = open(WalkTopActivity.class);

        // the week's header, then the challenges under it as the list is pushed up
        await("challenge list", () -> screen.challengeListView.isShown() && screen.challengeListView.getCount() > 1);
        // Scrolling by a full list height moves the challenge rows into view; the frames drawn
        // next let the scroll settle.
        screen.challengeListView.scrollListBy(screen.challengeListView.getHeight());
        SignedInScreens.drawFrames(screen.getWindow().getDecorView());
        // Read twice: once as the failure message, once for the check.
        assertTrue(texts(screen).toString(), texts(screen).contains("累計歩数チャレンジ"));
    }

    @Test
    public void walkMaintenanceShowsTheMaintenancePage() {
        String page = "https://static.example/walk/spn/maintenance.html";
        WalkMaintenanceActivity screen = screens.open(WalkMaintenanceActivity.class,
                new Intent(screens.app, WalkMaintenanceActivity.class).putExtra("url", page));

        assertTrue(texts(screen).contains(string(R.string.strWalkTopTitle)));
        // The WebView's last loaded URL must be the "url" extra passed in.
        assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
