/*
 * Challenge response holding past team challenges as TeamChallengeInfoVO entries, alongside the
 * inherited result and reason; the list is stored and returned by reference.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.util.List;

public class TeamChallengeHistoryVO extends ChallengeCommonVO {
    private List<TeamChallengeInfoVO> challengeHistoryInfoList;

    public List<TeamChallengeInfoVO> getChallengeHistoryInfoList() {
        return challengeHistoryInfoList;
    }

    public void setChallengeHistoryInfoList(List<TeamChallengeInfoVO> challengeHistoryInfoList){
        this.challengeHistoryInfoList = challengeHistoryInfoList;
    }
}
