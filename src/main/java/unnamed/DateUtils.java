package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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
        return new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(new Date());
    }

    /** pattern で日付を読む。読めない・null のときは null。 */
    @Nullable
    public static Date parse(@Nullable String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.JAPAN).parse(text);
        } catch (ParseException e) {
            Logger2.warn("日付のパースに失敗。 text=" + text + ", pattern=" + pattern);
            return null;
        }
    }

    /** 同じ日の 0 時 0 分 0 秒。 */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 同じ書式の日時文字列を比べる（a が新しければ正、古ければ負、同じなら 0）。null は最も古いものとして扱う。
     */
    public static int compare(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return Integer.signum(a.compareTo(b));
    }

    // ---- ファイル名 ----

    /** URL・パスの最後の「/」より後ろ。 */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** 「.」を含む拡張子（"a.zip" → ".zip"）。なければ ""。 */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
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
        return text != null && COLOR_CODE.matcher(text).matches();
    }

    /** JSON 配列の各オブジェクトを、キーと文字列値の Map にする。 */
    public static List<Map<String, String>> toMapList(JSONArray array) throws JSONException {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * URL の画像を、幅 width・高さ height 以上を保つ範囲で縮小して読む（呼び出し元のスレッドで通信する）。
     * 画像として読めないときは null。
     */
    @Nullable
    public static Bitmap decodeBitmap(URL url, int width, int height) throws IOException {
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = readAll(in);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        int sampleSize = 1;
        while (width > 0 && height > 0
                && bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
