/*
 * A Glide model loader that turns integer resource ids into data through a pluggable opener.
 * buildLoadData chooses the Resources of the theme passed in the options, or else the
 * application's, and returns a fetcher. The fetcher opens the resource in loadData and closes it
 * again in cleanup. Each of the three factory classes is also its own opener and builds a new
 * ResourceLoader bound to itself.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads data from {@link Resources} (the theme's, if one is given, else the application's) for
 * integer resource ids.
 *
 * @param <DataT> The type of data obtained from the resource.
 */
public final class ResourceLoader<DataT> implements ModelLoader<Integer, DataT> {
  public final Context appContext;
  public final ResourceOpener<DataT> opener;

  public ResourceLoader(Context context, ResourceOpener<DataT> opener) {
    // Keeps the application context, whose Resources are used when no theme is supplied.
    this.appContext = context.getApplicationContext();
    this.opener = opener;
  }

  @Override
  public LoadData<DataT> buildLoadData(
      @NonNull Integer model, int width, int height, @NonNull LoadOptions options) {
    // When a theme is given, its Resources are used, so resources resolve under that theme's
    // configuration.
    Theme modelTheme = options.get(OptionsKt.THEME);
    Resources resources = modelTheme != null ? modelTheme.getResources() : appContext.getResources();

    // The cache key is built from the integer id alone.
    return new LoadData<>(new ObjectKey(model),
        new ResourceFetcher<>(modelTheme, resources, opener, model));
  }

  @Override
  public boolean handles(@NonNull Integer model) {
    // Every Integer is accepted; an invalid id shows up later as a NotFoundException in the
    // fetcher.
    return true;
  }

  /**
   * Loads local resources as {@link AssetFileDescriptor AssetFileDescriptors}.
   */
  public static ModelLoaderFactory<Integer, AssetFileDescriptor> assetFileDescriptorFactory(
      Context context) {
    return new AssetFileDescriptorLoader(context);
  }

  /**
   * Loads local resources as {@link InputStream InputStreams}.
   */
  public static ModelLoaderFactory<Integer, InputStream> inputStreamFactory(Context context) {
    return new RawInputStreamLoader(context);
  }

  /**
   * Loads local resources as {@link Drawable Drawables}.
   */
  public static ModelLoaderFactory<Integer, Drawable> drawableFactory(Context context) {
    return new DrawableLoader(context);
  }

  /**
   * Interface for opening a specific resource type.
   *
   * @param <T> The type of the data obtained from the resource.
   */
  public interface ResourceOpener<T> {
    /**
     * theme may be null; resources has already been chosen by buildLoadData.
     */
    T open(@Nullable Theme theme, Resources resources, int resourceId);
    /**
     * Releases data returned by open; the fetcher calls it from cleanup.
     */
    void close(T data) throws IOException;

    Class<T> getDataClass();
  }

  public static final class AssetFileDescriptorLoader implements
      ModelLoaderFactory<Integer, AssetFileDescriptor>, ResourceOpener<AssetFileDescriptor> {
    public final Context context;

    public AssetFileDescriptorLoader(Context context) {
      this.context = context;
    }

    @Override
    @NonNull
    public ModelLoader<Integer, AssetFileDescriptor> build(
        @NonNull MultiModelLoaderFactory multiFactory) {
      // The factory passes itself as the opener; the loader keeps only the application context
      // derived from context.
      return new ResourceLoader<>(context, this);
    }

    @Override
    public AssetFileDescriptor open(@Nullable Theme theme, Resources resources, int resourceId) {
      // The returned descriptor is closed by close once the fetcher cleans up.
      return resources.openRawResourceFd(resourceId);
    }

    @Override
    public void close(AssetFileDescriptor data) throws IOException {
      data.close();
    }

    @Override
    public Class<AssetFileDescriptor> getDataClass() {
      return AssetFileDescriptor.class;
    }
  }

  public static final class DrawableLoader implements ModelLoaderFactory<Integer, Drawable>,
      ResourceOpener<Drawable> {
    public final Context context;

    public DrawableLoader(Context context) {
      this.context = context;
    }

    @Override
    public Drawable open(@Nullable Theme theme, Resources resources, int resourceId) {
      // Ignores the resources argument and resolves through this loader's context, passing the
      // theme for themed attributes.
      return DrawableResources.getDrawable(context, resourceId, theme);
    }

    /**
     * A Drawable holds nothing that needs closing.
     */
    @Override
    public void close(Drawable data) throws IOException {
      // Do nothing.
    }

    @Override
    public Class<Drawable> getDataClass() {
      return Drawable.class;
    }

    @Override
    @NonNull
    public ModelLoader<Integer, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new ResourceLoader<>(context, this);
    }
  }

  public static final class RawInputStreamLoader implements
      ModelLoaderFactory<Integer, InputStream>, ResourceOpener<InputStream> {
    public final Context context;

    public RawInputStreamLoader(Context context) {
      this.context = context;
    }

    @Override
    @NonNull
    public ModelLoader<Integer, InputStream> build(
        @NonNull MultiModelLoaderFactory multiFactory) {
      return new ResourceLoader<>(context, this);
    }

    @Override
    public InputStream open(@Nullable Theme theme, Resources resources, int resourceId) {
      // The opened stream stays open until cleanup calls close.
      return resources.openRawResource(resourceId);
    }

    @Override
    public void close(InputStream data) throws IOException {
      data.close();
    }

    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }
  }

  /**
   * A {@link DataFetcher} that opens a resource id with a {@link ResourceOpener}.
   *
   * @param <DataT> The type of data obtained from the resource.
   */
  public static final class ResourceFetcher<DataT> implements DataFetcher<DataT> {
    @Nullable public final Theme theme;
    public final Resources resources;
    public final ResourceOpener<DataT> opener;
    public final int resourceId;

    /**
     * Set by loadData and read by cleanup, so it is only non-null after a successful open.
     */
    @Nullable public DataT resource;

    public ResourceFetcher(@Nullable Theme theme,  Resources resources,
        ResourceOpener<DataT> opener, int resourceId) {
      this.theme = theme;
      this.resources = resources;
      this.opener = opener;
      this.resourceId = resourceId;
    }

    @Override
    public void loadData(@NonNull Priority priority,
        @NonNull DataCallback<? super DataT> callback) {
      try {
        // Only NotFoundException is caught below; any other exception thrown by open propagates
        // out of loadData.
        resource = opener.open(theme, resources, resourceId);

        // The resource is stored before the callback, so cleanup can close it whatever the
        // consumer does.
        callback.onDataReady(resource);
      } catch (Resources.NotFoundException e) {
        // A missing id is reported through the callback instead of thrown.
        callback.onLoadFailed(e);
      }
    }

    @Override
    public void cleanup() {
      // Null when loadData never ran or open failed, and then there is nothing to close.
      if (resource != null) {
        try {
          // An IOException from close is swallowed, so cleanup never throws it.
          opener.close(resource);
        } catch (IOException e) {
          // Ignored.
        }
      }
    }

    /**
     * open runs synchronously inside loadData, so there is nothing in flight to stop.
     */
    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @Override
    public Class<DataT> getDataClass() {
      // Delegates to the opener, whose class also types the data this fetcher delivers.
      return opener.getDataClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      // Reports every resource load as local.
      return DataSource.LOCAL;
    }
  }
}
