package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import jp.co.galrevik.vmapp.common.VmApp;

/**
 * 画像URLに対応するキャッシュファイルの扱いと、ファイルからの Bitmap の読み込み。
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
        path = path.replaceAll("^/+", "");
        if (path.isEmpty()) {
            return null;
        }
        return path.replace("/", separator);
    }

    /** @return アプリのファイル領域にある、URLに対応するファイルのパス */
    public static String toImagePath(String url) {
        String name = toFileName(url, "_");
        return name == null ? null : new File(VmApp.getAppContext().getFilesDir(), name).getAbsolutePath();
    }

    /** @return アプリのファイル領域にある、URLに対応するファイル */
    public static File getImageFile(Context context, String url) {
        String name = toFileName(url, "_");
        return new File(context.getFilesDir(), name == null ? "image" : name);
    }

    /** @return キャッシュ領域にある、URLに対応するファイル */
    public static File getCacheFile(Context context, String url) {
        String name = toFileName(url, "_");
        return new File(context.getCacheDir(), name == null ? "image" : name);
    }

    /** @return ファイルの画像。ファイルがない、または読めない場合は null */
    public static Bitmap loadBitmap(String path) {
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
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
