/*
 * Animator listener that, when the animation view finishes, detaches itself, finishes the
 * activity, releases the activity's resources through VendingMachineActivity and hides the
 * animation view.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.animation.Animator;
import android.view.View;

import unnamed.AnimationBinding;

public final class FinishAnimationListener implements Animator.AnimatorListener {

    private final AnimationBinding binding;
    private final VendingMachineActivity activity;

    public FinishAnimationListener(AnimationBinding binding, VendingMachineActivity activity) {
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        binding.animationView.removeAnimatorListener(this);
        // finish only requests the activity's teardown, so releasing resources and hiding the view
        // on the following lines still run within this callback.
        activity.finish();
        VendingMachineActivity.releaseResources(activity);

        binding.animationView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
