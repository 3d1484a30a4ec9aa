/*
 * Walking-campaign model extending CampaignBase with progress values, image and link URLs, a
 * period and two flags; the main constructor copies its fields from a WalkCampaignInfo API object
 * and translates the numeric type code into a CampaignType through setType.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import java.util.Date;

import jp.co.galrevik.vmapp.api.model.walk.WalkCampaignInfo;

public class WalkCampaign extends CampaignBase {

    public long currentValue; // 現在値
    public long targetValue; // 目標値
    public boolean newArrivalDisplay; // 新着表示フラグ
    public boolean entry; // 参加状況フラグ
    public @Nullable String imageUrl; // 画像URL
    public @Nullable String transitionUrl; // 遷移先URL
    /**
     * Not filled by either constructor, so it stays null until set elsewhere.
     */
    public Bitmap image; // 画像データ
    public Date startDate; // 開始日時
    public Date endDate; // 終了日時

    public WalkCampaign(WalkCampaignInfo walkCampaignInfo) {
        // setType maps codes 1 to 4 to campaign types; any other code leaves type unchanged.
        this.setType(walkCampaignInfo.type);
        this.currentValue = walkCampaignInfo.currentValue;
        this.targetValue = walkCampaignInfo.targetValue;
        this.title = walkCampaignInfo.title;
        this.imageUrl = walkCampaignInfo.imageUrl;
        this.transitionUrl = walkCampaignInfo.transitionUrl;
        this.startDate = walkCampaignInfo.start;
        this.endDate = walkCampaignInfo.end;
        this.newArrivalDisplay = walkCampaignInfo.isNewArrivalDisplay;
        this.entry = walkCampaignInfo.isEntry;
        this.id = walkCampaignInfo.id;
    }

    /**
     * Leaves every field declared here at its Java default: zero, false or null.
     */
    public WalkCampaign(){}

    public void setType(int typeCode) {
        // 総合型キャンペーン
        if (typeCode == 1) {
            this.type = CampaignType.TOTAL;
        }
        // 歩数チャレンジ型キャンペーン
        else if (typeCode == 2) {
            this.type = CampaignType.STEPS;
        }
        // 積み上げチャレンジ型キャンペーン
        else if (typeCode == 3) {
            this.type = CampaignType.TOTAL_ACHIEVEMENT;
        }
        // 連続チャレンジ型キャンペーン
        else if (typeCode == 4) {
            this.type = CampaignType.CONTINUOUS_ACHIEVEMENT;
        }
    }
}
