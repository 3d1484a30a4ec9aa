/*
 * Turns a decoded Drawable resource into a byte array by dispatching on the drawable's concrete
 * type. A BitmapDrawable's bitmap is wrapped in a pool-backed bitmap resource and passed to the
 * bitmap encoder. A GifDrawable resource is passed, retyped, to the GIF encoder. Any other
 * drawable yields null. The pool and both encoders come from the constructor and are never
 * reassigned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.Options;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    public final BitmapPool bitmapPool;
    public final ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder;
    public final ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool, @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapBytesTranscoder, @NonNull ResourceTranscoder<GifDrawable, byte[]> gifBytesTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapBytesTranscoder = bitmapBytesTranscoder;
        this.gifBytesTranscoder = gifBytesTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap delegate accepts only a Resource<Bitmap>, so a new resource tied to
            // bitmapPool wraps the bitmap; the incoming Drawable resource itself is not handed on
            // here.
            return bitmapBytesTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // The same resource object is passed on with only its static type changed, so
            // releasing it downstream releases the original drawable resource.
            return gifBytesTranscoder.transcode(castToGifResource(toTranscode), options);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static Resource<GifDrawable> castToGifResource(@NonNull Resource<Drawable> resource) {
        // Casting through Resource<?> makes the compiler accept the change of type argument. The
        // check is unchecked, so callers must already know the held drawable is a GifDrawable, as
        // transcode does with instanceof.
        return (Resource<GifDrawable>) (Resource<?>) resource;
    }
}
