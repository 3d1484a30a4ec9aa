/*
 * Works on rows as string maps: filterItems drops null rows and rows whose end time is already
 * past, and sortItems orders a copy by start time. Both read dates through one parser that returns
 * null for empty or unparseable text. Such rows are kept by the filter and placed last by the
 * sort. sortItems reads every row without a null check, so run the filter first.
 */
package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * personalInfo の一覧を、表示期間の中のものに絞り、新しい順に並べる。
 */
public final class PersonalInfoParser {

    public static final PersonalInfoParser INSTANCE = new PersonalInfoParser();

    private PersonalInfoParser() {
    }

    /** null の行と、終了日時（endDatetime）を過ぎた行を除く。 */
    public List<Map<String, String>> filterItems(List<Map<String, String>> items) {
        List<Map<String, String>> list = new ArrayList<>();
        if (items == null) {
            return list;
        }
        Date now = new Date();
        for (Map<String, String> item : items) {
            if (item == null) {
                continue;
            }
            Date end = parse(item.get("endDatetime"));
            // An end time equal to now is kept; only a strictly earlier end drops the row.
            if (end != null && end.before(now)) {
                continue;
            }
            list.add(item);
        }
        return list;
    }

    /** 開始日時（startDatetime）の新しい順。開始日時がない行は最後。 */
    public List<Map<String, String>> sortItems(List<Map<String, String>> items) {
        List<Map<String, String>> list = new ArrayList<>(items);
        list.sort((a, b) -> {
            Date x = parse(a.get("startDatetime"));
            Date y = parse(b.get("startDatetime"));
            if (x == null || y == null) {
                // Rows without a start sort after rows with one: x null with y set gives 1, and
                // both null gives 0. Starts of 10:00, none and 09:00 on one day end up as 10:00,
                // 09:00, none.
                return x == null ? (y == null ? 0 : 1) : -1;
            }
            return y.compareTo(x);
        });
        return list;
    }

    private static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A new formatter is built on each call because SimpleDateFormat keeps state. Text
            // that does not match the pattern returns null.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
