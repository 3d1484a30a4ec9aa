package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The hint of the product check card: the guide (the "swipe up" arrow) rises over the card again
 * and again until the card is touched. Touching stops the hint (the animator is paused by the
 * caller); letting go shows the guide again and the hint goes on.
 */
public final class CardSwipeAnimator {
    /** How far the guide rises, in pixels. */
    private static final float RISE = 40f;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private View guide;
    private boolean touching;

    /** Starts the hint for the card item and its guide. */
    public void attach(View item, View guide) {
        this.guide = guide;
        animator.setDuration(1200L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> onFrame((float) a.getAnimatedValue()));
        guide.setContentDescription(item.getContentDescription());
        animator.start();
    }

    private void onFrame(float fraction) {
        if (touching || guide == null) {
            return;
        }
        guide.setTranslationY(-RISE * fraction);
        guide.setAlpha(1f - fraction);
    }

    public Animator getAnimator() {
        return animator;
    }

    /** While the card is touched the guide stays still. */
    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    /** Shows or hides the guide (a View visibility); showing it lets the hint go on. */
    public void setGuideVisibility(int visibility) {
        if (guide != null) {
            guide.setVisibility(visibility);
        }
        touching = visibility != View.VISIBLE;
    }
}
