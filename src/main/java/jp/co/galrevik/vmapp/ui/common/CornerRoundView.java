/*
 * Lays out children like a FrameLayout but clips their drawing to a rounded rectangle covering the
 * whole view. The radius comes from styled attribute index 0 in pixels or from setCornerRadius.
 * The clip path is rebuilt whenever the size or the radius changes, and dispatchDraw applies it
 * around the children's drawing.
 */
package jp.co.galrevik.vmapp.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.Styleable;

public class CornerRoundView extends FrameLayout {

    /**
     * Empty until the first onSizeChanged; it is rebuilt from clipBounds and cornerRadius by
     * updateClipPath.
     */
    public final Path clipPath = new Path();
    public final RectF clipBounds = new RectF();

    public int cornerRadius;

    public CornerRoundView(Context context) {
        this(context, null);
    }

    public CornerRoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerRoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CornerRoundView, defStyle, 0);
        cornerRadius = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public final void updateClipPath() {
        clipPath.reset();
        clipPath.addRoundRect(clipBounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    /**
     * 子Viewの描画を角丸のパスでクリップする
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Saving and restoring limits the clip to the children, so drawing done after
        // dispatchDraw, such as scrollbars or the foreground, is not rounded.
        int restoreToCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(restoreToCount);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipBounds.set(0, 0, w, h);
        updateClipPath();
    }

    public void setCornerRadius(int cornerRadius) {
        // An unchanged radius skips the rebuild and the redraw.
        if (this.cornerRadius != cornerRadius) {
            this.cornerRadius = cornerRadius;
            updateClipPath();
            invalidate();
        }
    }
}
