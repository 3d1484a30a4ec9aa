/*
 * Animator listener that chains one animation into the next: when the animation view finishes, it
 * detaches itself and hands the activity to VendingMachineActivity.startFinishAnimation; start,
 * cancel and repeat are ignored.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.animation.Animator;

import unnamed.AnimationBinding;

public final class ReturnToStartListener implements Animator.AnimatorListener {

    private final AnimationBinding binding;
    private final VendingMachineActivity activity;

    public ReturnToStartListener(AnimationBinding binding, VendingMachineActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Detaching before the hand-off keeps this listener from firing on any later run of the
        // same animation view.
        binding.animationView.removeAnimatorListener(this);

        VendingMachineActivity.startFinishAnimation(activity);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
