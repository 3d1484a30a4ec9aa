/*
 * Plain holder for one goal option: its fields are public, and id and targetSteps have setters but
 * no getters, so readers use the fields directly.
 */
package unnamed;

/**
 * 目標歩数の選択肢。dayText / weekText は選択ホイールに表示する 1 日・1 週間の目標の文言。
 * 項目をすべて持たないものはホイールの前後の空行に使う。
 */
public class WalkGoalItem {
    /**
     * An item built without any setter call keeps 0 in both numbers and null in both texts.
     */
    public long id;
    public long targetSteps;
    public String dayText;
    public String weekText;

    public void setId(long id) {
        this.id = id;
    }

    public void setTargetSteps(long targetSteps) {
        this.targetSteps = targetSteps;
    }

    public String getDayText() {
        return dayText;
    }

    public void setDayText(String dayText) {
        this.dayText = dayText;
    }

    public String getWeekText() {
        return weekText;
    }

    public void setWeekText(String weekText) {
        this.weekText = weekText;
    }
}
