/*
 * Adds team info to the common challenge result, with only a getter.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

/**
 * チームランキング（challenge/team/ranking）。teamInfo is null until set.
 */
public class TeamChallengeRankingInfoVO extends ChallengeCommonVO {
    private TeamInfo teamInfo;

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }
}
