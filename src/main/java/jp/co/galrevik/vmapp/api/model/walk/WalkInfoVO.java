/*
 * Builds walk data from a response. Scalar status and step values come from the map, weekly step
 * rows from the "weekly" list, and campaigns from the "campaign" list. Weekly rows are parsed only
 * while isWeeklyCampaignActive is true, and there must be exactly four. Campaigns are parsed one
 * by one, and unavailable ones are dropped. The object also passes through an Android Parcel,
 * where writeToParcel and the Parcel constructor must agree field for field and in order.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;
import jp.co.galrevik.vmapp.api.model.VmCommonVO;

import org.json.JSONException;

import unnamed.ApiResponse;

public class WalkInfoVO extends VmCommonVO implements Parcelable{
    public int status;
    public long todaySteps;
    public boolean isWeeklyCampaignActive;
    public boolean isTotalCampaignActive;
    public boolean isStepsInstrumentationNone;
    public long targetSteps;
    /** The server's id of the user's walk. */
    public long userId;
    public List<WeeklyStepInfo> weeklyStepInfoList = new ArrayList<>();
    public List<WalkCampaignInfo> campaignInfoList = new ArrayList<>();

    /**
     * The exact number of weekly rows convert accepts. Any other size, such as 3 or 5, raises
     * JSONException.
     */
    private static final int WEEKLY_INFO_LENGTH = 4;

    /**
     * Each entry is fully parsed before its availability is checked. A malformed entry therefore
     * throws even when its type would have caused it to be dropped.
     */
    private void convertCampaignList(List<Map<String, String>> list) throws JSONException {
        for(Map<String, String> map : list){
            WalkCampaignInfo info = new WalkCampaignInfo();
            info.parse(map);
            if (info.isAvailable) {
                campaignInfoList.add(info);
            }
        }
    }

    private void convertWeeklyInfoList(List<Map<String, String>> list) throws JSONException {
        // The size is checked before any row is parsed, so a wrong size never leaves a partly
        // filled weeklyStepInfoList.
        if(list.size() != WEEKLY_INFO_LENGTH){
            throw new JSONException("Unexpected weekly info list size: " + list.size());
        }

        for(Map<String, String> map : list){
            WeeklyStepInfo info = new WeeklyStepInfo();
            info.parse(map);
            weeklyStepInfoList.add(info);
        }
    }

    @Override
    public void convert(ApiResponse response) throws JSONException{
        Map<String, String> map = response.getMap();
        List<Map<String, String>> weeklyList = response.getList("weekly");
        List<Map<String, String>> campaignList = response.getList("campaign");

        status = JsonParser.parseInt("status", map);
        todaySteps = JsonParser.parseLong("todaySteps", map);
        isWeeklyCampaignActive = JsonParser.parseBoolean("isWeeklyCampaignActive", map);
        isTotalCampaignActive = JsonParser.parseBoolean("isTotalCampaignActive", map);
        isStepsInstrumentationNone = JsonParser.parseBoolean("isStepsInstrumentationNone", map);
        targetSteps = JsonParser.parseLong("targetSteps", map);
        userId = JsonParser.parseLong("userId", map);

        // When the flag is false, the weekly list is ignored and weeklyStepInfoList stays as it
        // was, which is empty on a new instance.
        if(isWeeklyCampaignActive){
            convertWeeklyInfoList(weeklyList);
        }
        // campaignList is not null-checked, so the response must return a list, possibly empty,
        // for the "campaign" key.
        if(!campaignList.isEmpty()){
            convertCampaignList(campaignList);
        }
    }

    public WalkInfoVO(){}

    /**
     * The read order must match writeToParcel exactly: int, long, three boolean bytes, long, long,
     * then the typed list.
     */
    public WalkInfoVO(Parcel in) {
        status = in.readInt();
        todaySteps = in.readLong();
        isWeeklyCampaignActive = in.readByte() != 0;
        isTotalCampaignActive = in.readByte() != 0;
        isStepsInstrumentationNone = in.readByte() != 0;
        targetSteps = in.readLong();
        userId = in.readLong();
        // campaignInfoList is not part of the parcel. A restored instance keeps the empty list
        // from its field initializer.
        weeklyStepInfoList = in.createTypedArrayList(WeeklyStepInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(todaySteps);
        dest.writeByte((byte) (isWeeklyCampaignActive ? 1 : 0));
        dest.writeByte((byte) (isTotalCampaignActive ? 1 : 0));
        dest.writeByte((byte) (isStepsInstrumentationNone ? 1 : 0));
        dest.writeLong(targetSteps);
        dest.writeLong(userId);
        // Each row is written by WeeklyStepInfo.writeToParcel and read back through
        // WeeklyStepInfo.CREATOR in the Parcel constructor.
        dest.writeTypedList(weeklyStepInfoList);
    }

    public static final Creator<WalkInfoVO> CREATOR = new Creator<WalkInfoVO>() {
        @Override
        public WalkInfoVO createFromParcel(Parcel in) {
            return new WalkInfoVO(in);
        }

        @Override
        public WalkInfoVO[] newArray(int size) {
            return new WalkInfoVO[size];
        }
    };
}
