/*
 * Frame-by-frame image animation. start returns a builder holding the view and the frame drawable
 * ids. play resets the counter and posts next on the main looper. next shows frames in a cycle
 * every FRAME_MILLIS until frames.length * loopCount frames have been shown, then runs onFinish if
 * one is set.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 画像を 1 枚ずつ差し替えて見せるコマ送りの演出。決めた回数だけ繰り返したら onFinish を呼ぶ。
 */
public final class EffectsFactory {

    /** 1 コマの表示時間（ミリ秒） */
    public static final long FRAME_MILLIS = 50L;

    private EffectsFactory() {
    }

    public static EffectsFactory create() {
        return new EffectsFactory();
    }

    /** view に frames（drawable の ID）を順に出す演出を作る。play() で始まる。 */
    public EffectsBuilder start(ImageView view, int[] frames) {
        return new EffectsBuilder(view, frames);
    }

    public static final class EffectsBuilder {
        private final ImageView view;
        private final int[] frames;
        /**
         * Bound to the main looper, so image updates run on the UI thread even when play is called
         * from another thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int loopCount = 1;
        private Runnable onFinish;
        /**
         * Frames shown since play; the frame index is shown % frames.length.
         */
        private int shown;

        EffectsBuilder(ImageView view, int[] frames) {
            this.view = view;
            this.frames = frames;
        }

        public EffectsBuilder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public EffectsBuilder setOnFinish(Runnable onFinish) {
            this.onFinish = onFinish;
            return this;
        }

        public void play() {
            // Resetting here lets a finished animation be played again from the first frame.
            shown = 0;
            handler.post(this::next);
        }

        private void next() {
            // An empty frame array or a loopCount of 0 or less finishes at once. With 3 frames and
            // loopCount 2, six frames are shown, and onFinish runs about 300 ms after the first
            // one.
            if (frames.length == 0 || shown >= frames.length * loopCount) {
                if (onFinish != null) {
                    onFinish.run();
                }
                return;
            }
            // The modulo wraps the index back to frame 0 at the start of each loop.
            view.setImageResource(frames[shown % frames.length]);
            shown++;
            handler.postDelayed(this::next, FRAME_MILLIS);
        }
    }
}
