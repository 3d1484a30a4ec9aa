package unnamed;

import android.app.Activity;

import jp.co.galrevik.vmapp.ui.walk.view.WalkProgressView;

/**
 * 週間歩数チャレンジの歩数表示（リング）の状態とアニメーション時間。リングのアニメーション終了を
 * 登録されたリスナーへ伝える。
 */
public class StepAnimationController {

    /**
     * Duration in ms of every count-up, ring and fade animation of the weekly challenge.
     */
    public static final long ANIMATION_DURATION = 1000L;

    /**
     * 表示する歩数の期間（週間／本日）。
     */
    public enum WalkMode { WEEKLY, DAILY }

    private WalkProgressView progressView;
    private WalkProgressView.AnimationEndListener animationEndListener;

    /**
     * The ring reports the end of its animation here, and it is passed on to the listener set
     * through setOnAnimationEndListener (none when null).
     */
    public void attach(Activity activity, WalkProgressView progressView) {
        this.progressView = progressView;
        progressView.setOnAnimationListener(() -> {
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd();
            }
        });
    }

    public void setOnAnimationEndListener(WalkProgressView.AnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    public void setSteps(long todaySteps, long weeklySteps, long targetSteps, boolean animate) {
        progressView.updateSteps(todaySteps, weeklySteps, targetSteps, animate);
    }

    /**
     * Daily figures count up only when the ring plays its highlight animation in daily mode.
     */
    public boolean shouldAnimateDaily() {
        return progressView.getPlayHighlightAnimation();
    }
}
