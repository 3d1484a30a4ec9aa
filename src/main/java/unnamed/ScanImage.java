/*
 * Immutable pair of a bitmap and its rotation in degrees, built only through fromBitmap. Neither
 * value is checked.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * コード読み取りに渡す画像（Bitmap と回転角）。
 */
public final class ScanImage {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    private ScanImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static ScanImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new ScanImage(bitmap, rotationDegrees);
    }
}
