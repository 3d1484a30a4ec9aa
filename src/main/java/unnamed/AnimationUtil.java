/*
 * Creates ObjectAnimator and AnimatorSet objects for a single view without starting them. Fades
 * animate ALPHA between 0 and 1, slideIn plays a TRANSLATION_Y move together with fadeIn, and the
 * scale helpers return an X and a Y animator sharing duration and interpolator. showAnimator,
 * hideAnimator, scale and createAnimators only forward to those builders.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * View のアニメーター（フェード・拡大縮小・回転・スライド）を作る。開始は呼び出し側が行う。
 * 表示系（fadeIn / showAnimator / showAnimatorSet / slideIn）は開始時に View を VISIBLE にする。
 */
public final class AnimationUtil {

    private AnimationUtil() {
    }

    /** 透明から不透明へ。 */
    public static ObjectAnimator fadeIn(View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
        // VISIBLE is set when the animation starts, not now, so a fade given a start delay leaves
        // the view hidden until it begins; the alpha always starts from 0, whatever the current
        // alpha.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    /** 不透明から透明へ。 */
    public static ObjectAnimator fadeOut(View view, long duration) {
        // fadeOut never changes visibility: the view ends fully transparent but still VISIBLE, so
        // it keeps its layout space and can still receive touches.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        animator.setDuration(duration);
        return animator;
    }

    public static ObjectAnimator showAnimator(View view, long duration) {
        return fadeIn(view, duration);
    }

    public static ObjectAnimator hideAnimator(View view, long duration) {
        return fadeOut(view, duration);
    }

    /** フェードインだけを含む AnimatorSet。 */
    public static AnimatorSet showAnimatorSet(View view, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.play(fadeIn(view, duration));
        return set;
    }

    /** View の高さ分だけ下から元の位置へ動かしながらフェードインする。 */
    public static AnimatorSet slideIn(View view, long duration) {
        // A view not laid out yet reports height 0, so 50dp is used instead; e.g. a 120px-tall
        // view starts 120px below its place and ends at translation 0.
        float distance = view.getHeight() > 0 ? view.getHeight() : DpUtil.dpToPx(50f);
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance, 0f);
        slide.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(slide, fadeIn(view, duration));
        return set;
    }

    /** 横・縦の拡大縮小（[0] が scaleX、[1] が scaleY）。 */
    public static ObjectAnimator[] scaleAnimators(View view, long duration, float from, float to,
            TimeInterpolator interpolator) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, from, to);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to);
        // The temporary array applies identical settings to both axes; a null interpolator leaves
        // each animator's default in place.
        for (ObjectAnimator animator : new ObjectAnimator[]{scaleX, scaleY}) {
            animator.setDuration(duration);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
        }
        return new ObjectAnimator[]{scaleX, scaleY};
    }

    public static ObjectAnimator[] scale(View view, long duration, float from, float to) {
        return scaleAnimators(view, duration, from, to, null);
    }

    public static ObjectAnimator[] createAnimators(View view, long duration, float from, float to) {
        return scaleAnimators(view, duration, from, to, null);
    }

    /** 回転（度）。 */
    public static ObjectAnimator rotateAnimator(View view, long duration, float from, float to) {
        // from and to are absolute rotation values, not offsets from the view's current rotation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, to);
        animator.setDuration(duration);
        return animator;
    }
}
