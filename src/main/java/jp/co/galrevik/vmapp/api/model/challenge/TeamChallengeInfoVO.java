/*
 * Describes one team challenge: its ChallengeInfo, the viewing user's role and the member list.
 * getProgress totals the members' purchase numbers into a score capped at 100. isArchive compares
 * that score with 100, and showTeamAddButton combines the member count with the role.
 * memberInfoList must be set before any of these three methods is called, since each one
 * dereferences it.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamChallengeInfoVO extends ChallengeCommonVO {
    /**
     * Member count limit used by showTeamAddButton; the add button is offered only below this
     * count.
     */
    public static final int MEMBER_DISPLAY_MAX = 8;

    private ChallengeInfo challengeInfo;
    private int userRole;
    private List<MemberInfo> memberInfoList;
    /**
     * Starts false and can only be switched on through setHistory; nothing switches it back.
     */
    private boolean isHistory = false;

    public ChallengeInfo getChallengeInfo() {
        return challengeInfo;
    }

    public List<MemberInfo> getMemberInfoList() {
        return memberInfoList;
    }

    public int getProgress() {
        // Buckets keyed 0 to 8 start at zero. Every member lands in some bucket, so the total
        // equals the plain sum of all purchase numbers.
        Map<Integer, Integer> colorMap = new HashMap<>();
        colorMap.put(1, 0);
        colorMap.put(2, 0);
        colorMap.put(3, 0);
        colorMap.put(4, 0);
        colorMap.put(5, 0);
        colorMap.put(0, 0);
        colorMap.put(6, 0);
        colorMap.put(7, 0);
        colorMap.put(8, 0);

        for (MemberInfo memberInfo : memberInfoList) {
            int color = memberInfo.getMemberColor();
            int purchaseNum = memberInfo.getPurchaseNumber();

            // Members with role 0 are added to bucket 0 whatever their color.
            if (memberInfo.getRole() == 0) {
                int count = colorMap.get(0);
                colorMap.put(0, count + purchaseNum);
            } else if (colorMap.containsKey(color)) {
                int count = colorMap.get(color);
                colorMap.put(color, count + purchaseNum);
            } else {
                // A color outside 0 to 8 has no bucket, so that member's purchases also go to
                // bucket 0 instead of being dropped.
                int count = colorMap.get(0);
                colorMap.put(0, count + purchaseNum);
            }

        }
        int sum = colorMap.values().stream().mapToInt(Integer::intValue).sum();

        // Capped at 100: purchase numbers of 40, 35 and 30 sum to 105, so this returns 100.
        return Math.min(sum, 100);
    }

    public int getUserRole() {
        return userRole;
    }

    /**
     * True once the summed purchases reach 100 or more, because the cap turns any larger total
     * into exactly 100.
     */
    public boolean isArchive() {
        return getProgress() == 100;
    }


    public boolean isHistory() {
        return isHistory;
    }

    public void setChallengeInfo(ChallengeInfo challengeInfo) {
        this.challengeInfo = challengeInfo;
    }

    public void setHistory() {
        this.isHistory = true;
    }

    public void setMemberInfoList(List<MemberInfo> memberInfoList) {
        this.memberInfoList = memberInfoList;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public boolean showTeamAddButton() {
        // True only while fewer than 8 members are listed and the user's role is 1; an empty list
        // with role 1 gives true.
        return memberInfoList.size() < MEMBER_DISPLAY_MAX && userRole ==1;
    }
}
