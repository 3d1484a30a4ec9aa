/*
 * Drives the walking and team-challenge screens under Robolectric against an in-process backend,
 * and checks both what the screens show and what the backend then records. setUp starts the
 * backend, creates a user named Bo and gives VmApp that user's app id and access token, so every
 * screen request and every direct call acts as that user. Tests seed state through call, which
 * goes straight to the backend's handler, then build an activity and poll with await until the
 * expected text or view appears. texts and screen gather the text shown in a view tree for those
 * checks. tearDown clears any Health Connect client a test installed and closes the backend.
 */
package jp.co.galrevik.vmapp.ui.walk;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.swipe;
import static jp.co.galrevik.vmapp.ui.SignedInScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.health.connect.client.HealthConnectClient;

import com.zaltador.cokeon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamManageActivity;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamRankActivity;
import jp.co.galrevik.vmapp.ui.walk.view.WalkProgressView;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import stubs.health.HealthConnectStandIn;
import unnamed.BaseDialogFragment3;
import unnamed.StepAnimationController;

/**
 * The walking and challenge screens against the backend stand-in: the walk top with the goal and
 * the steps Health Connect counted, its weekly pages and its walk maintenance page, setting a daily
 * goal, the two-week missions, creating a team, sharing its invitation, joining a team from an
 * invitation and its ranking, leaving a team, and the team's bingo card.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkChallengeScreensTest {

    /**
     * Used to build intents and to read colors and strings from resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started anew for each test in setUp and closed in tearDown.
     */
    private BackendServer backend;
    /**
     * The signed-in user. Its nickname Bo shows in team member lists, and its teamId field is read
     * to see a join or a leave take effect on the backend.
     */
    private Backend.User user;

    @Before
    public void setUp() throws Exception {
        backend = StubSetting.start(app);
        user = backend.backend.newUser("device-token");
        user.nickname = "Bo";
        // With this app id and access token in place, requests the screens send are made as this
        // user.
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
        // a new process shows no dialog of an earlier test's screens
        BaseDialogFragment3.openDialogs.clear();
    }

    @After
    public void tearDown() {
        // Tests assign this static client; clearing it keeps one test's Health Connect from
        // reaching the next test's screens.
        VmApp.healthConnectClient = null;
        backend.close();
    }

    /**
     * Skips the app and hands the request to the backend's handler, with only an accesstoken
     * header taken from who. The reply body is decoded as UTF-8 and parsed as JSON, so a body that
     * isn't JSON throws and fails the test.
     */
    private JSONObject call(Backend.User who, String method, String path, Map<String, String> params) throws Exception {
        Backend.Reply reply = backend.backend.handle(
                new Backend.Request(method, path, params, Map.of("accesstoken", who.accessToken)));
        return new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
    }

    /** Health Connect with the step permissions granted, counting the steps given for each day read. */
    private static HealthConnectClient grantingHealthConnect(long stepsEachDay) {
        return HealthConnectStandIn.granting(stepsEachDay);
    }

    /**
     * Collects, depth first in child order, the text of each TextView that isShown, which requires
     * the view and all its ancestors to be visible, so a hidden subtree adds nothing. Entries are
     * whole texts: screen(...).contains("9,000") matches only a TextView whose text is exactly
     * that string.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> screen(Activity activity) {
        // Starts from the decor view, so dialogs in their own windows are not included.
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view whose text reads so. */
    private static View labelled(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The first match in the tree's search order is taken. Passing a dialog's root instead of
        // the window picks the dialog's own button when the tab shows the same label. With no
        // match, get(0) throws.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void walkTopShowsTheStepsWalkedAgainstTheGoal() throws Exception {
        // The goal is stored on the backend before the screen opens, so the first load already has
        // it.
        call(user, "POST", "walk/target", Map.of("targetSteps", "8000"));
        // Each day read reports 9,000 steps, with the permissions granted.
        VmApp.healthConnectClient = grantingHealthConnect(9000);

        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();

        // today's steps counted by Health Connect reach the server, and the week's header shows
        // them against the week's goal (seven days of 8,000)
        await("steps and goal", () -> screen(activity).containsAll(List.of("9,000", "56,000")));
        // Proves the screen posted today's Health Connect count: the backend's walkInfo returns
        // todaySteps 9000.
        assertEquals(9000, call(user, "GET", "walk/walkInfo", Map.of()).getInt("todaySteps"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.challenge_list).getVisibility());
    }

    @Test
    public void theRingHiddenWhileItTurnsToTodayShowsTodayWhenShownAgain() throws Exception {
        call(user, "POST", "walk/target", Map.of("targetSteps", "8000"));
        VmApp.healthConnectClient = grantingHealthConnect(9000);
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        await("this week", () -> screen(activity).contains("56,000"));
        // The fragment tagged "3" in the weekly pager is taken as this week's page.
        View page = activity.getSupportFragmentManager().findFragmentByTag("3").getView();
        WalkProgressView ring = page.findViewById(R.id.progress);

        // this week's ring tapped turns to today; the page is hidden before the highlight fades back
        ring.performClick();
        page.setVisibility(View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.setVisibility(View.VISIBLE);
        // The top eight bits of highlightColor are its alpha: 0xff means fully opaque once the
        // page is shown again, and the mode stays DAILY.
        assertEquals(0xff, ring.highlightColor >>> 24);
        assertEquals(StepAnimationController.WalkMode.DAILY, ring.getMode());
    }

    @Test
    public void theWeeklyPagesGoBackToEarlierWeeks() throws Exception {
        call(user, "POST", "walk/target", Map.of("targetSteps", "8000"));
        SimpleDateFormat tokyoDay = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN);
        tokyoDay.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        // The backend keys steps by yyyy/MM/dd. The day 14 × 86,400,000 ms back is formatted in
        // Tokyo time so the key names the day the backend files it under.
        String twoWeeksAgo = tokyoDay.format(new Date(System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000));
        // The steps parameter is a JSON object of one day mapped to 12,345.
        call(user, "POST", "walk/stepsCount", Map.of("steps", "{\"" + twoWeeksAgo + "\":12345}"));
        // Zero steps per day from Health Connect, so only the posted 12,345 can show in the
        // earlier week.
        VmApp.healthConnectClient = grantingHealthConnect(0);

        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        await("this week", () -> screen(activity).contains("56,000"));

        // the newest week shows first; two taps back reach the week walked
        for (int i = 0; i < 2; i++) {
            // Each tap pages one week back. Idling two seconds lets the page change settle before
            // the next tap. Fourteen days back is exactly two weeks before today, so two taps
            // reach it.
            activity.findViewById(R.id.btn_left).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        await("that week's steps", () -> screen(activity).contains("12,345"));
    }

    @Test
    public void walkMaintenanceShowsTheMaintenancePageInsteadOfTheWalkTop() {
        // Only the walk feature is under maintenance.
        backend.backend.maintenanceType = "WALK";
        VmApp.healthConnectClient = grantingHealthConnect(0);

        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();

        WebView page = activity.findViewById(R.id.webView);
        await("maintenance page", () -> page.isShown());
        // The walk top sits in slidingLayout, which is GONE while the maintenance page shows in
        // the web view.
        assertEquals("https://static.example/walk/spn/maintenance.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.slidingLayout).getVisibility());
    }

    @Test
    public void aGoalChosenIsSavedOnTheServerAndTheDevice() throws Exception {
        // a new walker sees the tutorial on the walk top, whose button opens the goal screen
        Activity walkTop = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        // This user has no goal yet, so the tutorial's set-goal button shows.
        await("tutorial", () -> walkTop.findViewById(R.id.btn_set_walk_goal).isShown());
        walkTop.findViewById(R.id.btn_set_walk_goal).performClick();
        // Robolectric records the started intent instead of launching it. The intent is used to
        // build the goal activity, so it gets the same extras.
        Intent goal = shadowOf(walkTop).getNextStartedActivity();
        assertEquals(WalkSetGoalActivity.class.getName(), goal.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(WalkSetGoalActivity.class, goal).setup().get();
        View picker = activity.findViewById(R.id.walkGoalList);
        await("goal choices", () -> picker.getVisibility() == View.VISIBLE);

        // no goal yet: the smallest goal shows chosen; a swipe up by one row chooses the next one
        await("rows measured", () -> ((ViewGroup) ((ViewGroup) picker).getChildAt(0)).getChildAt(2).getHeight() > 0);
        // The row height is read from the third child of the list's first child. A negative swipe
        // of one row height moves the list up exactly one row, and the 8000 saved afterwards
        // confirms which row ended up chosen.
        swipe(picker, -((ViewGroup) ((ViewGroup) picker).getChildAt(0)).getChildAt(2).getHeight());
        tap(activity.findViewById(R.id.set_goal_button));
        // The device's goal manager must hold 8000, and then the backend's walkInfo must hold it
        // too.
        await("goal saved", () -> VmApp.getInstance().getApiClient().getGoalManager().getTargetSteps() == 8000);
        assertEquals(8000, call(user, "GET", "walk/walkInfo", Map.of()).getInt("targetSteps"));
    }

    @Test
    public void aWalkersGoalShowsChosenAndIsSavedUnswiped() throws Exception {
        // a walker whose goal the device keeps (as a restore leaves it): the picker shows it chosen
        VmApp.getInstance().getApiClient().getGoalManager().setTargetSteps(8000);
        // frames come as the clock moves, and a frame may run past the picker's 10 ms retry
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(WalkSetGoalActivity.class).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.walkGoalList)).getChildAt(0);
        // Twenty idles of 100 ms advance the paused clock two seconds in steps, so each frame and
        // the picker's retry get their turn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView steps = rows.getChildAt(i).findViewById(R.id.targetSteps);
            // A row counts as chosen when its targetSteps text is drawn in targetStepsBlack.
            // Exactly one row, the 8,000 one, may qualify.
            if (steps.getCurrentTextColor() == app.getColor(R.color.targetStepsBlack)) {
                chosen.add(steps.getText().toString());
            }
        }
        assertEquals(List.of("1日 8,000歩"), chosen);

        // Nothing was swiped, yet the button must save the goal the picker showed. The activity
        // finishing marks the save.
        tap(activity.findViewById(R.id.set_goal_button));
        await("goal saved", activity::isFinishing);
        assertEquals(8000, call(user, "GET", "walk/walkInfo", Map.of()).getInt("targetSteps"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aTeamCreatedOnTheTeamTabShowsAsTheUsersTeam() throws Exception {
        // TAB_INDEX_EXTRA 2 opens the team tab; the same extra is used by the other team tests.
        Activity activity = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup().get();
        // Both labels show only while the user has no team.
        await("no team yet", () -> screen(activity).containsAll(List.of("作成する", "チームに参加")));

        // the buttons a person reads: 作成する on the tab, then in the team name dialog
        tap(labelled(activity.getWindow().getDecorView(), "作成する"));
        // The dialog is an android.app fragment, so it is looked up through getFragmentManager
        // under its tag.
        await("team name dialog", () -> activity.getFragmentManager().findFragmentByTag("VmChallengeTeamNameDialogFragment") != null);
        View dialog = activity.getFragmentManager().findFragmentByTag("VmChallengeTeamNameDialogFragment").getView();
        ((TextView) dialog.findViewById(R.id.createTeamNameId)).setText("Walkers");
        tap(labelled(dialog, "作成する"));

        // The backend sets the creator's teamId when the team is created.
        await("team created", () -> user.teamId != null);
        await("team page", () -> screen(activity).contains("Walkers"));
    }

    @Test
    public void aLeaderAloneSharesTheTeamsInvitationToLine() throws Exception {
        // The team is created on the backend and its id stored on the device, so the tab opens on
        // the team page rather than the create or join choice.
        call(user, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        VmApp.getInstance().setChallengeTeamId(user.teamId);
        Activity activity = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup().get();
        await("invite button", () -> activity.findViewById(R.id.halfAreaAddFriendId) != null
                && activity.findViewById(R.id.halfAreaAddFriendId).isShown());

        // The invite button opens the QR code dialog, and the dialog's button starts the share
        // activity.
        activity.findViewById(R.id.halfAreaAddFriendId).performClick();
        await("QR code dialog", () -> activity.getFragmentManager().findFragmentByTag("VmChallengeQRCodeDialogFragment") != null);
        activity.getFragmentManager().findFragmentByTag("VmChallengeQRCodeDialogFragment").getView()
                .findViewById(R.id.challengeInviteQRButtonId).performClick();

        // LINE's share page gets the invitation link that joins this team
        Uri share = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("line.me", share.getHost());
        // The shared text must end with a newline followed by the invite code the backend gives
        // this leader.
        String inviteCode = call(user, "GET", "challenge/team/invite_code", Map.of()).getString("inviteCode");
        assertTrue(share.getQueryParameter("text").endsWith("\n" + inviteCode));
    }

    @Test
    public void theInvitationQrCodeShowsAgainWhenTheScreenIsRebuilt() throws Exception {
        call(user, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        VmApp.getInstance().setChallengeTeamId(user.teamId);
        ActivityController<ChallengeActivity> challenge = Robolectric.buildActivity(ChallengeActivity.class,
                new Intent(app, ChallengeActivity.class).putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup();
        await("invite button", () -> challenge.get().findViewById(R.id.halfAreaAddFriendId) != null
                && challenge.get().findViewById(R.id.halfAreaAddFriendId).isShown());
        challenge.get().findViewById(R.id.halfAreaAddFriendId).performClick();
        await("QR code dialog", () -> challenge.get().getFragmentManager().findFragmentByTag("VmChallengeQRCodeDialogFragment") != null);

        // a configuration change rebuilds the screen with its dialog
        challenge.recreate();
        View dialog = challenge.get().getFragmentManager().findFragmentByTag("VmChallengeQRCodeDialogFragment").getView();
        assertNotNull(((ImageView) dialog.findViewById(R.id.challengeQRCodeId)).getDrawable());
        assertEquals("Walkers", ((TextView) dialog.findViewById(R.id.challengeTeamNameId)).getText().toString());
    }

    @Test
    public void anInvitationJoinsTheStoredTeamWhoseMembersAndRankingThenShow() throws Exception {
        // An id the backend already holds, for a team with members Aki, Ren and Mio.
        String teamId = "T00001";

        // The team id with FROM_EXTRA webView is how an invitation reaches the screen; the join
        // happens when the screen opens.
        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra("teamId", teamId).putExtra(ChallengeActivity.FROM_EXTRA, "webView")).setup().get();
        await("joined", () -> teamId.equals(user.teamId));
        // the stored team with its members
        await("team page", () -> screen(challenge).containsAll(List.of("Morning Walkers", "Aki", "Ren", "Mio", "Bo")));

        // Built after the join, so the ranking it loads is for the joined team.
        Activity rank = Robolectric.buildActivity(TeamChallengeTeamRankActivity.class).setup().get();
        await("ranking", () -> screen(rank).containsAll(List.of("Morning Walkers", "Aki", "Bo")));
    }

    @Test
    public void theMonthSelectorWaitsForARanking() {
        // the ranking refused (reason 102): no month list to choose from yet
        boolean[] answered = new boolean[1];
        // Marks that the ranking request arrived and answers it with result 1 and reason code 102.
        backend.backend.route("challenge/team/ranking", request -> {
            answered[0] = true;
            return new Backend.Reply(200, "application/json",
                    "{\"result\":1,\"reason\":{\"code\":\"102\"}}".getBytes(StandardCharsets.UTF_8));
        });
        Activity rank = Robolectric.buildActivity(TeamChallengeTeamRankActivity.class).setup().get();
        // Waits until the reply was handled and the latest dialog has closed, so the screen has
        // settled on the refusal.
        await("ranking answered", () -> answered[0] && !ShadowDialog.getLatestDialog().isShowing());

        tap(rank.findViewById(R.id.monthTouchAreaId));
        // With no ranking loaded, tapping the month area leaves the date input GONE.
        assertEquals(View.GONE, rank.findViewById(R.id.dateInputFragment).getVisibility());
    }

    @Test
    public void cancellingTheMonthSelectorKeepsTheStoredBirthday() throws Exception {
        call(user, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        VmApp.getInstance().setChallengeTeamId(user.teamId);
        // The cancel below must leave this stored birthday at 19900101.
        VmApp.getInstance().setBirthdayCcp("19900101");
        Activity rank = Robolectric.buildActivity(TeamChallengeTeamRankActivity.class).setup().get();
        await("ranking", () -> screen(rank).contains("Walkers"));

        tap(rank.findViewById(R.id.monthTouchAreaId));
        tap(rank.findViewById(R.id.cancelButton));
        assertEquals(View.GONE, rank.findViewById(R.id.dateInputFragment).getVisibility());
        assertEquals("19900101", VmApp.getInstance().getBirthdayCcp());
    }

    @Test
    public void aMemberLeavesTheTeamFromItsManagementScreen() throws Exception {
        // A second user leads the team and this user joins it, so this user is a member and not
        // the leader.
        Backend.User leader = backend.backend.newUser("leader-token");
        call(leader, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        call(user, "POST", "challenge/team/join", Map.of("teamId", leader.teamId));
        VmApp.getInstance().setChallengeTeamId(leader.teamId);
        ActivityController<ChallengeActivity> challenge = Robolectric.buildActivity(ChallengeActivity.class,
                new Intent(app, ChallengeActivity.class).putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup();
        await("team page", () -> challenge.get().findViewById(R.id.teamManagerId) != null
                && challenge.get().findViewById(R.id.teamManagerId).isShown());

        challenge.get().findViewById(R.id.teamManagerId).performClick();
        // The click's intent builds the manage screen. The team screen is paused and stopped
        // first, as it would be when covered.
        Intent manageIntent = shadowOf(challenge.get()).getNextStartedActivity();
        challenge.pause().stop();
        Activity manage = Robolectric.buildActivity(TeamChallengeTeamManageActivity.class, manageIntent).setup().get();
        manage.findViewById(R.id.teamManagerExitId).performClick();
        await("exit dialog", () -> manage.getFragmentManager().findFragmentByTag("VmChallengeTitleContentDialogFragment") != null);
        manage.getFragmentManager().findFragmentByTag("VmChallengeTitleContentDialogFragment").getView()
                .findViewById(R.id.okButton).performClick();
        // The backend clears teamId on leave, and the manage screen finishes.
        await("left", () -> user.teamId == null && manage.isFinishing());

        // back on the team tab: a hint that the user left, and a team may be created or joined again
        shadowOf(challenge.get()).receiveResult(manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        challenge.restart().resume();
        await("no team", () -> challenge.get().findViewById(R.id.createTeamCreateTeamId) != null
                && challenge.get().findViewById(R.id.createTeamCreateTeamId).isShown()
                && screen(challenge.get()).contains(app.getString(R.string.strChallengeHintMemberExitTeam)));
    }

    @Test
    public void theMissionsCountThisRoundsPurchases() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two purchases of product 110001 at 130 each.
            call(user, "POST", "compensateStamp", Map.of("productsCode", "110001", "purchasePrice", "130"));
        }

        // TAB_INDEX_EXTRA 1 opens the missions tab.
        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 1)).setup().get();

        // missions of one, three and five purchases
        await("missions", () -> screen(activity).containsAll(List.of("1/1", "2/3", "2/5")));
    }

    @Test
    public void theBingoCardMarksTheTeamsPurchases() throws Exception {
        ChallengeActivity activity = teamBingoCard(3);
        await("bingo card", () -> {
            GridLayout grid = activity.findViewById(R.id.bingoGrid);
            // The card is complete once the grid holds all 16 squares.
            return grid != null && grid.getChildCount() == 16;
        });
        // the one buyer is listed with the three squares marked
        ViewGroup members = activity.findViewById(R.id.memberContainer);
        // One member row, and its texts include "3" for the three purchases.
        await("achievement", () -> members.getChildCount() == 1 && texts(members).contains("3"));
    }

    @Test
    public void aNewReachShowsItsMarkOnTheLinesLastSquare() throws Exception {
        // seven squares marked: the first row is a bingo, the second a reach missing its last square
        ChallengeActivity activity = teamBingoCard(7);
        // A dialog opens over the card; its showCardButton is clicked to reach the card.
        await("card dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.showCardButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.showCardButton).performClick();
        // Seven squares marked is a full first row (children 0 to 3) plus 4, 5 and 6, so the reach
        // mark belongs on child 7, the second row's last square.
        await("reach mark", () -> ((GridLayout) activity.findViewById(R.id.bingoGrid)).getChildAt(7)
                .findViewById(R.id.reachMark).getVisibility() == View.VISIBLE);
    }

    /** The user in the leader's team with that many purchases: the challenge screen's bingo tab. */
    private ChallengeActivity teamBingoCard(int purchases) throws Exception {
        // Same leader-and-member setup as the leave test. The purchases are the user's own, made
        // after the join.
        Backend.User leader = backend.backend.newUser("leader-token");
        call(leader, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        call(user, "POST", "challenge/team/join", Map.of("teamId", leader.teamId));
        VmApp.getInstance().setChallengeTeamId(leader.teamId);
        for (int i = 0; i < purchases; i++) {
            call(user, "POST", "compensateStamp", Map.of("productsCode", "110001", "purchasePrice", "130"));
        }
        return Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup().get();
    }
}
