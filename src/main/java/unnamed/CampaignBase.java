package unnamed;

/**
 * ウォークトップのリストに並ぶチャレンジの共通部分（週間歩数チャレンジとキャンペーン）。
 */
public abstract class CampaignBase {

    /**
     * キャンペーン種別。WalkCampaign.setType がサーバーの種別コード 1〜4 から選ぶ。
     */
    public enum CampaignType { TOTAL, STEPS, TOTAL_ACHIEVEMENT, CONTINUOUS_ACHIEVEMENT }

    public int id;
    public String title;
    public CampaignType type;
    /**
     * False only for the placeholder CampaignMapper adds when every campaign is off.
     */
    public boolean on = true;
}
