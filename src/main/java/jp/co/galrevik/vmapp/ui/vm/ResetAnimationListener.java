/*
 * Animator listener that vibrates the device when the animation view starts, passing 2 where
 * ActionCompleteListener passes 1. It detaches itself once the animation ends, so it fires for one
 * run only.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.animation.Animator;

import unnamed.AnimationBinding;
import unnamed.VibrateUtil;

public final class ResetAnimationListener implements Animator.AnimatorListener {

    private final AnimationBinding binding;

    public ResetAnimationListener(AnimationBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        VibrateUtil.Companion.vibrate(binding.animationView.getContext(), 2, 0L, 0);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        binding.animationView.removeAnimatorListener(this);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
