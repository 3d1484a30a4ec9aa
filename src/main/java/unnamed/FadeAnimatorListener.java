/*
 * Shows the fader's view when a fade to full opacity starts and hides it when a fade to zero ends.
 * A view that is merely transparent would still take up layout space and receive touches, while a
 * GONE view does neither.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * フェードイン・アウトのアニメーション開始／終了時に対象Viewの表示状態を切り替える
 */
public final class FadeAnimatorListener implements Animator.AnimatorListener {


  public final float alpha;
  public final PlayerControlsFader fader;

  public void onAnimationCancel(Animator animator) {
    Intrinsics.checkNotNullParameter(animator, "animator");
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    Intrinsics.checkNotNullParameter(animator, "animator");
    // Only an exact target of 0 hides the view; fadeTo's callers pass only 0 or 1, so partial
    // values never reach this check.
    if((double)this.alpha == (double)0.0F) {
      this.fader.getView().setVisibility(View.GONE);
    }

  }

  public void onAnimationRepeat(Animator animator) {
    Intrinsics.checkNotNullParameter(animator, "animator");
  }

  public void onAnimationStart(Animator animator) {
    Intrinsics.checkNotNullParameter(animator, "animator");
    // The view is made visible at the start of the fade, so a view left GONE can be seen while its
    // alpha rises.
    if((double)this.alpha == (double)1.0F) {
      this.fader.getView().setVisibility(View.VISIBLE);
    }

  }

  public FadeAnimatorListener(float alpha, PlayerControlsFader fader) {
    super();
    this.alpha = alpha;
    this.fader = fader;
  }

}
