/*
 * Reports reduced motion only when a context is given and its animator duration scale is exactly
 * 0; a null context or any other scale, such as 0.5, gives standard motion.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

public class ReducedMotionPolicy implements MotionModeProvider {

    @Override
    public MotionMode getMotionMode(@Nullable Context context) {
        return context != null && AnimatorScaleUtils.getAnimatorDurationScale(context) == 0f ? MotionMode.REDUCED_MOTION : MotionMode.STANDARD_MOTION;
    }
}
