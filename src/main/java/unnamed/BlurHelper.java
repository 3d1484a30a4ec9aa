/*
 * Blurs a bitmap with the RenderScript blur intrinsic and returns the result as a new bitmap.
 * blurInto first draws a drawable into a bitmap at the drawable's intrinsic size, blurs that, and
 * puts the result into an ImageView. The caller supplies the RenderScript context, which is kept
 * and used for every call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

/**
 * Blurs ticket images for the background behind the ticket animation.
 */
public class BlurHelper {

    /**
     * The blur intrinsic accepts radii up to 25, so this is the strongest blur setRadius allows.
     */
    private static final float RADIUS = 25f;

    private final RenderScript renderScript;

    public BlurHelper(RenderScript renderScript) {
        this.renderScript = renderScript;
    }

    /**
     * A blurred copy of the bitmap; the bitmap itself is left as it is.
     */
    public Bitmap blur(Bitmap bitmap) {
        // A mutable ARGB_8888 copy matches the four-byte U8_4 element of the script and can take
        // the result written back into it.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Allocation in = Allocation.createFromBitmap(renderScript, output);
        Allocation out = Allocation.createTyped(renderScript, in.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(RADIUS);
        script.setInput(in);
        script.forEach(out);
        out.copyTo(output);
        // The two allocations and the script hold native memory and are freed after each call; the
        // RenderScript context itself is left to whoever created it.
        in.destroy();
        out.destroy();
        script.destroy();
        return output;
    }

    /**
     * Shows the drawable blurred in the view.
     */
    public void blurInto(ImageView view, Drawable drawable) {
        // A drawable with no intrinsic size reports -1, and createBitmap rejects a width or height
        // below 1, so such a drawable is drawn into a 1 by 1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable that was passed in, not of a copy.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        view.setImageBitmap(blur(bitmap));
    }
}
