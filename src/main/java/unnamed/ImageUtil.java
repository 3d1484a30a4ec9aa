/*
 * Produces the Bitmaps shown on the crop screen: one method scales an image to fit within 80% of
 * the display's width and height, and the other turns it a quarter turn clockwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * 画像の切り取り画面で使う Bitmap の加工。
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * 画面の幅と高さの8割に収まるよう、縦横比を保って縮小または拡大します。
     */
    public static Bitmap resizeForDisplay(Context context, Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float maxWidth = metrics.widthPixels * 0.8f;
        float maxHeight = metrics.heightPixels * 0.8f;
        // The smaller ratio wins so both sides fit. For example, a 1080×1920 screen gives limits
        // of 864×1536, so a 2000×1000 image gets a scale of 0.432 and becomes 864×432. A small
        // image gets a scale above 1 and is enlarged.
        float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // Rounding can reach 0 for a very thin image, and createScaledBitmap rejects a size of 0,
        // so each side is held at 1 pixel or more.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 時計回りに90度回転した Bitmap を返します。
     */
    public static Bitmap rotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // The result swaps the sides, so 300×200 becomes 200×300.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
