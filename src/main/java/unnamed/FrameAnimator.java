/*
 * Plays drawable resources one after another in an ImageView, timed by a main-looper Handler. The
 * shared FrameAnimator only creates Animation objects, and each one keeps its own frames, timing,
 * repeats, listener and position. start shows the first frame at once, then each showNext posts
 * the next one until the repeats run out or stop clears the queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * ImageView にコマ画像を順に表示するアニメーション。1コマの表示時間は interval（ミリ秒）、または
 * duration（全コマの合計ミリ秒）で指定します。
 */
public final class FrameAnimator {
    private static final FrameAnimator INSTANCE = new FrameAnimator();

    /** コマの進み具合を受け取るリスナ */
    public interface Listener {
        /** @param frameNumber 表示したコマの番号（1始まり） */
        void onFrame(int frameNumber);

        /** 最後の繰り返しが終わった時に呼ばれます（無限に繰り返す場合は呼ばれません）。 */
        void onEnd();
    }

    private FrameAnimator() {
    }

    public static FrameAnimator getInstance() {
        return INSTANCE;
    }

    public Animation create(ImageView imageView, int[] frames) {
        return new Animation(imageView, frames);
    }

    public static final class Animation {
        private final ImageView imageView;
        private final int[] frames;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long interval = 33L;
        private int repeatCount;
        private Listener listener;
        private int frame;
        private int played;

        Animation(ImageView imageView, int[] frames) {
            this.imageView = imageView;
            this.frames = frames;
        }

        /** @param interval 1コマの表示時間（ミリ秒） */
        public void setInterval(long interval) {
            this.interval = Math.max(1L, interval);
        }

        /** @param duration 全コマを1回表示する時間（ミリ秒） */
        public void setDuration(long duration) {
            // Integer division: 10 frames over 1000 ms gives 100 ms each, and 3 frames over 100 ms
            // gives 33 ms. With no frames, the whole duration is used.
            setInterval(frames.length == 0 ? duration : duration / frames.length);
        }

        /** @param repeatCount 1回目の後に繰り返す回数（-1 は無限） */
        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        public void start() {
            // Clearing pending posts first keeps a second start from running two frame chains at
            // once.
            handler.removeCallbacksAndMessages(null);
            frame = 0;
            played = 0;
            showNext();
        }

        public void stop() {
            handler.removeCallbacksAndMessages(null);
        }

        private void showNext() {
            if (frame == frames.length) {
                played++;
                // With repeatCount 2, played reaches 1, 2, then 3 as each pass ends, and only 3 >
                // 2 stops it, so the frames play three times. A negative count never stops.
                if (repeatCount >= 0 && played > repeatCount) {
                    if (listener != null) {
                        listener.onEnd();
                    }
                    return;
                }
                frame = 0;
            }
            imageView.setImageResource(frames[frame++]);
            if (listener != null) {
                listener.onFrame(frame);
            }
            handler.postDelayed(this::showNext, interval);
        }
    }
}
