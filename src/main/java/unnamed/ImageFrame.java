/*
 * Contract for a frame that wraps an android.media.Image, with its size, metadata, a clone and
 * conversion.
 */
package unnamed;

import android.media.Image;

public interface ImageFrame {
    ConvertedImage convertWith(ConversionParams params);

    ImageFrame clone();

    int getHeight();

    Image getImage();

    ImageMetadata getMetadata();

    int getWidth();
}
