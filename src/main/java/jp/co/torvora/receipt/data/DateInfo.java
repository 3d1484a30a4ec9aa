/*
 * Holds a receipt's date and time as six short fields, each with a plain getter and setter, and
 * turns them into text through getDateString.
 */
package jp.co.torvora.receipt.data;

import java.io.Serializable;
import java.util.Locale;

/**
 * レシートの日付情報のフォーマットクラスです。<br />
 * 年月日は未取得の場合 0、時分秒は未取得の場合 99 です。
 */
public class DateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 日付のみ（yyyy/MM/dd） */
    public static final int MODE_DATE = 0;
    /** 日付と時刻（yyyy/MM/dd HH:mm:ss） */
    public static final int MODE_DATE_TIME = 1;

    private short year = 0;
    private short month = 0;
    private short day = 0;
    /**
     * The time parts use 99 as their unset value, and 99 still formats as two ordinary digits.
     */
    private short hour = 99;
    private short minute = 99;
    private short second = 99;

    /**
     * @param mode {@link #MODE_DATE} または {@link #MODE_DATE_TIME}
     * @return 日付文字列
     */
    public String getDateString(int mode) {
        // Locale.ROOT keeps ASCII digits whatever the device locale. The %04d and %02d formats
        // only pad to a minimum width, so a default instance prints 0000/00/00.
        String date = String.format(Locale.ROOT, "%04d/%02d/%02d", year, month, day);
        // Only MODE_DATE returns early here, so any other mode value, not just MODE_DATE_TIME,
        // gets the time appended.
        if (mode == MODE_DATE) {
            return date;
        }
        // With every field left at its default, the result is 0000/00/00 99:99:99, so an unset
        // time shows as 99s rather than being dropped.
        return date + String.format(Locale.ROOT, " %02d:%02d:%02d", hour, minute, second);
    }

    public short getYear() {
        return year;
    }

    public void setYear(short value) {
        year = value;
    }

    public short getMonth() {
        return month;
    }

    public void setMonth(short value) {
        month = value;
    }

    public short getDay() {
        return day;
    }

    public void setDay(short value) {
        day = value;
    }

    public short getHour() {
        return hour;
    }

    public void setHour(short value) {
        hour = value;
    }

    public short getMinute() {
        return minute;
    }

    public void setMinute(short value) {
        minute = value;
    }

    public short getSecond() {
        return second;
    }

    public void setSecond(short value) {
        second = value;
    }
}
