/*
 * Shows a looping guide in which two images take turns growing from a tenth of their size to full
 * size and then fading out. While the view is attached to a window, a main-thread Handler runs
 * updateRunnable every 700 ms. Each run advances currentIndex round-robin over guideItems and
 * restarts that item's AnimatorSet. Attaching starts the loop and detaching cancels it and empties
 * guideItems; the animators are built once, in the constructor.
 */
package jp.co.galrevik.vmapp.ui.vending;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.ArrayList;

import unnamed.Logger;

public class VendingNearGuideView extends RelativeLayout {

  /**
   * Index of the image animated last. Because run() increments before reading, the first tick
   * plays the second image (index 1), then 0, 1, and so on.
   */
  public int currentIndex = 0;

  /**
   * The constructor fills this with the two inflated images, and the runnable returns early while
   * it is empty.
   */
  public final ArrayList<GuideImageAnimator> guideItems = new ArrayList<>(2);

  public final Handler handler = new Handler(Looper.getMainLooper());

  // Plays the next guide image's animation and reschedules itself
  public final Runnable updateRunnable = new Runnable() {
    @Override public void run() {
      Logger.debug("anim : update");
      if(guideItems.size() <= 0) {
        return;
      }
      currentIndex++;
      if(currentIndex >= guideItems.size()) {
        currentIndex = 0;
      }
      GuideImageAnimator guideData = guideItems.get(currentIndex);
      guideData.startAnimation();
      // 700 ms is shorter than the 1000 ms animation, so each image starts while the other is
      // still fading, and each image restarts every 1400 ms.
      handler.postDelayed(updateRunnable, 700);
    }
  };

  public final Interpolator interpolator = new LinearInterpolator();

  public VendingNearGuideView(final Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    final View content = inflater.inflate(R.layout.layout_vending_near_guide, this);
    guideItems.add(new GuideImageAnimator((ImageView) content.findViewById(R.id.image)));
    guideItems.add(new GuideImageAnimator((ImageView) content.findViewById(R.id.image2)));
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Removing first keeps a single pending chain of updateRunnable even if attach happens again
    // before detach.
    handler.removeCallbacks(updateRunnable);
    handler.post(updateRunnable);
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    handler.removeCallbacks(updateRunnable);
    // After clearing, a later reattach still posts the runnable, but it returns at once, so
    // nothing animates.
    guideItems.clear();
  }

  public class GuideImageAnimator {

    public ImageView imageView;
    public AnimatorSet animatorSet;

    public GuideImageAnimator(ImageView imageView) {
      this.imageView = imageView;
      animatorSet = new AnimatorSet();

      // Scale grows linearly from 0.1 to 1 over the full 1000 ms, for example 0.55 at 500 ms.
      ValueAnimator animator1 = ValueAnimator.ofFloat(0.1f, 1f);
      animator1.setDuration(1000);
      animator1.setInterpolator(interpolator);
      animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          float value = (float) animation.getAnimatedValue();
          GuideImageAnimator.this.imageView.setScaleX(value);
          GuideImageAnimator.this.imageView.setScaleY(value);
        }
      });
      // Alpha starts changing at 800 ms and reaches 0 at 1000 ms, so the image fades only in the
      // last fifth and ends together with the scale.
      ValueAnimator animator2 = ValueAnimator.ofFloat(1.0f, 0.0f);
      animator2.setStartDelay(800);
      animator2.setDuration(200);
      animator2.setInterpolator(interpolator);
      animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override public void onAnimationUpdate(ValueAnimator animation) {
          float value = (float) animation.getAnimatedValue();
          GuideImageAnimator.this.imageView.setAlpha(value);
        }
      });

      ArrayList<Animator> list = new ArrayList<>(2);
      list.add(animator1);
      list.add(animator2);
      animatorSet.playTogether(list);
      // Puts the image in its start pose before any animation runs, matching the values
      // startAnimation resets.
      this.imageView.setScaleX(0.1f);
      this.imageView.setScaleY(0.1f);
      this.imageView.setAlpha(1f);
    }

    public void startAnimation() {
      // Resets scale and alpha so a restart begins from the small, opaque pose rather than from
      // the faded end of the previous run.
      imageView.setScaleX(0.1f);
      imageView.setScaleY(0.1f);
      imageView.setAlpha(1.0f);
      animatorSet.start();
    }
  }

}
