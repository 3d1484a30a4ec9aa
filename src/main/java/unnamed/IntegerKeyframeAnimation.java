/*
 * Holds integer keyframes and, on request, builds a Lottie keyframe animation from them through
 * IntegerKeyframeAnimation2.
 */
package unnamed;

import java.util.List;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.Keyframe;

public class IntegerKeyframeAnimation extends KeyframeAnimationBase<Integer, Integer> {

    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<Integer, Integer> createKeyframe() {
       return new IntegerKeyframeAnimation2(this.keyframes);
    }
}
