/*
 * Waits for the home fragment's layout pass. It then notifies the fragment's callback and, after
 * 100 ms, plays the stamp grid animator, whose end is handled by StampAnimationEndListener.
 */
package jp.co.galrevik.vmapp.ui.home;

import android.animation.AnimatorSet;
import android.os.Handler;
import android.view.ViewTreeObserver;

import unnamed.AnimationFactory;

class AnimationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HomeFragment homeFragment;

    AnimationLayoutListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }
    public final void startAnimation() {
        AnimatorSet animatorSet = AnimationFactory.createStampAnimator(homeFragment.stampGrid);
        animatorSet.addListener(new StampAnimationEndListener(this));
        animatorSet.start();
    }

    @Override
    public void onGlobalLayout() {
        // With no fragment view, this returns before the listener is removed, so it stays
        // registered and runs again on a later layout pass.
        if (homeFragment.getView() == null) {
            return;
        }

        if (homeFragment.homeCallback != null) {
            homeFragment.homeCallback.onLayoutReady();
        }
        // Because the listener removes itself right after posting, the animation is scheduled once
        // per registration rather than on every later layout.
        new Handler().postDelayed(AnimationLayoutListener.this::startAnimation, 100);
        homeFragment.stampGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
