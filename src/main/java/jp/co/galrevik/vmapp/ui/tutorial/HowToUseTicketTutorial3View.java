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
import unnamed.DpUtil;
import unnamed.ShowAnimation;

/**
 * Step 3 overlay. It dims everything but tapArea, and a finger hint is placed by positionFinger.
 * It stays GONE until show().
 */
public class HowToUseTicketTutorial3View extends RelativeLayout {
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
    public View tapArea;

    /**
     * Running finger animation, if any
     */
    private ObjectAnimator fingerAnimator;

    public HowToUseTicketTutorial3View(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context)
                .inflate(R.layout.layout_tutorial_how_to_use_ticket_3, this);

        // Init highlight
        highlight = findViewById(R.id.highlight);
        fingerImage = findViewById(R.id.image_finger);
        // Set default visibility to GONE
        setVisibility(GONE);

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
        HighlightTarget target = new HighlightTarget(tapArea);
        // Step 3 uses a highlight margin of -10, while step 2 uses -20.
        highlight.setHighlightMargin(-10);
        highlight.setTarget(target);

        // Set alpha for background
        highlight.setBackgroundAlpha(0.25F);
    }

    /**
     * Set the tutorial callback listener
     */
    public void setOnClickListener(TutorialCallback listener) {
        // Only stores the callback. It does not make this view clickable.
        this.listener = listener;
    }

    /**
     * Set a visible area in screen for touching when tutorial showing
     * @param tapArea [View] to be highlighted
     */
    public void setTapArea(View tapArea) {
        // Replaces any click listener on the area, so a tap only calls listener.onNext(). Call
        // this before show(), since updateHighlight reads tapArea.
        this.tapArea = tapArea;
        this.tapArea.setOnClickListener(this::onTutorialAreaClick);
    }

    public final void onCloseClick(View view) {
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
     * Configure finger position at the bottom of target view
     * @param topMargin top margin from parent view
     * @param leftMargin left margin from parent view
     */
    public void positionFinger(int topMargin, int leftMargin) {
        // The cast requires the finger's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException. If dpToPx scales by a density of 3, then topMargin 300 becomes 300 −
        // 120 = 180 px and leftMargin 1000 becomes 1000 − 30 = 970 px.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)fingerImage.getLayoutParams();
        params.topMargin = topMargin - (int) DpUtil.dpToPx(40.0F);
        params.leftMargin = leftMargin - (int) DpUtil.dpToPx(10.0F);
        // Reassigning the params requests a new layout so the margins take effect.
        fingerImage.setLayoutParams(params);
    }

    /**
     * Show onboarding tutorial
     */
    public void show() {
        // The entrance animation runs only on the first show, while the view is GONE.
        if (getVisibility() == GONE) {
            // Show tutorial view with an animation
            setVisibility(View.VISIBLE);
            ShowAnimation.create(this, 500).start();
        }

        // Update highlight view
        updateHighlight();

        // Up and down animation for finger image
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(fingerImage, "translationY", new float[]{0, -20f});
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // As in step 2, the finger swings between +20 px and -20 px around its rest position once
        // per second, without stopping.
        animator.setInterpolator(new CycleInterpolator(-1));
        animator.start();
        fingerAnimator = animator;
    }

    /**
     * Update highlight area when view size changes
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Re-targets the highlight on every layout pass, before super positions the children.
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
