/*
 * Decodes android.resource uris into bitmaps in two steps: a drawable decoder produces a drawable,
 * and a converter draws it into a bitmap of the requested size, drawing on the reuse pool. handles
 * looks only at the scheme, so it claims any android.resource uri whatever resource it names.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Decodes android.resource:// uris into {@link android.graphics.Bitmap Bitmaps} by converting the
 * drawable produced by a drawable decoder.
 */
public class AndroidResourceUriDecoder implements DataDecoder<Uri, Bitmap> {
  public final UriDrawableDecoder drawableDecoder;
  public final BitmapReusePool bitmapPool;

  public AndroidResourceUriDecoder(UriDrawableDecoder drawableDecoder, BitmapReusePool bitmapPool) {
    this.drawableDecoder = drawableDecoder;
    this.bitmapPool = bitmapPool;
  }

  @Override
  @Nullable
  public DecodedResource<Bitmap> decode(@NonNull Uri source, int width, int height,
      @NonNull LoadOptions options) {
    DecodedResource<Drawable> drawableResource = drawableDecoder.decode(source, width, height, options);
    // A null from the drawable decoder means this source could not be decoded. The null is passed
    // on instead of being converted.
    if(drawableResource == null) {
      return null;
    }

    Drawable drawable = drawableResource.get();
    return DrawableBitmapConverter.convert(bitmapPool, drawable, width, height);
  }

  @Override
  public boolean handles(@NonNull Uri source, @NonNull LoadOptions options) {
    return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(source.getScheme());
  }
}
