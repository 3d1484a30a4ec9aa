/*
 * Holds one week's step row: start and end dates, step count, achievement flag and the target as
 * text. parse fills the row from a response map. toString formats it, and equals compares two rows
 * by that text. The Parcel pair writes the dates as yyyy/MM/dd strings and reads them back with
 * the same pattern.
 */
package jp.co.galrevik.vmapp.api.model.walk;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.JsonParser;

import org.json.JSONException;

import unnamed.Logger2;

public class WeeklyStepInfo implements Parcelable {

    /**
     * A day-only pattern, so any time of day in start or end is dropped in toString and lost
     * across a parcel round trip.
     */
    private static final String DATE_FORMAT = "yyyy/MM/dd";

    public Date start;
    public Date end;
    public long steps;
    public boolean isTargetAchievement;
    public String targetSteps;

    public void parse(Map<String, String> map) throws JSONException {
        start = JsonParser.parseNullableDateForWeeklyStepInfo("start", map);
        end = JsonParser.parseNullableDateForWeeklyStepInfo("end", map);
        steps = JsonParser.parseLong("steps", map);
        isTargetAchievement = JsonParser.parseBoolean("isTargetAchievement", map);
        targetSteps = JsonParser.parseString("targetSteps", map);
    }

    @Override
    public String toString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        return "start = " + dateFormat.format(start) +
                ", end = " + dateFormat.format(end) +
                ", steps = " + steps +
                ", isTargetAchievement = " + isTargetAchievement +
                ", targetSteps = " + targetSteps;
    }

    @Override
    public boolean equals(Object obj) {
        // Two rows are equal when their toString text matches, so dates on the same day with
        // different times compare as equal.
        return (obj != null && obj instanceof WeeklyStepInfo && this.toString().equals(obj.toString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        dest.writeString(dateFormat.format(start));
        dest.writeString(dateFormat.format(end));
        dest.writeLong(steps);
        // The flag travels as the text "true" or "false" and is read back with
        // Boolean.parseBoolean.
        dest.writeString(Boolean.toString(isTargetAchievement));
        dest.writeString(targetSteps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeeklyStepInfo> CREATOR = new Creator<WeeklyStepInfo>() {
        @Override
        public WeeklyStepInfo createFromParcel(Parcel in) {
            return new WeeklyStepInfo(in);
        }

        @Override
        public WeeklyStepInfo[] newArray(int size) {
            return new WeeklyStepInfo[size];
        }
    };

    public WeeklyStepInfo() {}

    public WeeklyStepInfo(Parcel in) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN);
        // Reads in the order writeToParcel wrote. If a date fails to parse, the error is logged
        // and every field after it keeps its default: null, 0 or false.
        try {
            start = dateFormat.parse(in.readString());
            end = dateFormat.parse(in.readString());
            steps = in.readLong();
            isTargetAchievement = Boolean.parseBoolean(in.readString());
            targetSteps = in.readString();
        } catch (ParseException e) {
            Logger2.log("ParseException: " + e + " for parcel: " + in);
        }
    }
}
