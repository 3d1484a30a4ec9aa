package jp.co.galrevik.vmapp.ui.walk;

import static jp.co.galrevik.cocacolasdk.SdkTestBed.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.PermissionController;
import androidx.health.connect.client.aggregate.AggregationResult;

import com.zaltador.cokeon.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.challenge.TeamChallengeTeamRankActivity;
import stubs.backend.Backend;
import stubs.backend.BackendServer;
import stubs.backend.StubSetting;
import unnamed.HealthConnectDataSource;

/**
 * The walking and challenge screens against the backend stand-in: the walk top with the goal and
 * the steps walked, setting a daily goal, joining a team from an invitation and its ranking, and
 * the team's bingo card.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkChallengeScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private Backend.User user;

    @Before
    public void setUp() throws Exception {
        backend = StubSetting.start(app);
        user = backend.backend.newUser("device-token");
        user.nickname = "Bo";
        VmApp.getInstance().setAppId(user.appId);
        VmApp.getInstance().setAccessToken(user.accessToken);
    }

    @After
    public void tearDown() {
        VmApp.healthConnectClient = null;
        backend.close();
    }

    private JSONObject call(Backend.User who, String method, String path, Map<String, String> params) throws Exception {
        Backend.Reply reply = backend.backend.handle(
                new Backend.Request(method, path, params, Map.of("accesstoken", who.accessToken)));
        return new JSONObject(new String(reply.body, StandardCharsets.UTF_8));
    }

    /** Health Connect with the step permissions granted and no steps of its own to send. */
    private static HealthConnectClient grantingHealthConnect() {
        ClassLoader loader = WalkChallengeScreensTest.class.getClassLoader();
        PermissionController permissions = (PermissionController) Proxy.newProxyInstance(loader,
                new Class<?>[]{PermissionController.class},
                (proxy, method, args) -> method.getName().equals("getGrantedPermissions")
                        ? HealthConnectDataSource.PERMISSIONS : null);
        return (HealthConnectClient) Proxy.newProxyInstance(loader, new Class<?>[]{HealthConnectClient.class},
                (proxy, method, args) -> method.getName().equals("getPermissionController") ? permissions
                        : method.getName().equals("aggregate")
                        ? new AggregationResult(Collections.emptyMap(), Collections.emptyMap(), Collections.emptySet())
                        : null);
    }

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
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void walkTopShowsTheStepsWalkedAgainstTheGoal() throws Exception {
        call(user, "POST", "walk/target", Map.of("targetSteps", "8000"));
        String today = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date());
        call(user, "POST", "walk/stepsCount", Map.of("steps", "{\"" + today + "\":9000}"));
        VmApp.healthConnectClient = grantingHealthConnect();

        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class).setup().get();

        // the week's header: today's steps against the week's goal (seven days of 8,000)
        await("steps and goal", () -> screen(activity).containsAll(List.of("9,000", "56,000")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.challenge_list).getVisibility());
    }

    @Test
    public void aGoalChosenIsSavedOnTheServerAndTheDevice() throws Exception {
        Activity activity = Robolectric.buildActivity(WalkSetGoalActivity.class,
                new Intent(app, WalkSetGoalActivity.class).putExtra("screenName", "walkTutorial")).setup().get();
        View picker = activity.findViewById(R.id.walkGoalList);
        await("goal choices", () -> picker.getVisibility() == View.VISIBLE);

        // no goal yet: the smallest goal is chosen
        activity.findViewById(R.id.set_goal_button).performClick();
        await("goal saved", () -> VmApp.getInstance().getApiClient().getGoalManager().getTargetSteps() == 5000);
        assertEquals(5000, call(user, "GET", "walk/walkInfo", Map.of()).getInt("targetSteps"));
    }

    @Test
    public void anInvitationJoinsTheTeamWhoseRankingThenShows() throws Exception {
        Backend.User leader = backend.backend.newUser("leader-token");
        leader.nickname = "Aki";
        call(leader, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        String teamId = leader.teamId;

        Activity challenge = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra("teamId", teamId).putExtra(ChallengeActivity.FROM_EXTRA, "webView")).setup().get();
        await("joined", () -> teamId.equals(user.teamId));
        await("team page", () -> screen(challenge).contains("Walkers"));

        Activity rank = Robolectric.buildActivity(TeamChallengeTeamRankActivity.class).setup().get();
        await("ranking", () -> screen(rank).containsAll(List.of("Walkers", "Aki", "Bo")));
    }

    @Test
    public void theBingoCardMarksTheTeamsPurchases() throws Exception {
        Backend.User leader = backend.backend.newUser("leader-token");
        call(leader, "POST", "challenge/team/create", Map.of("teamName", "Walkers"));
        call(user, "POST", "challenge/team/join", Map.of("teamId", leader.teamId));
        VmApp.getInstance().setChallengeTeamId(leader.teamId);
        for (int i = 0; i < 3; i++) {
            call(user, "POST", "compensateStamp", Map.of("productsCode", "110001", "purchasePrice", "130"));
        }

        ChallengeActivity activity = Robolectric.buildActivity(ChallengeActivity.class, new Intent(app, ChallengeActivity.class)
                .putExtra(ChallengeActivity.TAB_INDEX_EXTRA, 2)).setup().get();
        await("bingo card", () -> {
            GridLayout grid = activity.findViewById(R.id.bingoGrid);
            return grid != null && grid.getChildCount() == 16;
        });
        // the one buyer is listed with the three squares marked
        ViewGroup members = activity.findViewById(R.id.memberContainer);
        await("achievement", () -> members.getChildCount() == 1 && texts(members).contains("3"));
    }
}
