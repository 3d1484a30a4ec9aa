/*
 * Plain mutable holder for one challenge's dates, count, and team name and id, filled through
 * setters and read through getters with no checks or conversion.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import androidx.annotation.Nullable;

public class ChallengeInfo {
    /**
     * Dates are kept as raw strings; nothing here parses or validates their format.
     */
    private String achieveDate;
    private int challengeCount;
    private String startDate;
    private String teamId;
    private String teamName;

    public String getAchieveDate() {
        return achieveDate;
    }

    public int getChallengeCount() {
        return challengeCount;
    }

    @Nullable
    public String getStartDate() {
        return startDate;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setAchieveDate(String achieveDate){
        this.achieveDate = achieveDate;
    }

    public void setChallengeCount(int challengeCount){
        this.challengeCount = challengeCount;
    }
    public void setStartDate(String startDate){
        this.startDate = startDate;
    }
    public void setTeamId(String teamId){
        this.teamId = teamId;
    }
    public void setTeamName(String teamName){
        this.teamName = teamName;
    }
}
