/*
 * Read-only view of the two-week challenge campaign: one CampaignInfo with background image, type
 * and date range, plus one ChallengeInfo per challenge. TwoWeeksChallengeInfo wraps each
 * ChallengeInfo and reads its banner URL, type and target number. There are no setters, so these
 * classes expose their values only for reading.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import java.util.List;

public class V3TwoWeeksChallengeCampaignVO extends ChallengeCommonVO {
    private CampaignInfo campaignInfo;
    private List<ChallengeInfo> challengeInfoList;

    public CampaignInfo getCampaignInfo() {
        return campaignInfo;
    }

    public List<ChallengeInfo> getChallengeInfoList() {
        return challengeInfoList;
    }

    public static class CampaignInfo {
        private String backGroundImageUrl;
        private int campaignType;
        /**
         * Start and end dates are kept as raw strings with no parsing or ordering check.
         */
        private String endDate;
        private String startDate;

        public String getBackGroundImageUrl() {
            return backGroundImageUrl;
        }

        public int getCampaignType() {
            return campaignType;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getStartDate() {
            return startDate;
        }

    }

    public static class ChallengeInfo {
        private String challengeBannerImageUrl;
        /**
         * Type 2 makes TwoWeeksChallengeInfo append the target and purchase counts to the banner
         * URL; other types use the URL as given.
         */
        private int challengeType;
        private String encryptedChallengeId;
        /**
         * Supplies the target part of the type 2 banner URL.
         */
        private int targetNumber;
        private String transitionUrl;

        public String getChallengeBannerImageUrl() {
            return challengeBannerImageUrl;
        }

        public int getChallengeType() {
            return challengeType;
        }

        public String getEncryptedChallengeId() {
            return encryptedChallengeId;
        }

        public int getTargetNumber() {
            return targetNumber;
        }

        public String getTransitionUrl() {
            return transitionUrl;
        }
    }
}
