package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.a;
import com.bumptech.glide.b;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideModule {
   void applyOptions(@NonNull Context context, @NonNull b builder);

   void registerComponents(@NonNull Context context, @NonNull a glide, @NonNull Registry registry);
}
