/*
 * Feeds WalkInfoVO.convert an ApiResponse built from string maps, then checks both what convert
 * keeps and what CampaignMapper derives from it: the campaign list and the weekly steps header.
 * Every value is a string, numbers and 0/1 flags included. convert throws JSONException for three
 * weeks while the weekly campaign is active, and for a steps campaign with an empty start.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ApiResponse;
import unnamed.CampaignBase;
import unnamed.CampaignMapper;
import unnamed.WalkCampaign;
import unnamed.WeeklyStepModel;

/**
 * The walk top's data: walk/walkInfo as WalkInfoVO reads it, and the list and weekly header that
 * CampaignMapper makes of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalkInfoVOTest {

    /**
     * The start and end dates are the same string; the achievement flag goes in as "1" or "0", and
     * every week shares a targetSteps of 56000.
     */
    private static Map<String, String> week(String start, long steps, boolean achieved) {
        Map<String, String> week = new HashMap<>();
        week.put("start", start);
        week.put("end", start);
        week.put("steps", Long.toString(steps));
        week.put("isTargetAchievement", achieved ? "1" : "0");
        week.put("targetSteps", "56000");
        return week;
    }

    /**
     * Every campaign gets id 7, a current value of 1200 against a target of 5000, and entry on;
     * only the type and start vary.
     */
    private static Map<String, String> campaign(int type, String start) {
        Map<String, String> campaign = new HashMap<>();
        campaign.put("type", Integer.toString(type));
        campaign.put("id", "7");
        campaign.put("title", "歩数チャレンジ");
        campaign.put("currentValue", "1200");
        campaign.put("targetValue", "5000");
        campaign.put("start", start);
        campaign.put("end", start);
        campaign.put("isNewArrivalDisplay", "0");
        campaign.put("isEntry", "1");
        return campaign;
    }

    private static ApiResponse response(boolean weeklyActive, boolean totalActive, List<Map<String, String>> weeks,
            List<Map<String, String>> campaigns) {
        Map<String, String> map = new HashMap<>();
        map.put("status", "0");
        map.put("todaySteps", "3000");
        map.put("isWeeklyCampaignActive", weeklyActive ? "1" : "0");
        map.put("isTotalCampaignActive", totalActive ? "1" : "0");
        map.put("isStepsInstrumentationNone", "0");
        map.put("targetSteps", "8000");
        map.put("userId", "42");
        // The scalar fields go in as one map, and the two lists go under the keys weekly and
        // campaign.
        ApiResponse response = new ApiResponse();
        response.setMap(map);
        response.putList("weekly", weeks);
        response.putList("campaign", campaigns);
        return response;
    }

    private static List<Map<String, String>> fourWeeks() {
        List<Map<String, String>> weeks = new ArrayList<>();
        weeks.add(week("2024/04/01", 10000, false));
        weeks.add(week("2024/04/08", 20000, false));
        // The third week is the only achieved one, with 60000 steps.
        weeks.add(week("2024/04/15", 60000, true));
        weeks.add(week("2024/04/22", 5000, false));
        return weeks;
    }

    @Test
    public void weeksAndKnownCampaignsBecomeTheWalkTop() throws JSONException {
        List<Map<String, String>> campaigns = new ArrayList<>();
        campaigns.add(campaign(2, "2024/04/01 00:00:00"));
        // Type 2 is a steps campaign; type 9 is not a known type.
        campaigns.add(campaign(9, "2024/04/01 00:00:00"));
        WalkInfoVO info = new WalkInfoVO();
        info.convert(response(true, true, fourWeeks(), campaigns));

        assertEquals(8000, info.targetSteps);
        assertEquals(42, info.userId);
        // the campaign of an unknown type is dropped
        List<WalkCampaign> items = CampaignMapper.getInstance().toCampaignItems(info);
        assertEquals(1, items.size());
        // The kept campaign maps to STEPS, with its target of 5000 read from the map.
        assertEquals(CampaignBase.CampaignType.STEPS, items.get(0).type);
        assertEquals(5000, items.get(0).targetValue);

        WeeklyStepModel model = CampaignMapper.getInstance().toWeeklyStepModel(info);
        assertTrue(model.active);
        assertEquals(4, model.stepInfos.size());
        // The weeks keep their order, so index 2 is the achieved third week.
        assertEquals(60000, model.stepInfos.get(2).steps);
        assertTrue(model.stepInfos.get(2).isTargetAchievement);
    }

    @Test
    public void campaignsOffGiveOneInactiveTotalAndNoWeeklyChallenge() throws JSONException {
        WalkInfoVO info = new WalkInfoVO();
        // Both campaign flags are off and both lists are empty.
        info.convert(response(false, false, new ArrayList<>(), new ArrayList<>()));

        List<WalkCampaign> items = CampaignMapper.getInstance().toCampaignItems(info);
        // Even with no campaigns, the mapper gives one item: the total campaign, switched off.
        assertEquals(1, items.size());
        assertFalse(items.get(0).on);
        assertEquals(CampaignBase.CampaignType.TOTAL, items.get(0).type);
        assertFalse(CampaignMapper.getInstance().toWeeklyStepModel(info).active);
    }

    @Test
    public void malformedWalkInfoIsRejected() {
        List<Map<String, String>> threeWeeks = fourWeeks();
        // Removing the last week leaves three while the weekly campaign is active, and convert
        // rejects that.
        threeWeeks.remove(3);
        assertThrows(JSONException.class,
                () -> new WalkInfoVO().convert(response(true, true, threeWeeks, new ArrayList<>())));

        // a steps campaign needs its period
        List<Map<String, String>> undated = new ArrayList<>();
        // An empty start string, with the total campaign active and the weekly one off.
        undated.add(campaign(2, ""));
        assertThrows(JSONException.class,
                () -> new WalkInfoVO().convert(response(false, true, new ArrayList<>(), undated)));
    }
}
