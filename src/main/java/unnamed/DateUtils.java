/*
 * Gathers stateless static helpers for dates, file names, colour codes, JSON and image loading.
 * Most of them delegate straight to AppUtils, while the null ordering, file-name slicing and
 * colour check are done here.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 日付・ファイル名・色コード・画像取得などの小さな補助。
 */
public final class DateUtils {

    /** "#RRGGBB" または "#AARRGGBB"。 */
    private static final Pattern COLOR_CODE = Pattern.compile("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$");

    private DateUtils() {
    }

    // ---- 日付 ----

    /** 今日の日付（"yyyy/MM/dd"）。 */
    public static String today() {
        return AppUtils.todayString();
    }

    /** pattern で日付を読む。読めない・null のときは null。 */
    @Nullable
    public static Date parse(@Nullable String text, String pattern) {
        // Null and empty text return null here, so AppUtils.parseDate only ever receives a
        // non-empty string.
        if (text == null || text.isEmpty()) {
            return null;
        }
        return AppUtils.parseDate(text, pattern);
    }

    /** 同じ日（日本時間）の 0 時 0 分 0 秒。 */
    public static Date startOfDay(Date date) {
        return AppUtils.truncateToDayJst(date);
    }

    /**
     * 同じ書式の日時文字列を比べる（a が新しければ正、古ければ負、同じなら 0）。null は最も古いものとして扱う。
     */
    public static int compare(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            // Null sorts before everything: compare(null, "x") gives -1, compare("x", null) gives
            // 1, and two nulls give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // This is plain string order, reduced to -1, 0 or 1 by signum, so it follows time order
        // only when both strings use one zero-padded layout with the largest unit first.
        return Integer.signum(a.compareTo(b));
    }

    // ---- ファイル名 ----

    /** URL・パスの最後の「/」より後ろ。 */
    public static String getFileName(String url) {
        // With no slash, lastIndexOf gives -1 and adding 1 gives 0, so the whole string comes
        // back; a trailing slash gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** 「.」を含む拡張子（"a.zip" → ".zip"）。なければ ""。 */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives ".gz".
        return dot < 0 ? "" : fileName.substring(dot);
    }

    /** 拡張子を除いた名前（"a.zip" → "a"）。 */
    public static String removeExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    // ---- その他 ----

    /** Color.parseColor で読める "#RRGGBB" / "#AARRGGBB" のとき true。 */
    public static boolean isColorCode(String text) {
        // Null is rejected before matching, and matches() needs the whole text to fit, so "#FFF"
        // returns false.
        return text != null && COLOR_CODE.matcher(text).matches();
    }

    /** JSON 配列の各オブジェクトを、キーと文字列値の Map にする。 */
    public static List<Map<String, String>> toMapList(JSONArray array) throws JSONException {
        return AppUtils.jsonArrayToMapList(array);
    }

    /**
     * URL の画像を、幅 width・高さ height に合わせて縮小して読む（呼び出し元のスレッドで通信する）。
     * 画像として読めないときは null。
     */
    @Nullable
    public static Bitmap decodeBitmap(URL url, int width, int height) throws IOException {
        return AppUtils.loadSampledBitmap(url, width, height);
    }
}
