package jp.co.galrevik.vmapp.api.model.challenge;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The bingo card as the team's bingo screen reads challenge/team/bingo: bingo and reach lines, the
 * members who marked squares (most squares first, bingos credited to the member who completed
 * the line) and the card colour.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoTest {

    private static String square(int number, String markedBy) {
        return "{\"squareNumber\":" + number + ",\"marked\":" + (markedBy != null) + ",\"text\":\"\",\"productImageUrl\":\"\","
                + "\"encryptedMarkedMemberId\":" + (markedBy == null ? "null" : "\"" + markedBy + "\"") + ",\"isLastOne\":false}";
    }

    @Test
    public void linesAndMembersOfTheCard() {
        String json = "{\"bingoCardId\":\"C1\",\"cardHeaderImageUrl\":\"\",\"cardBackgroundColor\":\"zz\",\"achievementDate\":\"\","
                + "\"startDate\":\"\",\"endDate\":\"\",\"title\":\"\",\"squares\":[" + square(1, "A") + "," + square(2, "B")
                + "," + square(3, "B") + "," + square(4, null) + "],\"lineStatus\":["
                + "{\"lineNumber\":1,\"status\":2,\"encryptedAchievedMemberId\":\"A\"},"
                + "{\"lineNumber\":5,\"status\":1},{\"lineNumber\":9,\"status\":0}]}";
        CardInfo card = new Gson().fromJson(json, CardInfo.class);

        assertEquals(1, card.getBingoNum());
        assertEquals(List.of(1), card.getBingoLineNumbers());
        assertEquals(List.of(5), card.getReachLineNumbers());
        List<AchievementMemberInfo> members = card.getAchievementMemberInfoList();
        assertEquals(2, members.size());
        assertEquals(2, members.get(0).getSquareAchievedCount());
        assertEquals(0, members.get(0).getBingoAchievedCount());
        assertEquals(1, members.get(1).getBingoAchievedCount());
        // an unreadable colour gives a white card
        assertEquals(Color.WHITE, card.getCardBackgroundColor());
    }
}
