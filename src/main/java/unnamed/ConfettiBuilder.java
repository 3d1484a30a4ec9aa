/*
 * Builds frame-by-frame animations: the shared instance's create ties an ImageView and an array of
 * drawable ids into a FrameAnimation. The animation steps itself with a main-looper Handler. Each
 * step sets one frame and posts the next after 1000 / fps ms. It follows the view's attach state,
 * pausing while detached and resuming from the current frame when reattached.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * コマ送りのアニメーション（交換完了の紙吹雪、スタンプの光など）を作る。
 * Each frame is a drawable resource shown in turn on one ImageView at the given rate.
 */
public final class ConfettiBuilder {
    private static final ConfettiBuilder INSTANCE = new ConfettiBuilder();

    private ConfettiBuilder() {
    }

    public static ConfettiBuilder getInstance() {
        return INSTANCE;
    }

    public FrameAnimation create(ImageView imageView, int[] frames) {
        return new FrameAnimation(imageView, frames);
    }

    /** One run of the frames; after the last frame it repeats repeatCount more times (-1: forever). */
    public static final class FrameAnimation {
        private final ImageView imageView;
        private final int[] frames;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The default of 30 fps gives 1000 / 30 = 33 ms between frames after integer division.
         */
        private int fps = 30;
        /**
         * 0 plays the frames once, 2 plays them three times, and any negative value repeats
         * without end.
         */
        private int repeatCount;
        @Nullable
        private Runnable onFinishListener;
        private int frame;
        private int played;
        private boolean running;

        FrameAnimation(ImageView imageView, int[] frames) {
            this.imageView = imageView;
            this.frames = frames;
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Only a running animation is restarted. Pending posts are cleared first so
                    // that one loop runs, not two.
                    if (running) {
                        handler.removeCallbacksAndMessages(null);
                        handler.post(FrameAnimation.this::showNext);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }

        public void setFps(int fps) {
            // Clamped to at least 1 so the delay computation never divides by zero.
            this.fps = Math.max(1, fps);
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        public void setOnFinishListener(@Nullable Runnable listener) {
            this.onFinishListener = listener;
        }

        public void start() {
            // Dropping pending posts before resetting keeps a callback from an earlier run from
            // stepping this one.
            handler.removeCallbacksAndMessages(null);
            frame = 0;
            played = 0;
            running = true;
            showNext();
        }

        private void showNext() {
            if (frame == frames.length) {
                played++;
                // played counts finished passes. With repeatCount 1, the first pass makes played 1
                // and continues; the second makes it 2 and stops.
                if (repeatCount >= 0 && played > repeatCount) {
                    // running is cleared before the listener runs, so a listener that calls start
                    // begins a fresh run.
                    running = false;
                    if (onFinishListener != null) {
                        onFinishListener.run();
                    }
                    return;
                }
                frame = 0;
            }
            imageView.setImageResource(frames[frame++]);
            handler.postDelayed(this::showNext, 1000L / fps);
        }
    }
}
