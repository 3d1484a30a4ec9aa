/*
 * Turns a source bitmap into an elliptical copy. applyRoundedCorners draws a filled rounded
 * rectangle as a mask, then draws the whole source over it with SRC_IN, so only pixels inside the
 * shape stay. It stores the new bitmap for getResult, which returns null until process has run.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundedBitmapCropper {
    public final Bitmap source;
    public final Rect cropRect;
    public Bitmap result;

    public RoundedBitmapCropper(
            final Bitmap bitmap,
            final Rect cropRect
    ) {
        this.source = bitmap;
        this.cropRect = cropRect;
    }

    public void process() {
        this.applyRoundedCorners();
    }

    public final void applyRoundedCorners() {
        final int sWidth = this.source.getWidth();
        final int sHeight = this.source.getHeight();
        // The output size comes from cropRect's right and bottom, not its width and height, so
        // Rect(10, 10, 100, 80) gives a 100 by 80 output. Zero or negative values make
        // createBitmap throw.
        final int dWidth = this.cropRect.right;
        final int dHeight = this.cropRect.bottom;

        Bitmap tmpBitmap = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBitmap);
        Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Radii of half the size on each axis turn the rectangle into an ellipse; a 101 by 80
        // output gives radii 50 and 40 by integer division.
        tmpCanvas.drawRoundRect(new RectF(0.0F, 0.0F, (float)dWidth, (float)dHeight),
                (float)(dWidth / 2),
                (float)(dHeight / 2),
                tmpPaint);

        Bitmap resultBitmap = Bitmap.createBitmap(dWidth, dHeight, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        tmpPaint = new Paint();
        resultCanvas.drawBitmap(tmpBitmap, 0.0F, 0.0F, tmpPaint);

        tmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The full source is stretched to the output size, so its aspect ratio is not kept.
        resultCanvas.drawBitmap(this.source,
                new Rect(0, 0, sWidth, sHeight),
                new Rect(0, 0, dWidth, dHeight),
                tmpPaint);
       setResult(resultBitmap);
    }

    public Bitmap getResult(){
        return this.result;
    }

    public final void setResult(final Bitmap bitmap){
        this.result = bitmap;
    }

}
