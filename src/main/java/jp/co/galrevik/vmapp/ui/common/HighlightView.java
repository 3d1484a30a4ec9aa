/*
 * Draws a dimmed overlay over its whole area, with rounded holes cut where each target's bounds
 * lie so the targets show through. Targets are added with setTarget and cleared with reset. The
 * alpha and margin setters only change fields that onDraw reads, and the view redraws only when
 * setTarget or reset invalidates it.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import unnamed.HighlightTarget;
import unnamed.TargetBounds;

/**
 * View that will highlight the specified views.
 *
 */
public class HighlightView extends View {

    /** Background color. */
    public Paint paint;
    public Path path;
    /** List of views to highlight. */
    public List<HighlightTarget> targets;

    /** Margin between the highlight area and the views. */
    public int highlightMargin = 0;
    /** Color alpha. */
    public int backgroundAlpha = 128;

    /**
     * Reused buffer for getLocationInWindow; index 1 holds this view's y offset in the window.
     */
    public final int[] location = new int[2];

    public HighlightView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Target bounds are taken as window coordinates; subtracting this offset maps their y values
     * into this view's space, while x values are used unchanged.
     */
    private int getOffsetY() {
        getLocationInWindow(location);
        return location[1];
    }

    /**
     * Reset the view.
     */
    public void reset() {
        // init replaces the path, paint and target list, so all targets are dropped, but
        // backgroundAlpha and highlightMargin keep their values.
        init();
        invalidate();
    }

    /**
     * Initialize view.
     */
    public void init() {
        path = new Path();
        paint = new Paint();
        paint.setColor(Color.parseColor("#80000000"));
        targets = new ArrayList<>();
        setWillNotDraw(false);
    }

    /**
     * @see android.view.View#onDraw(Canvas)
     */
    @Override
    public void onDraw(final Canvas canvas) {
        // Overrides the alpha of the parsed color on every draw, so the default of 128 matches the
        // 0x80 in the color and setBackgroundAlpha takes effect on the next draw.
        paint.setAlpha(backgroundAlpha);
        path.reset();
        // The full rect is wound clockwise and each hole counter-clockwise; under the path's
        // winding fill rule the opposite windings cancel, which leaves the holes unfilled.
        path.addRect(0F, 0F, getMeasuredWidth(), getMeasuredHeight(), Path.Direction.CW);
        getLocationInWindow(location);
        for (final TargetBounds targetBounds : targets) {
            // A positive margin moves every edge inward. For example, bounds 0,100,200,150 with a
            // y offset of 50 and a margin of 4 give a hole from (4,54) to (196,96), with 10 px
            // corner radii.
            path.addRoundRect(new RectF(targetBounds.left() + highlightMargin,
                            targetBounds.top() - getOffsetY() + highlightMargin,
                            targetBounds.right() - highlightMargin,
                            targetBounds.bottom() - getOffsetY() - highlightMargin),
                    10, 10, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Set the value of background color.
     */
    public void setBackgroundAlpha(final float alpha) {
        if (alpha < 0) {
            backgroundAlpha = 0;
        } else if (alpha > 1) {
            backgroundAlpha = 255;
        } else {
            // Maps 0..1 linearly onto 0..255 with truncation, so 0.5 gives 127; values outside
            // that range are clamped to 0 or 255.
            backgroundAlpha = (int) (alpha * 255);
        }
    }

    /**
     * Set the value of margin for the highlight area.
     */
    public void setHighlightMargin(final int margin) {
        highlightMargin = margin;
    }

    /**
     * Add the specified view as a highlight area.
     */
    public void setTarget(final HighlightTarget target) {
        targets.add(target);
        invalidate();
    }
}
