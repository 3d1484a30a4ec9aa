/*
 * Maps model classes to Glide ModelLoaders, building loader lists through a
 * MultiModelLoaderFactory and caching them per model class. register adds a factory and clears the
 * cache, so the next lookup rebuilds with the new factory included. getOrBuildLoaders returns the
 * cached unmodifiable list or builds and caches one, and getLoaders then keeps only the loaders
 * whose handles accepts the given model. Within this class the cache is only read or changed
 * inside synchronized methods, which all share the registry's lock.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class ModelLoaderRegistry {
    public final MultiModelLoaderFactory factory;
    public final ModelLoaderCache cache;

    public ModelLoaderRegistry(@NonNull Pools.Pool<List<Throwable>> throwableListPool) {
        // Convenience constructor that creates its own MultiModelLoaderFactory from the given pool
        // of throwable lists.
        this(new MultiModelLoaderFactory(throwableListPool));
    }

    public ModelLoaderRegistry(@NonNull MultiModelLoaderFactory factory) {
        this.cache = new ModelLoaderCache();
        this.factory = factory;
    }

    @NonNull
    public static <A> Class<A> getModelClass(@NonNull A model) {
        // Casts the runtime class without a check, and that exact class then keys the cache, so
        // each subclass of a model type gets its own cache entry.
        return (Class<A>) model.getClass();
    }

    public synchronized <Model, Data> void register(
            @NonNull Class<Model> modelClass,
            @NonNull Class<Data> dataClass,
            @NonNull ModelLoaderFactory<? extends Model, ? extends Data> factory
    ) {
        this.factory.add(modelClass, dataClass, factory);
        // Cached lists were built before this factory was added, so they are dropped; otherwise
        // models already looked up would never see the new loader.
        this.cache.clear();
    }

    @NonNull
    public synchronized List<Class<?>> getDataClasses(@NonNull Class<?> modelClass) {
        return this.factory.getDataClasses(modelClass);
    }

    @NonNull
    public <A> List<ModelLoader<A, ?>> getLoaders(@NonNull A model) {
        // 1. 获取所有 ModelLoader
        List<ModelLoader<A, ?>> modelLoaders = getOrBuildLoaders(getModelClass(model));

        // 2. 检查是否为空
        if (modelLoaders.isEmpty()) {
            throw new Registry.NoLoaderAvailableException(model);
        }

        // 3. 过滤出能处理该model的Loader
        int size = modelLoaders.size();
        // Stays the shared empty list until a match is found, so nothing is allocated when no
        // loader matches. The new list gets capacity size - i, the most loaders that can still
        // match: with 5 loaders and a first match at index 2, the capacity is 3.
        List<ModelLoader<A, ?>> filteredLoaders = Collections.emptyList();
        boolean isFirstHandled = true;
        for (int i = 0; i < size; i++) {
            ModelLoader<A, ?> loader = modelLoaders.get(i);
            if (loader.handles(model)) {
                if (isFirstHandled) {
                    // 创建新的列表
                    filteredLoaders = new ArrayList<>(size - i);
                    isFirstHandled = false;
                }
                // 加入到结果中
                filteredLoaders.add(loader);
            }
        }

        // 4. 再次确认过滤后的列表不为空
        if (filteredLoaders.isEmpty()) {
            // Passes the unfiltered list as well, which separates "nothing registered" from
            // "registered, but none handle this model".
            throw new Registry.NoLoaderAvailableException(model, modelLoaders);
        }

        return filteredLoaders;

    }

    @NonNull
    public final synchronized <A> List<ModelLoader<A, ?>> getOrBuildLoaders(@NonNull Class<A> modelClass) {
        // On a miss the list is built from the factory and wrapped as unmodifiable, so callers
        // sharing the cached list cannot alter it.
        List<ModelLoader<A, ?>> modelLoaders = this.cache.get(modelClass);
        if (modelLoaders == null) {
            // 根据model的类型，获取对应的loaders
            modelLoaders = Collections.unmodifiableList(this.factory.build(modelClass));
            // 保存至缓存中
            this.cache.put(modelClass, modelLoaders);
        }

        return modelLoaders;
    }

    public static class ModelLoaderCache {
        public final Map<Class<?>, ModelLoaderCache.LoaderEntry<?>> cachedModelLoaders = new HashMap<>();

        public void clear() {
            this.cachedModelLoaders.clear();
        }

        @Nullable
        public <Model> List<ModelLoader<Model, ?>> get(Class<Model> modelClass) {
            ModelLoaderCache.LoaderEntry<Model> entry =
                    (ModelLoaderCache.LoaderEntry<Model>) this.cachedModelLoaders.get(modelClass);
            return entry == null ? null : entry.loaders;
        }

        public <Model> void put(Class<Model> modelClass, List<ModelLoader<Model, ?>> loaders) {
            ModelLoaderCache.LoaderEntry<?> previous = this.cachedModelLoaders.put(
                    modelClass, new ModelLoaderCache.LoaderEntry<>(loaders));
            if (previous != null) {
                // getOrBuildLoaders puts only after a miss, under the same lock, so that path does
                // not reach this throw.
                throw new IllegalStateException("Already cached loaders for model: " + modelClass);
            }
        }

        public static class LoaderEntry<Model> {
            public final List<ModelLoader<Model, ?>> loaders;

            public LoaderEntry(List<ModelLoader<Model, ?>> loaders) {
                this.loaders = loaders;
            }
        }
    }
}
