/*
 * Glide model loader that turns a UrlKey into LoadData whose UrlStreamFetcher reads the URL with a
 * timeout. buildLoadData first looks the model up in an optional KeyedCache under width and height
 * 0. On a miss it stores the model as its own value, so the same key instance can be returned for
 * later lookups. The timeout comes from the request options, and the nested Factory passes its one
 * cache to every loader it builds.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.InputStream;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class HttpGlideUrlLoader implements ModelLoader<UrlKey, InputStream> {
   /**
    * Timeout option read for each request; a request that does not set it gets 2500.
    */
   public static final OptionKey<Integer> TIMEOUT = OptionKey.withDefault("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
   @Nullable
   public final KeyedCache<UrlKey, UrlKey> modelCache;

   public HttpGlideUrlLoader(@Nullable KeyedCache<UrlKey, UrlKey> modelCache) {
      this.modelCache = modelCache;
   }

   @Override
   public LoadData<InputStream> buildLoadData(@NonNull UrlKey model, int width, int height, @NonNull LoadOptions options) {
      KeyedCache<UrlKey, UrlKey> local = this.modelCache;
      UrlKey url = model;
      if (local != null) {
         url = (UrlKey)local.get(model, 0, 0);
         if (url == null) {
            this.modelCache.put(model, 0, 0, model);
            url = model;
         }
      }

      int timeout = options.get(TIMEOUT);
      return new LoadData<>(url, new UrlStreamFetcher(url, timeout));
   }

   @Override
   public boolean handles(@NonNull UrlKey model) {
      return true;
   }

   public static class Factory implements ModelLoaderFactory<UrlKey, InputStream> {
      public final KeyedCache<UrlKey, UrlKey> modelCache = new KeyedCache<>(500L);

      @NonNull
      @Override
      public ModelLoader<UrlKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
         return new HttpGlideUrlLoader(this.modelCache);
      }
   }
}
