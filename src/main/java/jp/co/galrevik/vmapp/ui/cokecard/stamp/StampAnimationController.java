/*
 * Drives a stamp-award animation on Android views using property animators. fadeOutStampViews
 * fades one view out and hands every view to a StampSequenceListener, which calls back into
 * scaleIn, fadeIn, spin and showAndFadeIn and reads the delay getters. The rotation and scale
 * animators and the finish callback are held in fields, so each new spin or scaleIn replaces the
 * stored animator references. The finish callback runs when a spin ends.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.galrevik.vmapp.ui.common.FontFitTextView;

public final class StampAnimationController {
	/**
	 * Length in milliseconds of each fade-in, scale-in and spin, so the stamp's scale, alpha and
	 * rotation all finish together.
	 */
	public final long animDuration = 800L;
	public final long textDelay = 200L;
	/**
	 * Returned by getImageHideDelay: the image is hidden 300 ms after the stamp step starts.
	 */
	public final long fadeOutDuration = 300;
	/**
	 * Used as the duration of the opening fade-out in fadeOutStampViews, not as a pause.
	 */
	public final long sequenceDelay = 1500;
	/**
	 * Returned by getSequenceDelay as the wait between the end of the opening fade and the stamp
	 * step.
	 */
	public final long stampFadeOutDuration = 2000;
	public ObjectAnimator scaleYAnimator;
	public ObjectAnimator scaleXAnimator;
    public ObjectAnimator rotationAnimator;
    public FinishCallback finishCallback;

    public final void fadeIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        if (animator != null) {
            animator.setDuration(this.animDuration);
        }
        if (animator != null) {
            animator.start();
        }
    }

    public final void spin(View view) {
        rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        if (rotationAnimator != null) {
            rotationAnimator.setDuration(this.animDuration);
        }
        if (rotationAnimator != null) {
            rotationAnimator.start();
        }
        if (rotationAnimator != null) {
            // Each spin call attaches a listener to its own new animator, so listeners do not
            // build up on one object.
            rotationAnimator.addListener((Animator.AnimatorListener)(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The callback runs once for each spin that ends. If no callback is set, the
                    // end goes unreported.
                    if(finishCallback != null) {
                        finishCallback.onFinished();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            }));
        }
    }

    public final void fadeOutStampViews(TextView congratulationText,
                                  FontFitTextView stampAcquiredText, TextView stampDate,
                                  TextView stampNameTextView, ImageView gifImage, View fadeView,
                                  View stampView) {
        // Fades fadeView from opaque to transparent over 1500 ms. The set wraps this single
        // animator so that the StampSequenceListener receives its end.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(fadeView, "alpha", 1f, 0f);
        fadeAnimator.setDuration(sequenceDelay);
        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(fadeAnimator);
        // The listener is attached right after start. Its onAnimationEnd runs the stamp step once
        // the 1500 ms fade completes.
        animSet.start();
        //After fadeout start animation scale out
        animSet.addListener(new StampSequenceListener(gifImage, this, stampView, stampNameTextView,
                congratulationText, stampAcquiredText, stampDate));
    }

    public final void scaleIn(View view) {
        // Grows the view from half size to full on each axis. Both animators start back to back
        // with the same 800 ms duration, so the view scales evenly.
        scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.5f, 1f);
        if (scaleYAnimator != null) {
            scaleYAnimator.setDuration(this.animDuration);
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.start();
        }

        scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.5f, 1f);
        if (scaleXAnimator != null) {
            scaleXAnimator.setDuration(this.animDuration);
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.start();
        }
    }

    public final long getImageHideDelay() {
        return fadeOutDuration;
    }

    public final long getSequenceDelay() {
        return stampFadeOutDuration;
    }
	
	public final long getTextDelay() {
        return textDelay;
    }

    public final FinishCallback getFinishCallback() {
        return finishCallback;
    }

    public final void setFinishCallback(FinishCallback finishCallback) {
	    this.finishCallback = finishCallback;
    }

    public final void showAndFadeIn(View view) {
        // The view is made visible before the fade, so a view hidden with GONE or INVISIBLE
        // appears and animates in from transparent.
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        if (animator != null) {
            animator.setDuration(this.animDuration);
        }

        if (animator != null) {
            animator.start();
        }
    }

    public interface FinishCallback {
        void onFinished();
    }
}
