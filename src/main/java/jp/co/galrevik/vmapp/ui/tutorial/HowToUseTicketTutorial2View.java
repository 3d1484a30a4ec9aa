package jp.co.galrevik.vmapp.ui.tutorial;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.HighlightView;

import unnamed.HighlightTarget;
import unnamed.ShowAnimation;

/**
 * Overlay that dims the screen except for one tap area and bounces a finger hint over it. It stays
 * GONE until show() is called.
 */
public class HowToUseTicketTutorial2View extends RelativeLayout {
    /**
     * View for highlight screen area
     */
    public final HighlightView highlight;

    /**
     * Animated finger image view
     */
    public final View fingerImage;

    /**
     * Tutorial callback listener
     */
    public TutorialCallback listener;

    /**
     * Tap area view in screen
     */
    public View tutorialArea;

    public HowToUseTicketTutorial2View(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_tutorial_how_to_use_ticket_2, this);

        // Init highlight
        highlight = findViewById(R.id.highlight);

        // Init animated finger image view
        fingerImage = findViewById(R.id.image_finger);

        // ボタン消去
        findViewById(R.id.touch_scale_pay).setVisibility(INVISIBLE);
        findViewById(R.id.icon_cash).setVisibility(INVISIBLE);
        findViewById(R.id.ivPaymentWarning).setVisibility(INVISIBLE);
        findViewById(R.id.btn_pay).setVisibility(INVISIBLE);
        findViewById(R.id.touch_scale_ticket_small).setVisibility(INVISIBLE);
        findViewById(R.id.btn_ticket_small).setVisibility(INVISIBLE);
        findViewById(R.id.tvTipsNumAlert).setVisibility(INVISIBLE);
        findViewById(R.id.tvTipsNum).setVisibility(INVISIBLE);
        findViewById(R.id.icon_ticket).setVisibility(INVISIBLE);


        TextView closeButton = findViewById(R.id.btn_close);
        closeButton.setText(R.string.strFinish);

        // Set default visibility to GONE
        setVisibility(GONE);

        // Set listener for close button
        findViewById(R.id.touch_scale_close).setOnClickListener(this::onCloseClick);
    }

    /**
     * Update highlight with current size and tutorial area
     */
    public final void updateHighlight() {
        // Clear highlight attributes
        highlight.reset();

        // Set target area for highlighting
        HighlightTarget target = new HighlightTarget(tutorialArea);
        highlight.setHighlightMargin(-20);
        highlight.setTarget(target);

        // Set alpha for background
        highlight.setBackgroundAlpha(0.25F);
    }

    /**
     * Set the tutorial callback listener
     */
    public void setOnClickListener(TutorialCallback listener) {
        this.listener = listener;
    }

    /**
     * Set a visible area in screen for touching when tutorial showing
     * @param tutorialArea [View] to be highlighted
     */
    public void setTutorialArea(View tutorialArea) {
        // Replaces any click listener already on the area, so tapping it only calls
        // listener.onNext(). Call this before show(), since updateHighlight reads tutorialArea.
        this.tutorialArea = tutorialArea;
        this.tutorialArea.setOnClickListener(this::onTutorialAreaClick);
    }

    public final void onCloseClick(View view) {
        // Taps made before a callback is set are ignored.
        if (listener == null) {
            return;
        }
        listener.onFinish();
    }

    /**
     * Callback for when tutorial area is touched
     * @param view [View]
     */
    public final void onTutorialAreaClick(View view) {
        if (listener == null) {
            return;
        }
        listener.onNext();
    }

    /**
     * Show onboarding tutorial
     */
    public void show() {
        // The entrance animation runs only when the view is still GONE. Later calls just refresh
        // the highlight and start the finger animation.
        if (getVisibility() == GONE) {
            // Show tutorial view with an animation
            setVisibility(View.VISIBLE);
            ShowAnimation.create(this, 500).start();
        }

        // Update highlight view
        updateHighlight();

        // Up and down animation for finger image
        ObjectAnimator animator = ObjectAnimator.ofFloat(fingerImage, "translationY", new float[]{0, -20f});
        // CycleInterpolator(-1) gives f = sin(-2πt). Scaled by the 0 to -20 range, this is
        // translationY = 20·sin(2πt). Each 1000 ms the finger moves to +20 px at 250 ms, back
        // through 0, to -20 px at 750 ms, and returns to 0.
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new CycleInterpolator(-1));
        animator.start();
    }

    /**
     * Update highlight area when view size changes
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilt on every layout pass so the highlight follows the tap area's current size and
        // position. It runs before super places the children.
        updateHighlight();
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Callback for tutorial actions
     */
    public interface TutorialCallback {
        void onNext();
        void onFinish();
    }
}
