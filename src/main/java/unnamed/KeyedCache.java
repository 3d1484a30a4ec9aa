/*
 * LRU cache of values keyed by a model together with a width and height. Keys are pooled Key
 * objects. get borrows one from the shared static pool for the lookup and gives it back at once.
 * put hands its key to the cache, which returns it to the pool only when the entry is evicted.
 * equals and hashCode use all three fields, so a fresh lookup key matches a stored key with the
 * same model and size.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.Queue;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

public class KeyedCache<A, B> {

    public final LruCache<Key<A>, B> cache;

    public KeyedCache(long length) {
        this.cache = new LruCache<Key<A>, B>(length) {
            @Override
            public void onItemEvicted(@NonNull Key<A> key, @Nullable B item) {
                // Eviction is the point where a stored key leaves the cache, so it goes back to
                // the pool here.
                key.release();
            }
        };
    }

    @Nullable
    public B get(A model, int width, int height) {
        Key<A> key = Key.of(model, width, height);
        B url = this.cache.get(key);
        // The cache keeps its own stored key, not this one, so the lookup key is returned right
        // away. After release, another caller may reinit it, so it must not be used again.
        key.release();
        return url;
    }

    public void put(A model, int width, int height, B value) {
        Key<A> key = Key.of(model, width, height);
        // The key is not released here: the cache owns it until eviction.
        this.cache.put(key, value);
    }

    @VisibleForTesting
    public static final class Key<A> {

        /**
         * One pool shared by every KeyedCache and type argument, guarded by synchronizing on the
         * queue itself.
         */
        public static final Queue<Key<?>> keyPool = Util.createQueue(0);
        public int height;
        public A model;
        public int width;

        public static <A> Key<A> of(A aRaw, int i, int i2) {
            Key<A> key;
            // Only the poll runs under the lock. A polled key is held by this caller alone, so
            // init needs no lock.
            synchronized (keyPool) {
                key = (Key) keyPool.poll();
            }
            if (key == null) {
                key = new Key<>();
            }
            key.init(aRaw, i, i2);
            return key;
        }

        public final void init(A aRaw, int i, int i2) {
            this.model = aRaw;
            this.width = i;
            this.height = i2;
        }

        public void release() {
            synchronized (keyPool) {
                keyPool.offer(this);
            }
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof Key) {
                Key key = (Key) obj;
                // model must be non-null, because equals and hashCode call methods on it.
                if (this.width != key.width || this.height != key.height || !this.model.equals(key.model)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: width 2, height 3, model hash 5 gives 31 × (3 × 31 + 2) + 5 = 31 × 95 + 5 =
            // 2950.
            return (31 * ((this.height * 31) + this.width)) + this.model.hashCode();
        }
    }
}
