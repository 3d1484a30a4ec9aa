/*
 * Glide key that also transforms a resource to a requested output width and height.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Key;

/**
 * Resource 变换
 */
public interface ResourceTransformation<T> extends Key {


    @NonNull
    Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource,
                          int outWidth, int outHeight);
}
