package unnamed;

import android.graphics.drawable.AnimationDrawable;

/**
 * 歩く人のコマ送りアニメーション。元の AnimationDrawable のコマをそのまま使い、ワンショットの
 * アニメーションが最後のコマに達したら終了リスナーを呼ぶ。
 */
public class WalkManDrawable extends AnimationDrawable {

    private Runnable onFinishListener;

    public WalkManDrawable(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
        }
        setOneShot(source.isOneShot());
    }

    public void setOnFinishListener(Runnable listener) {
        this.onFinishListener = listener;
    }

    /**
     * A one-shot animation stops on its last frame; the listener runs when that frame is shown.
     */
    @Override
    public void run() {
        super.run();
        if (isOneShot() && onFinishListener != null && getCurrent() == getFrame(getNumberOfFrames() - 1)) {
            Runnable listener = onFinishListener;
            onFinishListener = null;
            listener.run();
        }
    }
}
