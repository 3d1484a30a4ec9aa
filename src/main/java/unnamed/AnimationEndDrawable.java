/*
 * Copies the frames and durations of a given AnimationDrawable and, on start, posts one delayed
 * callback on the main thread after the summed duration. stop and every restart remove the pending
 * callback, so the listener fires only for a run left going for its full length.
 */
package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * A frame animation that tells its listener when the last frame has been shown (the sum of the
 * frame durations after start).
 */
public class AnimationEndDrawable extends AnimationDrawable {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnFinishListener onFinishListener;
    private long totalDuration;

    public AnimationEndDrawable(AnimationDrawable animation) {
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            addFrame(animation.getFrame(i), animation.getDuration(i));
            // Summed in milliseconds, e.g. three frames of 100 ms give a 300 ms delay.
            totalDuration += animation.getDuration(i);
        }
        setOneShot(animation.isOneShot());
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Clearing first keeps a second start from firing the listener twice; for a looping
        // animation it still fires once, after the first pass.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        }, totalDuration);
    }

    @Override
    public void stop() {
        super.stop();
        handler.removeCallbacksAndMessages(null);
    }
}
