/*
 * Records screen views through AnalyticsTracker and makes gray placeholder bitmaps.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;

/**
 * 画面表示の記録と、画像が届くまでの仮画像。
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    /** 画面表示を Firebase Analytics に記録する（画面名は Activity のクラス名）。 */
    public static void track(Activity activity) {
        AnalyticsTracker.trackScreen(activity);
    }

    public static void trackActivity(Activity activity) {
        track(activity);
    }

    /** width x height の灰色の仮画像。 */
    public static Bitmap createPlaceholderBitmap(int width, int height) {
        // Sizes are raised to at least 1 because Bitmap.createBitmap rejects zero or negative
        // sizes; for example, (0, 50) gives a 1 x 50 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
