/*
 * Screen measurement helpers. The ratio is delegated to DpUtil, and the width is converted from
 * pixels to dp using the context's display metrics.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 画面サイズの取得。
 */
public final class DisplayUtil {

    private DisplayUtil() {
    }

    /** 画面の縦横比（幅 / 高さ）。 */
    public static double getScreenRatio(Context context) {
        return DpUtil.getScreenRatio(context);
    }

    /** 画面の幅（dp）。 */
    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density, then rounded. For example, 1080 px at density 3.0 gives 360
        // dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }
}
