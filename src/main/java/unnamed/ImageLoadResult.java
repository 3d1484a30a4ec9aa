/*
 * Describes one image load: a non-null name, an optional media result and an optional input
 * stream.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;

public interface ImageLoadResult {

    @NonNull
    String getName();

    @Nullable
    CacheKey.Media.MediaResult getResult();

    @Nullable
    InputStream openStream();
}
