/*
 * Converts dp to px with the system density and reads screen size from a context's display
 * metrics. The width-to-height ratio comes from getDisplayRatio, and getAspectRatio,
 * getScreenRatio and d all return it unchanged. getDisplayValue compares that ratio with
 * SHORT_SCREEN_RATIO to classify the screen as 1 or 0.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * dp と px の変換と、画面の大きさ・縦横比の取得。
 *
 * 縦横比は幅 / 高さ（縦向きで 1080 x 1920 なら 0.5625）。値が大きいほど縦が短い画面で、
 * 画面側は 0.6081 などを境にレイアウトを切り替える。
 */
public final class DpUtil {

    /** 縦が短い画面とみなす縦横比の境。 */
    private static final double SHORT_SCREEN_RATIO = 0.6081;

    private DpUtil() {
    }

    /** dp をこの端末の px に変換する。 */
    public static float dpToPx(float dp) {
        // Uses Resources.getSystem() rather than a context, so it reads system-wide metrics. For
        // example, 16 dp at density 2.625 gives 42.0 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** dp をこの端末の px（四捨五入した整数）に変換する。 */
    public static int toPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which becomes 26.
        return Math.round(dpToPx(dp));
    }

    public static int toPx(int dp) {
        return toPx((float) dp);
    }

    /** 画面の幅と高さ（px）。 */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** 画面の高さ（dp）。 */
    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1920 px high at density 3.0 gives 640 dp.
        return Math.round(metrics.heightPixels / metrics.density);
    }

    /** 画面の縦横比（幅 / 高さ）。 */
    public static double getDisplayRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Guards the division below. A ratio of 0 makes getDisplayValue return 0.
        if (metrics.heightPixels == 0) {
            return 0;
        }
        // The cast comes before the division; integer division would give 0 for any portrait
        // screen.
        return (double) metrics.widthPixels / metrics.heightPixels;
    }

    public static double getAspectRatio(Context context) {
        return getDisplayRatio(context);
    }

    public static double getScreenRatio(Context context) {
        return getDisplayRatio(context);
    }

    public static double d(Context context) {
        return getDisplayRatio(context);
    }

    /** 縦が短い画面なら 1、それ以外は 0。 */
    public static int getDisplayValue(Context context) {
        // The comparison is strict. For example, 1080 x 1920 gives 0.5625, which returns 0, while
        // 1080 x 1600 gives 0.675, which returns 1.
        return getDisplayRatio(context) > SHORT_SCREEN_RATIO ? 1 : 0;
    }
}
