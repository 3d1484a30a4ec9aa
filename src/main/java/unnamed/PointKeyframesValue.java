/*
 * Wraps a list of PointF keyframes and chooses the animation class from the static flag of the
 * first keyframe.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

public class PointKeyframesValue implements AnimatableValue2<PointF, PointF> {
    public final List<AnimationKeyframe<PointF>> keyframes;

    public PointKeyframesValue(final List<AnimationKeyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }
    
    @Override
    public KeyframeValueAnimation<PointF, PointF> createAnimation() {
        // An empty list makes get(0) throw here, while isStatic checks the size first and returns
        // false.
        if (this.keyframes.get(0).isStatic()) {
            return new PointKeyframeAnimator(this.keyframes);
        }
        return new PointValueAnimation(this.keyframes);
    }
    
    @Override
    public List<AnimationKeyframe<PointF>> getKeyframes() {
        return this.keyframes;
    }
    
    @Override
    public boolean isStatic() {
        // Static only when there is exactly one keyframe and it is itself static.
        return this.keyframes.size() == 1 && this.keyframes.get(0).isStatic();
    }
}
