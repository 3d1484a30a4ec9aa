/*
 * Bitmap transformation that delegates the cropping to BitmapTransforms.circleCrop and identifies
 * itself for caching by a fixed byte string.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

public class CircleCrop extends BitmapTransformBase {
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".getBytes(CacheKey.CHARSET);

    @Override
    public Bitmap transform(@NonNull BitmapReusePool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapTransforms.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object obj) {
        // All instances are interchangeable: equals accepts any CircleCrop and hashCode is a
        // constant, so these stay consistent as cache keys.
        return obj instanceof CircleCrop;
    }

    @Override
    public int hashCode() {
        return 1101716364;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Only the fixed ID bytes feed the digest, so every instance yields the same disk cache
        // key.
        messageDigest.update(ID_BYTES);
    }
}
