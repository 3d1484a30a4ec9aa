/*
 * Delivers the outcome of an image load to an ImageView. On success it applies the bitmap through
 * ImageSetter, on failure it shows the configured error image, and in both cases it then notifies
 * the optional ImageCallback. The view is read from targetRef on each call, so a null reference
 * ends either path silently. abort clears the callback, so later results reach no listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewLoadAction extends LoadAction<ImageView> {

    ImageCallback callback;

    public ImageViewLoadAction(PicassoRequest owner, ImageView imageView, ImageTransform transform, int memoryPolicy,
                    int networkPolicy, int errorResId, Drawable errorDrawable, String key, Object tag,
                    ImageCallback callback, boolean noFade) {
        super(owner, imageView, transform, memoryPolicy, networkPolicy, errorResId, errorDrawable, key, tag,
                noFade);
        this.callback = callback;
    }

    @Override
    public void complete(Bitmap result, PicassoRequest.Source from) {
        if (result == null) {
            throw new AssertionError(
                    String.format("Attempted to complete action with no result!\n%s", this));
        }

        // A null view returns before the callback runs, so onSuccess is not called in that case.
        ImageView target = this.targetRef.get();
        if (target == null) {
            return;
        }

        Context context = this.owner.context;
        boolean indicatorsEnabled = this.owner.indicatorsEnabled;
        ImageSetter.applyBitmap(target, context, result, from, this.memoryPolicy, indicatorsEnabled);
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void error(Exception e) {
        ImageView target = this.targetRef.get();
        if (target == null) {
            return;
        }
        // The current drawable is stopped first if it animates, so a running placeholder animation
        // does not go on behind the error image.
        Drawable placeholder = target.getDrawable();
        if (placeholder instanceof Animatable) {
            ((Animatable) placeholder).stop();
        }

        // errorResId takes precedence over errorDrawable; with neither set, the stopped
        // placeholder stays shown.
        if (this.errorResId != 0) {
            target.setImageResource(this.errorResId);
        } else if (this.errorDrawable != null) {
            target.setImageDrawable(this.errorDrawable);
        }
        if (this.callback != null) {
            this.callback.onError(e);
        }
    }

    @Override
    public void abort() {
        super.abort();
        this.callback = null;
    }
}
