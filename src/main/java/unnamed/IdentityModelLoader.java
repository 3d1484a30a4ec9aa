package unnamed;

import androidx.annotation.NonNull;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.load.Options;

/**
 * A model loader that loads items that are their own data.
 *
 * @param <Model> The type of the model, which is identical to its data.
 */
public class IdentityModelLoader<Model> implements ModelLoader<Model, Model> {

  /**
   * One stateless instance is shared for every model type.
   */
  public static final IdentityModelLoader<?> INSTANCE = new IdentityModelLoader<>();

  /** Use {@link #get()} instead. */
  @Deprecated()
  public IdentityModelLoader() {
  }

  /**
   * Returns an instance of IdentityModelLoader.
   */
  @SuppressWarnings("unchecked")
  public static <T> IdentityModelLoader<T> get() {
    // The cast is unchecked, but the loader stores nothing typed by T.
    return (IdentityModelLoader<T>) INSTANCE;
  }

  @Override
  public boolean handles(@NonNull Model model) {
    return true;
  }

  @Override
  public LoadData<Model> buildLoadData(
      @NonNull Model model, int width, int height, @NonNull Options options) {
    // The model itself is the key, so equal models share cache entries.
    return new LoadData<>(new ObjectKey(model), new IdentityFetcher<>(model));
  }

  public static class IdentityFetcher<Model> implements DataFetcher<Model> {

    public final Model model;

    public IdentityFetcher(Model model) {
      this.model = model;
    }

    @Override
    public void loadData(@NonNull Priority priority,
        @NonNull DataCallback<? super Model> callback) {
      // Delivers synchronously; there is no I/O and nothing to clean up or cancel.
      callback.onDataReady(model);
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Class<Model> getDataClass() {
      // The model's runtime class, which may be a subclass of the declared type.
      return (Class<Model>) model.getClass();
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      return DataSource.LOCAL;
    }
  }

  /**
   * Factory that returns the shared {@link IdentityModelLoader}.
   *
   * @param <Model> The type of the model and data.
   */
  public static class IdentityLoaderFactory<Model> implements ModelLoaderFactory<Model, Model> {

    public static final IdentityLoaderFactory<?> FACTORY = new IdentityLoaderFactory<>();

    /** Use {@link #get()} instead. */
    @Deprecated
    public IdentityLoaderFactory() {}

    /**
     * Returns an instance of IdentityLoaderFactory that will return IdentityModelLoaders.
     */
    @SuppressWarnings("unchecked")
    public static <T> IdentityLoaderFactory<T> get() {
      return (IdentityLoaderFactory<T>) IdentityLoaderFactory.FACTORY;
    }

    @Override
    @NonNull
    public ModelLoader<Model, Model> build(MultiModelLoaderFactory multiFactory) {
      // Every factory, whatever its type, builds the same shared loader.
      return IdentityModelLoader.get();
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
