/*
 * Parses TeamChallengeInfoVO with Gson from team challenge JSON and checks its derived values:
 * progress and archive from the members' summed purchases, and the add button from the caller's
 * role and the member count.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The team's hundred challenge as the team screens read challenge/team/info: purchases of all
 * members count, up to 100, and only a leader of a team with room may add members.
 */
public class TeamChallengeInfoVOTest {

    /**
     * Member 0 gets role 1 and every other member gets role 2, while userRole sets the caller's
     * own role.
     */
    private static TeamChallengeInfoVO team(int userRole, int... purchases) {
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < purchases.length; i++) {
            members.append(i == 0 ? "" : ",").append("{\"encryptedMemberId\":\"M").append(i)
                    .append("\",\"memberColor\":").append(i + 1).append(",\"purchaseNumber\":").append(purchases[i])
                    .append(",\"role\":").append(i == 0 ? 1 : 2).append('}');
        }
        return new Gson().fromJson("{\"result\":0,\"challengeInfo\":{\"teamId\":\"T1\",\"teamName\":\"Walkers\","
                + "\"challengeCount\":1,\"startDate\":\"2024/04/01\"},\"userRole\":" + userRole
                + ",\"memberInfoList\":[" + members + "]}", TeamChallengeInfoVO.class);
    }

    @Test
    public void purchasesOfTheTeamCountUpToAHundred() {
        TeamChallengeInfoVO team = team(1, 30, 45);
        // 30 + 45 = 75, which is below 100, so the challenge is not archived.
        assertEquals(75, team.getProgress());
        assertFalse(team.isArchive());

        TeamChallengeInfoVO done = team(1, 60, 50);
        // 60 + 50 = 110 is capped at 100, and reaching 100 marks the challenge archived.
        assertEquals(100, done.getProgress());
        assertTrue(done.isArchive());
    }

    @Test
    public void onlyTheLeaderOfATeamWithRoomAddsMembers() {
        assertTrue(team(1, 1, 2).showTeamAddButton());
        assertFalse(team(2, 1, 2).showTeamAddButton());
        // Eight members leave no room, even for role 1.
        assertFalse(team(1, 1, 1, 1, 1, 1, 1, 1, 1).showTeamAddButton());
    }
}
