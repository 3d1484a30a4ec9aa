/*
 * Joins a two-week challenge's fixed campaign data with its optional progress status. The campaign
 * info is required at construction, and the status can be attached or replaced later through
 * setStatusVO. Until a status is set, the purchase count reads 0 and the clear flag reads false.
 * For challenge type 2, the banner URL is then built with a purchase count of 0.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

import androidx.annotation.Nullable;

import unnamed.Logger2;

/**
 * 2週間チャレンジに関する情報を保持
 */
public class TwoWeeksChallengeInfo {

    /**
     * Dereferenced by every getter here, so a null campaign makes them throw.
     */
    private final V3TwoWeeksChallengeCampaignVO.ChallengeInfo campaignVO;
    /**
     * Null until setStatusVO is called, or after it is called with null; every reader falls back
     * to 0 or false in that case.
     */
    @Nullable
    private V3TwoWeeksChallengeStatusVO.ChallengeInfo statusVO;

    public TwoWeeksChallengeInfo(V3TwoWeeksChallengeCampaignVO.ChallengeInfo campaignVO) {
        this.campaignVO = campaignVO;
    }

    /**
     * Inserts _target-purchase before the last dot, so banner.png with target 5 and purchase 2
     * becomes banner_5-2.png. The base must contain a dot, since substring with index -1 throws.
     */
    private String constructImageUrl(String base, int target, int purchase) {
        int index = base.lastIndexOf(".");
        String front = base.substring(0, index);
        String back = base.substring(index);
        String result = front + "_" + target + "-" + purchase + back;
        return result;
    }

    public String getChallengeBannerImageUrl() {

        // チャレンジタイプ2は目標数と購入数を画像URLに含める
        if (campaignVO.getChallengeType() == 2) {
            // ステータスVO未更新時の対策で回数0で生成
            int number = (statusVO != null) ? statusVO.getPurchaseNumber() : 0;
            String imageUrl = constructImageUrl(campaignVO.getChallengeBannerImageUrl(), campaignVO.getTargetNumber(), number);
            Logger2.log("購買画像URL：" + imageUrl);
            return imageUrl;
        } else {
            // Types other than 2 return the campaign banner URL unchanged, whatever the purchase
            // count.
            return campaignVO.getChallengeBannerImageUrl();
        }
    }

    public int getChallengeType() {
        return campaignVO.getChallengeType();
    }

    public String getEncryptedChallengeId() {
        return campaignVO.getEncryptedChallengeId();
    }

    public int getPurchaseNumber() {
        return (statusVO != null) ? statusVO.getPurchaseNumber() : 0;
    }

    public int getTargetNumber() {
        return campaignVO.getTargetNumber();
    }

    public String getTransitionUrl() {
        return campaignVO.getTransitionUrl();
    }

    public boolean isClear() {
        // Short-circuits, so a missing status reports not cleared instead of throwing.
        return (statusVO != null) && statusVO.isClear();
    }

    public void setStatusVO(@Nullable V3TwoWeeksChallengeStatusVO.ChallengeInfo statusVO) {
        this.statusVO = statusVO;
    }
}
