/*
 * Lets Glide load file, content and android.resource Uris through a ContentResolver. Each nested
 * factory has two roles: as a ModelLoaderFactory it builds a ResourceUriLoader around itself, and
 * as that loader's UriFetcherFactory it creates the fetcher for each Uri. The loader itself only
 * checks the scheme and pairs a key with the fetcher. The three factories differ only in the data
 * they fetch: an asset file descriptor, an input stream or a parcel file descriptor.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class ResourceUriLoader<Data> implements ModelLoader<Uri, Data> {
   /**
    * Unmodifiable set of accepted schemes; a Uri with no scheme yields null, which the set does
    * not contain.
    */
   public static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("file", "content", "android.resource")));
   public final ResourceUriLoader.UriFetcherFactory<Data> fetcherFactory;

   public ResourceUriLoader(ResourceUriLoader.UriFetcherFactory<Data> fetcherFactory) {
      this.fetcherFactory = fetcherFactory;
   }

   @Override
   public ModelLoader.LoadData<Data> buildLoadData(@NonNull Uri model, int width, int height, @NonNull LoadOptions options) {
      // The Uri alone forms the key; width, height and options are ignored, so every requested
      // size of one Uri gets the same key.
      return new ModelLoader.LoadData<>(new ObjectKey(model), this.fetcherFactory.buildFetcher(model));
   }

   @Override
   public boolean handles(@NonNull Uri model) {
      return SCHEMES.contains(model.getScheme());
   }

   /**
    * Creates the fetcher that reads one Uri; each nested factory implements it.
    */
   public interface UriFetcherFactory<Data> {
      DataFetcher<Data> buildFetcher(Uri uri);
   }

   public static final class AssetFileDescriptorLoaderFactory implements ModelLoaderFactory<Uri, AssetFileDescriptor>, UriFetcherFactory<AssetFileDescriptor> {
      public final ContentResolver resolver;

      public AssetFileDescriptorLoaderFactory(ContentResolver resolver) {
         this.resolver = resolver;
      }

      @Override
      public DataFetcher<AssetFileDescriptor> buildFetcher(Uri url) {
         return new AssetFileDescriptorFetcher(this.resolver, url);
      }

      @Override
      public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
         // The factory passes itself, so the loader's fetchers use this same resolver.
         return new ResourceUriLoader<>(this);
      }
   }

   public static class InputStreamLoaderFactory implements ModelLoaderFactory<Uri, InputStream>, ResourceUriLoader.UriFetcherFactory<InputStream> {
      public final ContentResolver resolver;

      public InputStreamLoaderFactory(ContentResolver resolver) {
         this.resolver = resolver;
      }

      @Override
      public DataFetcher<InputStream> buildFetcher(Uri url) {
         return new InputStreamFetcher(this.resolver, url);
      }

      @Override
      @NonNull
      public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
         return new ResourceUriLoader<>(this);
      }
   }

   /**
    * Same pattern as the other factories, producing parcel file descriptors.
    */
   public static class ParcelFileDescriptorLoaderFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, UriFetcherFactory<ParcelFileDescriptor> {
      public final ContentResolver resolver;

      public ParcelFileDescriptorLoaderFactory(ContentResolver resolver) {
         this.resolver = resolver;
      }

      @Override
      public DataFetcher<ParcelFileDescriptor> buildFetcher(Uri url) {
         return new ParcelFileDescriptorFetcher(this.resolver, url);
      }

      @Override
      @NonNull
      public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
         return new ResourceUriLoader<>(this);
      }
   }
}
