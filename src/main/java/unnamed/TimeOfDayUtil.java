/*
 * Tells the time of day from the device clock and decides whether a home animation's period and
 * time of day match the present moment.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.galrevik.vmapp.ui.home.model.HomeAnimationVO;

/**
 * ホームの時間帯（1: 朝 5〜10 時、2: 昼 10〜17 時、3: 夜）と、季節アニメーションの表示期間。
 */
public final class TimeOfDayUtil {

    public static final int MORNING = 1;
    public static final int DAYTIME = 2;
    public static final int NIGHT = 3;

    private TimeOfDayUtil() {
    }

    public static int getTimeOfDay() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 5 to 9 are morning, 10 to 16 are daytime, and everything else, 17 through 4, is
        // night; so 17:30 is night.
        if (hour >= 5 && hour < 10) {
            return MORNING;
        }
        if (hour >= 10 && hour < 17) {
            return DAYTIME;
        }
        return NIGHT;
    }

    /**
     * 今が表示期間（startDatetime〜endDatetime、"yyyy/MM/dd HH:mm:ss"）の中で、時間帯の指定（0 か null は終日）に合うか。
     * 期間の片方がなければその側は区切らない。読めない日時なら表示しない。
     */
    public static boolean isActive(HomeAnimationVO vo) {
        if (vo == null) {
            return false;
        }
        // A new format is made on each call, as SimpleDateFormat instances are not thread-safe;
        // the dates are read in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        Date now = new Date();
        try {
            // The bounds are inclusive: at exactly the start or the end time the animation is
            // still active.
            if (vo.getStartDatetime() != null && now.before(format.parse(vo.getStartDatetime()))) {
                return false;
            }
            if (vo.getEndDatetime() != null && now.after(format.parse(vo.getEndDatetime()))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        Integer timeOfDay = vo.getTimeOfDay();
        return timeOfDay == null || timeOfDay == 0 || timeOfDay == getTimeOfDay();
    }
}
