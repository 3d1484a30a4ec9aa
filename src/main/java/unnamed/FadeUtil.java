/*
 * Each method hands the view and duration unchanged to the matching AnimationUtil method and
 * returns its animator, adding nothing of its own.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * フェードイン・フェードアウトのアニメーター（{@link AnimationUtil} と同じもの）。
 */
public final class FadeUtil {

    private FadeUtil() {
    }

    public static ObjectAnimator fadeIn(View view, long duration) {
        return AnimationUtil.fadeIn(view, duration);
    }

    public static ObjectAnimator fadeOut(View view, long duration) {
        return AnimationUtil.fadeOut(view, duration);
    }
}
