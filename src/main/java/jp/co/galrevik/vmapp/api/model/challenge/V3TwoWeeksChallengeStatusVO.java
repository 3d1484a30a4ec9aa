/*
 * Read-only progress counterpart to the campaign response: a continuous-achievement count in
 * CampaignInfo and, for each challenge, its encrypted id, purchase count and clear flag.
 * TwoWeeksChallengeInfo takes one of these ChallengeInfo entries to supply the purchase number and
 * clear state.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import androidx.annotation.Nullable;

import java.util.List;

public class V3TwoWeeksChallengeStatusVO extends ChallengeCommonVO {
    private CampaignInfo campaignInfo;
    private List<ChallengeInfo> challengeInfoList;

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    /**
     * May be null, so callers must check it before iterating.
     */
    @Nullable
    public List<ChallengeInfo> getChallengeInfoList() {
        return challengeInfoList;
    }

    public static class CampaignInfo {
        private int numberOfContinuousAchievement;

        public int getNumberOfContinuousAchievement() {
            return numberOfContinuousAchievement;
        }
    }

    public static class ChallengeInfo {
        private String encryptedChallengeId;
        private boolean isClear;
        /**
         * Feeds TwoWeeksChallengeInfo.getPurchaseNumber and the purchase part of the type 2 banner
         * URL.
         */
        private int purchaseNumber;

        public String getEncryptedChallengeId() {
            return encryptedChallengeId;
        }

        public int getPurchaseNumber() {
            return purchaseNumber;
        }

        public boolean isClear() {
            return isClear;
        }
    }
}
