package unnamed;

import java.util.List;

/**
 * Computes the integer value of a keyframe at a given progress. interpolateValue rejects a
 * keyframe whose b is null, chooses the end value from h() or e() depending on whether c is null,
 * lets e supply the result first when it is set, and otherwise returns x13.j of h(), the end value
 * and progress.
 */
public class IntegerKeyframeAnimation2 extends gf2<Integer> {

    public IntegerKeyframeAnimation2(List<ff2<Integer>> keyframes) {
        super(keyframes);
    }

    public int interpolateValue(ff2<Integer> keyframe, float progress) {
        if (keyframe.b == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        int endValue = keyframe.c == null ? keyframe.h() : keyframe.e();

        if (e != null) {
            Integer value = e.b(
                    keyframe.g,
                    keyframe.h,
                    keyframe.b,
                    endValue,
                    progress,
                    e(),
                    f()
            );
            // A null from e falls through to x13.j, so e can decline to supply a value.
            if (value != null) {
                return value;
            }
        }
        return x13.j(keyframe.h(), endValue, progress);
    }

    @Override
    public Integer i(ff2<Integer> keyframe, float keyframeProgress) {
        return interpolateValue(keyframe, keyframeProgress);
    }
}
