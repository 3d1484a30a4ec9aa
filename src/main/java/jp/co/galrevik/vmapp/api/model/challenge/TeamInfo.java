/*
 * Serializable holder for a team's name, target month, creation time and rankings, with each value
 * stored and returned as given.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.io.Serializable;
import java.util.List;

public class TeamInfo implements Serializable {
    private String targetMonth;
    private String createdDatetime;
    private String teamName;
    /**
     * One RankInfo per ranking, each with its own type and member list; null until setRankingList
     * is called.
     */
    private List<RankInfo> rankingList;

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public List<RankInfo> getRankingList() {
        return rankingList;
    }

    public String getTargetMonth() {
        return targetMonth;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * Writes createdDatetime, the same field getCreatedDatetime reads, despite the differently
     * spelled parameter.
     */
    public void setCreatedDatetime(String crateDateTime){
        this.createdDatetime = crateDateTime;
    }

    public void setRankingList(List<RankInfo> rankingList){
        this.rankingList = rankingList;
    }
    public void setTargetMonth(String targetMonth){
        this.targetMonth = targetMonth;
    }
    public void setTeamName(String teamName){
        this.teamName = teamName;
    }
}
