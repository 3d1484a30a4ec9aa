/*
 * Colors an activity's status bar, and optionally its navigation bar, and picks dark or light
 * system icons to contrast with the color. Every public entry point, whether given a "#RRGGBB"
 * string or a color resource, ends in setStatusBarColorInt, which sets the window flags, the color
 * and the icon appearance; setUpNavigationBarBack also gives the navigation bar the same color and
 * icon choice.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * ステータスバー・ナビゲーションバーの色。明るい色のときはアイコンを暗い色にする。
 */
public final class StatusBarHelper {

    /** 既定のステータスバーの色（白）。 */
    private static final String DEFAULT_COLOR = "#ffffff";

    private StatusBarHelper() {
    }

    /** 既定の色（白地に暗いアイコン）にする。 */
    public static void apply(Activity activity) {
        setStatusBarColor(activity, DEFAULT_COLOR);
    }

    /** "#RRGGBB" の色にする。 */
    public static void setStatusBarColor(Activity activity, String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
        // anything on the window changes.
        setStatusBarColorInt(activity, Color.parseColor(color));
    }

    /**
     * Alias of setStatusBarColor with the same behavior; setStatusBarColorHex below is another.
     */
    public static void setColor(Activity activity, String color) {
        setStatusBarColor(activity, color);
    }

    public static void setStatusBarColorHex(Activity activity, String color) {
        setStatusBarColor(activity, color);
    }

    /** 色リソースの色にする。 */
    public static void setStatusBarColorRes(Activity activity, @ColorRes int colorRes) {
        setStatusBarColorInt(activity, ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Alias of setStatusBarColorRes.
     */
    public static void setColorRes(Activity activity, @ColorRes int colorRes) {
        setStatusBarColorRes(activity, colorRes);
    }

    /** ステータスバーとナビゲーションバーを同じ "#RRGGBB" の色にする。 */
    public static void setUpNavigationBarBack(Activity activity, String color) {
        int value = Color.parseColor(color);
        setStatusBarColorInt(activity, value);
        Window window = activity.getWindow();
        window.setNavigationBarColor(value);
        // Navigation bar icons follow the same isLight test, so a white bar gets dark icons.
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightNavigationBars(isLight(value));
    }

    private static void setStatusBarColorInt(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor は FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS があり FLAG_TRANSLUCENT_STATUS がないときだけ効く
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(isLight(color));
    }

    /** 明るい色（輝度が半分より上）なら true。 */
    private static boolean isLight(int color) {
        // Weighted brightness on a 0–1 scale. For #ffffff it is (0.299+0.587+0.114)×255/255 = 1.0,
        // so the color is light and the icons turn dark. For #808080 it is 128/255 ≈ 0.502, just
        // light. A brightness of exactly 0.5 counts as dark.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
}
