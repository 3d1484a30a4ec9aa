/*
 * Chains two Lottie ripple animations. Registered on the one-shot intro ripple, it removes itself
 * when that animation ends, loads "ripples_02.json" from the app assets and plays it on the same
 * view with an infinite repeat count.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product;

import android.animation.Animator;

import unnamed.ActivityVoiceControlBinding;
import com.airbnb.lottie.LottieComposition;

public final class RippleAnimatorListener implements Animator.AnimatorListener {

    private final ActivityVoiceControlBinding binding;
    private final VoiceControlActivity activity;

    public RippleAnimatorListener(ActivityVoiceControlBinding binding, VoiceControlActivity activity) {

        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.invoke(animator);
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    // After the one-shot intro ripple, switch to the looping ripple animation
    private final void invoke(Animator animator) {
        // Removing itself first keeps the looping animation from rerunning this switch. It also
        // stops listeners from piling up, since startRippleAnimation adds a new one each call.
        binding.rippleAnimation.removeAnimatorListener(this);
        LottieComposition.Factory.fromAssetFileName(activity.getApplicationContext(), "ripples_02.json", composition -> {
            // If no composition is delivered, the view stays on the finished intro animation.
            if (composition != null) {
                binding.rippleAnimation.setComposition(composition);
                // Lottie treats -1 as repeating indefinitely.
                binding.rippleAnimation.setRepeatCount(-1);
                binding.rippleAnimation.playAnimation();
            }
        });
    }

}
