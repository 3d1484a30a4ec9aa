/*
 * Challenge response carrying two separate lists, limited challenges and tutorial challenges, next
 * to the inherited result and reason. Both lists are null until their setters run and are returned
 * as stored.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.util.List;

public class V3LimitedChallengeVO extends ChallengeCommonVO {
    private List<LimitedChallengeInfo> limitedChallengeList;
    private List<TutorialChallengeInfo> tutorialChallengeList;

    public List<LimitedChallengeInfo> getLimitedChallengeList() {
        return limitedChallengeList;
    }

    public List<TutorialChallengeInfo> getTutorialChallengeList() {
        return tutorialChallengeList;
    }

    public void setLimitedChallengeList(List<LimitedChallengeInfo> limitedChallengeList){
        this.limitedChallengeList = limitedChallengeList;
    }

    public void setTutorialChallengeList(List<TutorialChallengeInfo> tutorialChallengeList){
        this.tutorialChallengeList = tutorialChallengeList;
    }
}
