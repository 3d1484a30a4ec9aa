/*
 * Dims the whole view and cuts a clear circular window through the dimming, which the user can
 * drag. onSizeChanged sets the largest centred circle. onTouchEvent moves the centre while keeping
 * the circle inside the view, and onDraw repaints the dim layer with the hole. getCroppedArea
 * reports the circle's bounding square for cropping.
 */
package jp.co.galrevik.vmapp.ui.mypage.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.RangesKt;

/**
 * 正円に切り抜くカスタムView
 */
public final class CircularOverlayView extends View {
    public float centerX;
    public float centerY;
    public final Path clipPath = new Path();
    /**
     * Used only to erase the circle; it never paints a visible colour.
     */
    public final Paint overlayPaint = new Paint();
    public float radius;

    public CircularOverlayView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);
        // With CLEAR, drawing the circle wipes those pixels to fully transparent instead of
        // painting over them.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @NotNull
    public final RectF getCroppedArea() {
        // Square bounding box of the circle. With a centre of (540, 750) and a radius of 540, it
        // gives left 0, top 210, right 1080, bottom 1290.
        return new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
    }

    public void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into a separate layer means the CLEAR circle erases only the dim fill, not
        // content drawn beneath this view.
        int sc = canvas.saveLayer(0.0F, 0.0F, this.getWidth(), this.getHeight(), (Paint)null);
        canvas.drawColor(Color.parseColor("#88000000"));
        this.clipPath.reset();
        this.clipPath.addCircle(this.centerX, this.centerY, this.radius, Path.Direction.CW);
        // This punches the hole through the translucent dark fill drawn just above it.
        canvas.drawPath(this.clipPath, this.overlayPaint);
        // Merges the layer, now holding the hole, back onto the canvas.
        canvas.restoreToCount(sc);
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the shorter side. A 1080×1500 view gives a radius of 540 and a centre
        // of (540, 750).
        this.radius = (float)(w > h ? h : w) / 2.0F;
        this.centerX = (float)w / 2.0F;
        this.centerY = (float)h / 2.0F;
    }

    public boolean onTouchEvent(@NotNull MotionEvent event){
        // Only drags move the circle; down and up events do nothing.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The clamp keeps the whole circle inside the view. When the radius is half the width,
            // as in the 1080-wide case, the range collapses to 540, so only vertical drags move
            // the circle.
            this.centerX = RangesKt.coerceIn(event.getX(), this.radius, (float)this.getWidth() - this.radius);
            this.centerY = RangesKt.coerceIn(event.getY(), this.radius, (float)this.getHeight() - this.radius);
            this.invalidate();
        }

        // Returning true for every action keeps the following move events coming to this view.
        return true;
    }
}
