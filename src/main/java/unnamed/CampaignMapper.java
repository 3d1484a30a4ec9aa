/*
 * Turns a WalkInfoVO into display models: a list of WalkCampaign entries and a WeeklyStepModel.
 * The two methods read the VO independently and keep no state, so callers may use them in any
 * order through the shared INSTANCE.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.walk.WalkCampaignInfo;
import jp.co.galrevik.vmapp.api.model.walk.WalkInfoVO;
import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;

public class CampaignMapper {
  public static final CampaignMapper INSTANCE = new CampaignMapper();

  public static CampaignMapper getInstance() {
    return INSTANCE;
  }

  /**
   * 歩き営業キャンペーンリスト取得
   * 総合キャンペーンがオフの時は「総合キャンペーン」オフの1件のみのリストとして返却
   *
   * @param walkInfoVO 歩き営業取得データ
   * @return 表示するキャンペーンリスト
   */
  public List<WalkCampaign> toCampaignItems(WalkInfoVO walkInfoVO) {
    List<WalkCampaign> result = new ArrayList<>();

    // 総合キャンペーンがオンの場合キャンペーンリスト表示
    if (walkInfoVO.isTotalCampaignActive) {
      // Each WalkCampaignInfo becomes one WalkCampaign in list order; an empty list gives an empty
      // result, not the TOTAL placeholder.
      for (WalkCampaignInfo info : walkInfoVO.campaignInfoList) {
        result.add(new WalkCampaign(info));
      }
    } else {
      // 全てオフのときは、総合キャンペーンをオフに設定して表示
      WalkCampaign campaign = new WalkCampaign();
      campaign.on = false;
      campaign.type = CampaignBase.CampaignType.TOTAL;
      result.add(campaign);
    }

    return result;
  }

  /**
   * @param walkInfoVO 歩き営業取得データ
   * @return 表示する週間歩数情報
   */
  public WeeklyStepModel toWeeklyStepModel(WalkInfoVO walkInfoVO) {
    WeeklyStepModel model = new WeeklyStepModel();

    // 歩き営業ステップ情報リスト格納
    if (!walkInfoVO.weeklyStepInfoList.isEmpty()) {
      // Keys are list positions, so three entries are stored under 0, 1 and 2.
      for (int i = 0; i < walkInfoVO.weeklyStepInfoList.size(); i++) {
        WeeklyStepInfo info = walkInfoVO.weeklyStepInfoList.get(i);
        Logger2.log("put info into index: " + i + ", info: " + info);
        model.stepInfos.put(i, info);
      }
    } else {
      // ステップなしで週間キャンペーンもオフの場合は、非アクティブにする
      if (!walkInfoVO.isWeeklyCampaignActive) {
        // When steps exist, active is left as WeeklyStepModel sets it, even if the weekly campaign
        // is off.
        model.active = false;
      }
    }

    return model;
  }
}
