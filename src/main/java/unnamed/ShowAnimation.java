/*
 * Fades one view in by animating its alpha from 0 to 1 over the given duration; instances are made
 * only through create.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * ビューを透明から見える状態へフェードインさせる。
 */
public final class ShowAnimation {

    private final ObjectAnimator animator;

    private ShowAnimation(View view, long duration) {
        animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setDuration(duration);
    }

    public static ShowAnimation create(View view, long duration) {
        return new ShowAnimation(view, duration);
    }

    public void start() {
        View view = (View) animator.getTarget();
        if (view != null) {
            // Resets alpha and makes the view visible before starting, so a hidden or half-faded
            // view fades from fully clear; if the target is gone, only the animator runs.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }
}
