/*
 * A FrameLayout whose height is derived from its width, making it 40dp shorter than it is wide.
 */
package jp.co.galrevik.vmapp.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChallengeCircleFrameLayout extends FrameLayout {
  public final Context context;

  public ChallengeCircleFrameLayout(Context context) {
    super(context);
    this.context = context;
  }

  public ChallengeCircleFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public ChallengeCircleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The width spec is reused for height minus 40dp in pixels, rounded half up; at density 3.0
    // that is 120px, so an exact 1080px width gives a 960px height.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec - (int) (40 * context.getResources().getDisplayMetrics().density + 0.5));
  }
}
