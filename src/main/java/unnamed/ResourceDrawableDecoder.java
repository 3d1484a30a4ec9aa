package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Converts the {@link Bitmap} output of a wrapped decoder into a
 * {@link android.graphics.drawable.BitmapDrawable} using a {@link android.content.res.Resources}
 * instance.
 *
 * @param <DataType> The type of data that will be provided to the underlying decoder.
 */
public class ResourceDrawableDecoder<DataType> implements DataDecoder<DataType, BitmapDrawable> {
  public final Resources resources;
  public final DataDecoder<DataType, Bitmap> bitmapDecoder;

  public ResourceDrawableDecoder(@NonNull Resources resources,
      @NonNull DataDecoder<DataType, Bitmap> bitmapDecoder) {
    // Both arguments are checked at construction, so a missing decoder fails here and not during
    // decode.
    this.resources = Preconditions5.checkNotNull(resources);
    this.bitmapDecoder = Preconditions5.checkNotNull(bitmapDecoder);
  }

  @Override
  public boolean handles(@NonNull DataType source, @NonNull LoadOptions options)
      throws IOException {
    // Accepts exactly the sources the bitmap decoder accepts.
    return bitmapDecoder.handles(source, options);
  }

  @Override
  public DecodedResource<BitmapDrawable> decode(@NonNull DataType source, int width, int height,
      @NonNull LoadOptions options) throws IOException {
    // Decodes at the requested size, then wraps the bitmap resource with these resources in a
    // LazyDrawableResource.
    DecodedResource<Bitmap> resource = bitmapDecoder.decode(source, width, height, options);
    return LazyDrawableResource.obtain(resources, resource);
  }
}
