package unnamed;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.walk.WeeklyStepInfo;

/**
 * 週間歩数チャレンジのヘッダーに表示する内容。stepInfos は表示順（0 が最も古い週）の週ごとの歩数。
 */
public class WeeklyStepModel extends CampaignBase {
    public final Map<Integer, WeeklyStepInfo> stepInfos = new HashMap<>();
    /**
     * False when there are no weeks to show and the weekly campaign is off.
     */
    public boolean active = true;
}
