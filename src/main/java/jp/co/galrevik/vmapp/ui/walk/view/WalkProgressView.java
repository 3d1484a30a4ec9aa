/*
 * Draws a step ring as three arcs over a 306-degree span starting at -63 degrees: a full
 * background arc, a dim arc for the week's progress, and a shaded highlight arc that covers either
 * the whole week or only today's share, depending on mode. The step setters and updateSteps
 * recompute the angles from today's, weekly and target steps. animateAngle grows the highlight
 * with a ValueAnimator, and a Handler-posted runnable notifies the AnimationEndListener after the
 * same duration. setModeWithAnimation fades the highlight out, toggles the mode on the Handler and
 * fades it back in, while stopHighlight cancels that cycle and restores full opacity.
 */
package jp.co.galrevik.vmapp.ui.walk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import unnamed.StepAnimationController;

public class WalkProgressView extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so -63 plus 306 ends at 243 and leaves a
     * 54-degree gap centred at the top (270).
     */
    public final float startAngle = -63.0F;
    public final float sweepAngle = 306.0F;
    public RectF arcBounds;
    public Context context;
    public final Handler handler;
    // stroke width
    public int strokeWidth;
    // background arc color
    public int backgroundArcColor;
    // highlight color
    public int highlightColor;
    public int baseHighlightRgb;
    // day階調色
    public int dimColor;
    public AnimationEndListener animationEndListener;
    public StepAnimationController.WalkMode mode;
    public ValueAnimator progressAnimator;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public boolean playHighlightAnimation;
    public long targetSteps = 0;
    public long weeklySteps = 0;
    public long todaySteps = 0;
    /**
     * weeklyProgressAngle is a sweep measured from startAngle, while dailyStartAngle and
     * dailyProgressAngle are absolute angles; drawHighlightArc turns the daily pair into a sweep
     * by subtraction.
     */
    public float weeklyProgressAngle = 0.0F;
    public float dailyStartAngle = startAngle;
    public float dailyProgressAngle = startAngle + 0.0F;

    /**
     * animateAngle posts this to run one ANIMATION_DURATION after the animator starts, rather than
     * using an animator listener; cancelAnimations removes it.
     */
    public final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            if (animationEndListener != null) {
                animationEndListener.onAnimationEnd();
            }
        }
    };

    public WalkProgressView(Context context) {
        this(context, null);
    }

    public WalkProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public WalkProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mode = StepAnimationController.WalkMode.WEEKLY;
        playHighlightAnimation = false;
        this.context = context;
        // The Handler binds to the constructing thread's Looper, so the posted runnables run on
        // that thread.
        this.handler = new Handler();
        this.strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.walk_circle_stroke_width);
        // Clears the will-not-draw flag so the framework calls onDraw for this plain View.
        setWillNotDraw(false);
    }

    /**
     * Example with target 10000, weekly 6000 and today 2000: weeklyProgressAngle = 183.6.
     * dailyStartAngle = -63 + 122.4 = 59.4, the angle of the 4000 steps before today, capped at
     * the target. dailyProgressAngle = -63 + 183.6 = 120.6, so the daily arc sweeps 61.2 degrees.
     * Once weekly steps exceed the target, both ends are capped at the ring's end.
     */
    public final void updateAngles() {
        // 週階調を表示する角度を更新する。
        this.weeklyProgressAngle = Math.min(toAngle(weeklySteps), sweepAngle);

        // 本日ステップを表示する角度を更新する。
        this.dailyStartAngle = startAngle + toAngle(Math.min(this.weeklySteps - this.todaySteps, this.targetSteps));
        this.dailyProgressAngle = startAngle + Math.min(this.weeklyProgressAngle, sweepAngle);
    }

    /**
     * Float division, 306 / target * steps; e.g. 5000 of 10000 steps gives 153 degrees. With
     * targetSteps 0 the result is Infinity, or NaN when steps is also 0.
     */
    public final float toAngle(long steps) {
        return sweepAngle / this.targetSteps * steps;
    }

    /**
     * alpha << 16 << 8 equals alpha << 24 and lands in the ARGB alpha byte. OR-ing works because
     * callers pass baseHighlightRgb, whose alpha byte is zero; e.g. alpha 128 with 0x3366CC gives
     * 0x803366CC.
     */
    public final int withAlpha(int alpha, int color) {
        return (alpha << 16 << 8) | color;
    }

    public StepAnimationController.WalkMode getMode() {
        return mode;
    }

    public boolean getPlayHighlightAnimation() {
        return playHighlightAnimation;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Stops only the progress animation and its pending end notification; the highlight fade cycle
     * is stopped by stopHighlight.
     */
    public void cancelAnimations() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            handler.removeCallbacks(endRunnable);
        }
    }

    // draw an arc
    public final void drawArc(Canvas canvas, int arcColor, float startAngle, float sweepAngle, boolean withShade) {
        // A new Paint is made for each arc. The background and dim arcs are flat, and only the
        // highlight arc passes withShade to get a 5-pixel light gray shadow offset by (5, 5).
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(arcColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        if (withShade) {
            paint.setShadowLayer(5, 5, 5, context.getColor(R.color.lightGray));
        }

        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    public final void drawBackgroundArc(Canvas canvas) {
        drawArc(canvas, backgroundArcColor, startAngle, sweepAngle, false);
    }

    // Highlight arc
    public final void drawHighlightArc(Canvas canvas) {
        float startAngle = this.startAngle;
        float sweepAngle = this.weeklyProgressAngle;

        // WEEKLY draws from startAngle over weeklyProgressAngle; DAILY draws from dailyStartAngle
        // to dailyProgressAngle, the sweep being their difference.
        switch (mode) {
            case DAILY:
                startAngle = dailyStartAngle;
                sweepAngle = dailyProgressAngle - startAngle;
                break;
            case WEEKLY:
            default:
                // 何もしない。
                break;
        }

        drawArc(canvas, highlightColor, startAngle, sweepAngle, true);
    }

    public final void drawDimArc(Canvas canvas) {
        drawArc(canvas, dimColor, startAngle, weeklyProgressAngle, false);
    }

    public void setColors(int arcColor, int highlightColor, int dayColor) {
        this.backgroundArcColor = arcColor;
        this.highlightColor = highlightColor;
        // The RGB part is kept without alpha so the fades can rebuild highlightColor at any alpha;
        // setHighlightColor does not update it, so only setColors changes the hue that fades.
        this.baseHighlightRgb = highlightColor & 0xFFFFFF;
        this.dimColor = dayColor;
        invalidate();
    }

    public final void updateArcBounds() {
        // The ring fits a square of the larger side minus 10 pixels, inset by half the stroke so
        // the stroke stays inside; e.g. 300 px wide with a 20 px stroke gives bounds (10, 10, 280,
        // 280).
        int dimenM = Math.max(getWidth(), getHeight()) - 10;
        float margin = (float) (strokeWidth / 2.0);
        arcBounds = new RectF(margin, margin, dimenM - margin, dimenM - margin);
    }

    public final void cycleModeAndFade() {
        // Runs from cycleRunnable when a fade-out ends; the mode flips first, so the fade-in
        // reveals the other mode's arc.
        toggleMode();
        // When hidden, the fade-in is skipped: stopHighlight ends the fade-out and restores the
        // highlight at full opacity, so it shows when the view is shown again.
        if (!isShown()) {
            stopHighlight();
            return;
        }

        startFadeIn();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds are recomputed on every frame from the current size; the draw order puts the dim
        // arc over the background and the highlight on top.
        super.onDraw(canvas);

        // 弧の領域を更新
        updateArcBounds();
        // 背景弧描画
        drawBackgroundArc(canvas);
        // 調光弧(上覆い部分)
        drawDimArc(canvas);
        // 弧を描画
        drawHighlightArc(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the width: the size is first set to width by width, then
        // super.onMeasure measures last with a height spec built from that width and the width's
        // mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        setMeasuredDimension(width, width);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, mode));
    }

    public final void updateAngle(ValueAnimator valueAnimator) {
        // Writes the animated angle into the field the current mode draws from, then redraws; the
        // values are Floats because animateAngle uses ofFloat.
        if (mode == StepAnimationController.WalkMode.DAILY) {
            dailyProgressAngle = (Float) valueAnimator.getAnimatedValue();
        } else {
            weeklyProgressAngle = (Float) valueAnimator.getAnimatedValue();
        }

        invalidate();
    }

    /**
     * Both fade listeners rebuild highlightColor from the stored RGB and the animated alpha; e.g.
     * alpha 0 makes the highlight fully transparent.
     */
    public final void onFadeInUpdate(ValueAnimator valueAnimator) {
        int alpha = (Integer) valueAnimator.getAnimatedValue();
        setHighlightColor(withAlpha(alpha, baseHighlightRgb));
    }

    public final void onFadeOutUpdate(ValueAnimator valueAnimator) {
        int alpha = (Integer) valueAnimator.getAnimatedValue();
        setHighlightColor(withAlpha(alpha, baseHighlightRgb));
    }

    // highlight脈動停止
    public void stopHighlight() {
        // Removes the pending mode toggle, cancels and drops both fades, and sets alpha 0xff,
        // leaving the highlight fully opaque in whichever mode it had reached.
        handler.removeCallbacks(this.cycleRunnable);

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }

        setHighlightColor(withAlpha(0xff, baseHighlightRgb));
    }

    public void setBackgroundArcColor(int color) {
        backgroundArcColor = color;
        invalidate();
    }

    public void setDimColor(int color) {
        dimColor = color;
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setMode(StepAnimationController.WalkMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void setModeWithAnimation(StepAnimationController.WalkMode newMode) {
        // Nothing happens if newMode equals the current mode. Otherwise the switch goes through
        // the fade cycle, and the new mode comes from toggleMode rather than from newMode.
        changeMode(this.mode, newMode);
    }

    public void setOnAnimationListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public void setPlayHighlightAnimation(boolean playHighlightAnimation) {
        this.playHighlightAnimation = playHighlightAnimation;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTargetSteps(long targetSteps) {
        this.targetSteps = targetSteps;
        updateAngles();
        invalidate();
    }

    public void setTodaySteps(long todaySteps) {
        this.todaySteps = todaySteps;
        updateAngles();
        invalidate();
    }

    public void setWeeklySteps(long weeklySteps) {
        this.weeklySteps = weeklySteps;
        updateAngles();
        invalidate();
    }

    /**
     * All three counts are stored before a single updateAngles call, so the angles never mix old
     * and new values; with animate set, startHighlightAnimation replays the growth from its start
     * instead of only redrawing.
     */
    public void updateSteps(long todaySteps, long weeklySteps, long targetSteps, boolean animate) {
        this.todaySteps = todaySteps;
        this.weeklySteps = weeklySteps;
        this.targetSteps = targetSteps;
        updateAngles();

        if (animate) {
            startHighlightAnimation();
        } else {
            invalidate();
        }
    }

    public void startHighlightAnimation() {
        // In DAILY mode the arc grows from dailyStartAngle to today's end only when
        // playHighlightAnimation is set, and is otherwise just redrawn; WEEKLY always animates
        // from 0 to the week's sweep.
        if (mode == StepAnimationController.WalkMode.DAILY) {
            if (playHighlightAnimation) {
                animateAngle(this.dailyStartAngle, this.dailyProgressAngle);
            } else {
                invalidate();
            }
        } else {
            animateAngle(0.0F, this.weeklyProgressAngle);
        }
    }

    public final void animateAngle(float from, float to) {
        // Each call builds a new animator in progressAnimator, the one cancelAnimations stops.
        progressAnimator = ValueAnimator.ofFloat(from, to);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.setDuration(StepAnimationController.ANIMATION_DURATION);
        progressAnimator.addUpdateListener(animation -> updateAngle(animation));
        progressAnimator.start();
        handler.postDelayed(endRunnable, StepAnimationController.ANIMATION_DURATION);
    }

    public final void startFadeIn() {
        fadeInAnimator = ValueAnimator.ofInt(0, 255);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(StepAnimationController.ANIMATION_DURATION);
        fadeInAnimator.addUpdateListener(animation -> onFadeInUpdate(animation));
        fadeInAnimator.start();
    }

    public final void startFadeOut() {
        fadeOutAnimator = ValueAnimator.ofInt(0xff, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(StepAnimationController.ANIMATION_DURATION);
        fadeOutAnimator.addUpdateListener(animation -> onFadeOutUpdate(animation));
        // cycleRunnable is posted for one ANIMATION_DURATION later, the length of the fade-out, so
        // the mode toggles as the alpha reaches 0 and then fades back in.
        handler.postDelayed(cycleRunnable, StepAnimationController.ANIMATION_DURATION);
        fadeOutAnimator.start();
    }

    public final void changeMode(StepAnimationController.WalkMode currentMode, StepAnimationController.WalkMode newMode) {
        if (currentMode == newMode) {
            return;
        }

        startFadeOut();
    }

    public final Runnable cycleRunnable = () -> cycleModeAndFade();

    public final void toggleMode() {
        // WEEKLY becomes DAILY, and DAILY or any other mode becomes WEEKLY; setMode redraws.
        switch (mode) {
            case WEEKLY:
                setMode(StepAnimationController.WalkMode.DAILY);
                break;
            case DAILY:
            default:
                setMode(StepAnimationController.WalkMode.WEEKLY);
                break;
        }
    }

    /**
     * Notified through endRunnable after each animateAngle run, if a listener is set.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
