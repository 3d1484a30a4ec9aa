/*
 * Animator listener that, once the animation view finishes, vibrates the device, detaches itself
 * from that view and tells the activity to continue through resumeAfterVibration; start, cancel
 * and repeat are ignored.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.animation.Animator;

import unnamed.AnimationBinding;
import unnamed.VibrateUtil;

public final class ActionCompleteListener implements Animator.AnimatorListener {

    private final AnimationBinding binding;
    private final VendingMachineActivity activity;

    public ActionCompleteListener(AnimationBinding binding, VendingMachineActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        VibrateUtil.Companion.vibrate(activity, 1, 0L, 0);

        // Detaching here keeps a later run of the same animation view from calling this listener
        // and vibrating again.
        binding.animationView.removeAnimatorListener(this);

        activity.resumeAfterVibration();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
