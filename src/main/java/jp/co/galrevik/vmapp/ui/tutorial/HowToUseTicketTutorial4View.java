/*
 * Draws the step-four overlay: a dimmed HighlightView cut out around a target view, explanation
 * balloons, and a finger image that bobs over the target. setTapArea must be called before show,
 * because show dereferences tapArea to place the finger. show fades the overlay in the first time,
 * refreshes the highlight and restarts the finger animation. hide stops the animation and hides
 * each overlay part. Clicks on the target and on the close button go to the single Listener, if
 * one is set.
 */
package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.HighlightView;

import unnamed.FadeUtil;
import unnamed.HighlightTarget;

public class HowToUseTicketTutorial4View extends RelativeLayout {

    /**
     * Callbacks for the two clickable parts: the close button and the highlighted tap area.
     */
    public interface Listener {
        void onClose();

        void onTapArea();
    }

    public final HighlightView highlightView;
    public final View descriptionBalloon;
    public final View fingerImage;
    /**
     * Scratch array reused by getOffsetY so reading the window position does not allocate.
     */
    public final int[] windowLocation = new int[2];

    public TextView balloonText1;
    public TextView balloonText2;
    public Listener listener;
    public View tapArea;
    /**
     * Finger bobbing animator; null before the first show and after hide.
     */
    private ObjectAnimator fingerAnimator;

    public HowToUseTicketTutorial4View(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_tutorial_how_to_use_ticket_4, this);

        highlightView = findViewById(R.id.highlight);
        descriptionBalloon = findViewById(R.id.description_balloon_1);
        fingerImage = findViewById(R.id.image_finger);
        balloonText1 = findViewById(R.id.text_balloon_1);
        balloonText2 = findViewById(R.id.text_balloon_2);

        // 不要ボタンを非表示にする
        setVisibility(View.GONE);
        // These controls are part of the shared layout but have no role in this step. INVISIBLE
        // keeps their space, so the surrounding layout does not shift.
        findViewById(R.id.touch_scale_pay).setVisibility(View.INVISIBLE);
        findViewById(R.id.icon_cash).setVisibility(View.INVISIBLE);
        findViewById(R.id.ivPaymentWarning).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_pay).setVisibility(View.INVISIBLE);
        findViewById(R.id.touch_scale_ticket_small).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_ticket_small).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvTipsNumAlert).setVisibility(View.INVISIBLE);
        findViewById(R.id.tvTipsNum).setVisibility(View.INVISIBLE);
        findViewById(R.id.icon_ticket).setVisibility(View.INVISIBLE);

        // 閉じるボタンの表記を終了に変更
        TextView closeButton = findViewById(R.id.btn_close);
        closeButton.setText(R.string.strFinish);

        // クリックイベントの設定
        ImageView closeTouchScaleButton = findViewById(R.id.touch_scale_close);
        closeTouchScaleButton.setOnClickListener(this::onCloseClicked);
    }


    /**
     * Y of this view's top-left corner in window coordinates, read into windowLocation.
     */
    private int getOffsetY() {
        getLocationInWindow(windowLocation);
        return windowLocation[1];
    }

    /**
     * Rebuilds the cut-out around the current tapArea with margin -20 and background alpha 0.25.
     * It is called from show and on every layout pass, so the highlight follows the target when it
     * moves or resizes.
     */
    public final void updateHighlight() {
        highlightView.reset();
        HighlightTarget target = new HighlightTarget(tapArea);
        highlightView.setHighlightMargin(- 20);
        highlightView.setTarget(target);
        highlightView.setBackgroundAlpha(0.25f);

    }

    public void hide() {
        // The animator is cancelled and dropped so onAttachedToWindow has nothing to restart. The
        // root view itself stays VISIBLE, so a later show skips the fade-in.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator = null;
        }
        highlightView.reset();
        highlightView.setVisibility(View.GONE);
        descriptionBalloon.setVisibility(View.GONE);
        fingerImage.setVisibility(View.GONE);
        balloonText1.setVisibility(View.GONE);
        balloonText2.setVisibility(View.GONE);
    }

    public final void onCloseClicked(View view) {
        // Clicks are dropped while no listener is set.
        if (null == listener) {
            return;
        }
        listener.onClose();
    }

    public final void onTapAreaClicked(View view) {
        if (null == listener) {
            return;
        }
        listener.onTapArea();
    }

    public void show() {
        // Fades in only when coming from GONE; later calls just refresh the highlight and the
        // finger.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            ObjectAnimator animator = FadeUtil.fadeIn(this, 500);
            animator.start();
        }

        // ハイライト更新
        updateHighlight();

        // 指アニメーション
        final int[] location = new int[2];
        tapArea.getLocationInWindow(location);
        // x is the target's right edge minus 40 px in window coordinates, and top is its bottom
        // edge minus 80. For a target at window (100, 600) sized 300x200, x is 360 and top is 720.
        fingerImage.setX(location[0] + tapArea.getWidth() - 40);
        float top = location[1] + tapArea.getHeight() - 80;

        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        fingerAnimator = ObjectAnimator.ofFloat(fingerImage, "translationY",
                top, top - 20);
        fingerAnimator.setDuration(1000);
        // Repeats until hide(). Each call to show() replaces the previous animator on translationY.
        fingerAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // With cycles of -1 the interpolator yields -sin(2πt), so the value is top - 20·(-sin).
        // With top 720 the finger moves 720 → 740 → 700 → 720 in each one-second cycle.
        fingerAnimator.setInterpolator(new CycleInterpolator(-1f));
        fingerAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animator cancelled by onDetachedFromWindow. The isStarted check keeps a
        // running one from being restarted.
        if (fingerAnimator != null && !fingerAnimator.isStarted()) {
            fingerAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animation while detached but keeps the instance for reattachment.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs on every layout pass before the children are positioned.
        updateHighlight();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * An overload taking Listener, not View.OnClickListener. It only stores the reference, and the
     * view's own click handling is unchanged.
     */
    public void setOnClickListener(Listener listener) {
        this.listener = listener;
    }

    public void setTapArea(View tapArea) {
        this.tapArea = tapArea;
        // Replaces any click listener the target had. For the first product tile this overrides
        // the activity's onSampleClick handler.
        tapArea.setOnClickListener(this::onTapAreaClicked);
    }
}
