/*
 * Holds a year and a month as strings with getters and setters. Nothing is parsed or checked, so
 * any string is kept as given.
 */
package jp.co.galrevik.vmapp.api.model.challenge;

/**
 * ランキングの対象月（年と月を文字列で持つ。月はゼロ埋めなし）。
 */
public class TimeInfo {
    private String year;
    private String month;

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
