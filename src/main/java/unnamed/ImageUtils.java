/*
 * Maps an image URL to a file name built from its path, places that name in the app's files or
 * cache directory, and decodes Bitmaps from such files, either whole or downsampled. It also
 * reformats ticket expiry date-times for display and styles a range of a TextView's text. Every
 * path helper derives the name through toFileName, so URLs with the same path on different hosts
 * map to the same file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.io.File;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 画像URLに対応するキャッシュファイルの扱いと、ファイルからの Bitmap の読み込み。
 * チケットの有効期限表示の書式も扱う。
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * URLのパスを区切り文字でつないだファイル名にします。例: https://h/a/b.png と "_" で "a_b.png"。
     *
     * @return ファイル名。URLが null またはパスが空の場合は null
     */
    public static String toFileName(String url, String separator) {
        if (url == null) {
            return null;
        }
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
        // Leading slashes are dropped so the name does not start with the separator: "/a/b.png"
        // becomes "a/b.png", and then "a_b.png" with "_".
        path = path.replaceAll("^/+", "");
        if (path.isEmpty()) {
            return null;
        }
        return path.replace("/", separator);
    }

    /** @return アプリのファイル領域にある、URLに対応するファイルのパス */
    public static String toImagePath(String url) {
        String name = toFileName(url, "_");
        // Unlike the two File helpers below, this one returns null when no name can be derived.
        return name == null ? null : new File(VmApp.getAppContext().getFilesDir(), name).getAbsolutePath();
    }

    /** @return アプリのファイル領域にある、URLに対応するファイル */
    public static File getImageFile(Context context, String url) {
        String name = toFileName(url, "_");
        // A null or path-less URL falls back to the fixed name "image", so all such URLs share one
        // file.
        return new File(context.getFilesDir(), name == null ? "image" : name);
    }

    /** @return キャッシュ領域にある、URLに対応するファイル */
    public static File getCacheFile(Context context, String url) {
        String name = toFileName(url, "_");
        return new File(context.getCacheDir(), name == null ? "image" : name);
    }

    /** @return ファイルの画像。ファイルがない、または読めない場合は null */
    public static Bitmap loadBitmap(String path) {
        // A missing file returns null without calling the decoder, and an existing file that
        // cannot be decoded also gives null from decodeFile.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 指定の大きさ以上を保つ範囲で間引いて読み込みます。
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The factor doubles only while the next halving still leaves both sides at or above the
        // request. For example, 4000×3000 with a request of 1000×700 goes 1, 2, 4 (1000×750) and
        // stops before 8 (500×375). A request of 0 or less keeps the factor at 1.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        // The second pass decodes the pixels at the chosen factor.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 有効期限などの日時文字列（"yyyy/MM/dd HH:mm:ss"）を秒を除いた表示用（"yyyy/MM/dd HH:mm"）にします。
     *
     * @return 表示用の日時。null は ""、読めない文字列はそのまま
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        String formatted = AppUtils.reformatDate(dateTime, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm");
        // When reformatDate returns null, the input string is shown unchanged.
        return formatted == null ? dateTime : formatted;
    }

    /**
     * TextView の文字列の start から end の手前までに見出し用の文字スタイル（TicketExpirationLabelStyle）をかけます。
     */
    public static void applyTextStyle(TextView textView, Context context, int start, int end) {
        // The current text is copied into a builder so a span can be added and the result set
        // back. start and end must lie within the text, or setSpan throws.
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the style.
        text.setSpan(new TextAppearanceSpan(context, R.style.TicketExpirationLabelStyle),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
    }
}
