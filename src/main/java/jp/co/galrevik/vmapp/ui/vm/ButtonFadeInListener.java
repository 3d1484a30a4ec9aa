/*
 * Animator listener that sets up the message screen while the animation view plays. When the
 * animation starts, it disables the message view and second button, hides the machine content and
 * the overlay, and schedules a fade-in of the message. When the animation ends, it detaches itself
 * and asks the activity to show the message screen.
 */
package jp.co.galrevik.vmapp.ui.vm;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import unnamed.AnimationBinding;
import unnamed.VendingMachineBinding;

public final class ButtonFadeInListener implements Animator.AnimatorListener {

    private final AnimationBinding binding;
    private final VendingMachineBinding vendingMachineBinding;
    private final VendingMachineActivity activity;

    public ButtonFadeInListener(AnimationBinding binding, VendingMachineBinding vendingMachineBinding, VendingMachineActivity activity) {
        this.binding = binding;
        this.vendingMachineBinding = vendingMachineBinding;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        binding.messageView.setEnabled(false);
        binding.secondButton.setEnabled(false);

        vendingMachineBinding.content.setVisibility(View.GONE);
        binding.overlayView.setVisibility(View.GONE);

        // The no-argument Handler posts to the looper of the thread running this callback, so the
        // fade-in begins 500 ms after the animation starts, not when it ends.
        new Handler().postDelayed(() -> fadeInMessage(binding), 500);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        binding.animationView.removeAnimatorListener(this);
        activity.showMessageScreen();
    }

    private static void fadeInMessage(AnimationBinding binding) {
        // Visibility is set before the animation starts, because a hidden view would not show the
        // fade from alpha 0 to 1.
        binding.messageView.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        binding.messageView.startAnimation(fadeIn);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
