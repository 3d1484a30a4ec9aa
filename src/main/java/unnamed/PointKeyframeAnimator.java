/*
 * Interpolates a 2D point between a keyframe's start and end values, letting an attached value
 * callback override the result.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;
import com.airbnb.lottie.animation.keyframe.KeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

public class PointKeyframeAnimator extends KeyframeAnimation<PointF> {
  // Reuse the returned point to avoid allocations.
  public final PointF point = new PointF();

  public PointKeyframeAnimator(List<Keyframe<PointF>> keyframes) {
    super(keyframes);
  }

  @Override
  public PointF getValue(Keyframe<PointF> keyframe, float progress) {
    // Using one progress for both axes moves the point along the straight line between the two
    // keyframe points.
    return interpolateValue(keyframe, progress, progress, progress);
  }

  @Override
  public PointF interpolateValue(
      Keyframe<PointF> keyframe, float progress, float x, float y) {
    if (keyframe.startValue == null || keyframe.endValue == null) {
      throw new IllegalStateException("Missing values for keyframe.");
    }
    PointF startPoint = keyframe.startValue;
    PointF endPoint = keyframe.endValue;

    ValueCallback2<PointF> valueCallback = this.valueCallback;
    // A non-null callback result is returned as is and skips the interpolation; a null result
    // falls through to it.
    if (valueCallback != null) {
      PointF value =
          valueCallback.getValue(
              keyframe.startFrame,
              keyframe.endFrame,
              startPoint,
              endPoint,
              progress,
              linearProgress(),
              interpolatedProgress());
      if (value != null) {
        return value;
      }
    }

    // Each axis uses its own fraction: start (0,0), end (10,20), x 0.5 and y 0.25 give (5,5). The
    // shared point is overwritten on every call, so a caller keeping a result must copy it.
    point.set(
        startPoint.x + x * (endPoint.x - startPoint.x),
        startPoint.y + y * (endPoint.y - startPoint.y));
    return this.point;
  }
}
