/*
 * Runs the second half of the stamp animation once the opening fade set ends. onAnimationEnd loads
 * an image into the GIF view and, after the controller's sequence delay of 2000 ms, runs
 * runStampStep. runStampStep shows the stamp view and starts its scale, fade and spin together,
 * hides the image after 300 ms and fades in four texts after 200 ms. The static helpers take every
 * view as an argument, and a single Handler created in onAnimationEnd schedules all the delayed
 * steps.
 */
package jp.co.galrevik.vmapp.ui.cokecard.stamp;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.FontFitTextView;

import unnamed.ImageLoader;

    public final class StampSequenceListener implements Animator.AnimatorListener {

	    public StampSequenceListener(ImageView gifImage, StampAnimationController animationController, View stampView,
                                     TextView stampNameText, TextView congratulationText, FontFitTextView stampAcquiredText, TextView stampDateText) {
		    this.gifImage = gifImage;
		    this.animationController = animationController;
		    this.stampView = stampView;
		    this.stampNameText = stampNameText;
		    this.congratulationText = congratulationText;
		    this.stampAcquiredText = stampAcquiredText;
		    this.stampDateText = stampDateText;
	    }

	    @Override
	    public void onAnimationStart(Animator animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animator animation) {
		    // This image stays up through the 2000 ms wait and 300 ms into the stamp step, until
		    // hideView sets it GONE.
		    ImageLoader.load(this.gifImage, R.mipmap.cokeon_stumppresent);
		    // new Handler() binds to the looper of the thread running this callback, so each
		    // delayed step runs on that same thread.
		    final Handler handler = new Handler();
		    handler.postDelayed(()-> runStampStep(this.stampView, handler, this.animationController, this.gifImage, this.stampNameText, this.congratulationText, this.stampAcquiredText, this.stampDateText), this.animationController.getSequenceDelay());
	    }

	    @Override
	    public void onAnimationRepeat(Animator animation) {
	    }

	    @Override
	    public void onAnimationCancel(Animator animation) {
	    }

	    public static final void runStampStep(final View stampView, final Handler handler, final StampAnimationController animationController, final ImageView gifImage, final TextView stampNameText, final TextView congratulationText, final FontFitTextView stampAcquiredText, final TextView stampDateText) {
		    if (stampView != null) {
			    stampView.setVisibility(View.VISIBLE);
		    }

		    // Timeline measured from this call: the texts start fading in at 200 ms, the image
		    // goes at 300 ms, and scale, fade and spin all end at 800 ms, when the controller's
		    // finish callback fires.
		    handler.postDelayed(()-> hideView(gifImage), animationController.getImageHideDelay());
		    animationController.scaleIn(stampView);
		    animationController.fadeIn(stampView);
		    animationController.spin(stampView);
		    handler.postDelayed(() -> StampSequenceListener.fadeInTexts(animationController, stampNameText, congratulationText, stampAcquiredText, stampDateText), animationController.getTextDelay());

	    }

	    public static final void hideView(ImageView gifImage) {
		    // GONE also releases the image's layout space.
		    gifImage.setVisibility(View.GONE);
	    }

	    public static final void fadeInTexts(StampAnimationController animationController, TextView stampNameText, TextView congratulationText, FontFitTextView stampAcquiredText, TextView stampDateText) {
		    // All four texts fade in together, each over the controller's 800 ms.
		    animationController.showAndFadeIn(stampNameText);
		    animationController.showAndFadeIn(congratulationText);
		    animationController.showAndFadeIn(stampAcquiredText);
		    animationController.showAndFadeIn(stampDateText);
	    }

		public final ImageView gifImage;
		public final StampAnimationController animationController;
		public final View stampView;
		public final TextView stampNameText;
		public final TextView congratulationText;
		public final FontFitTextView stampAcquiredText;
		public final TextView stampDateText;
}
