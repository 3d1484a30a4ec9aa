/*
 * Tracks resources currently handed out, keyed by CacheKey, through weak references, so a wrapper
 * that nothing else holds can be garbage collected. Each ResourceWeakReference is registered on
 * resourceReferenceQueue. The constructor starts a loop on cleanReferenceExecutor that blocks on
 * that queue and passes each collected reference to cleanupActiveReference. That method drops the
 * map entry and, for cacheable entries, puts the strongly kept LoadedResource in a new wrapper and
 * reports it to listener. activate, deactivate and get change the map under the instance lock.
 * setListener must run before any cacheable reference is cleaned up, because the listener is then
 * called without a null check.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ActiveResources {
    public final Executor cleanReferenceExecutor;
    @VisibleForTesting
    public final Map<CacheKey, ResourceWeakReference> activeResources = new HashMap();
    /**
     * When false, new references keep no strong resource, so their cleanup never reaches the
     * listener.
     */
    public final boolean isCacheEnabled;
    /**
     * Read by the drain loop on the executor thread on every pass; volatile so that a write from
     * another thread is seen there.
     */
    public volatile boolean shutdown;
    public ResourceWrapper.ReleaseListener listener;
    public final ReferenceQueue<ResourceWrapper<?>> resourceReferenceQueue = new ReferenceQueue();

    public ActiveResources(boolean z) {
        this(z, Executors.newSingleThreadExecutor(new ActiveResourcesThreadFactory()));
    }

    @VisibleForTesting
    public ActiveResources(boolean z, Executor executor) {
        this.isCacheEnabled = z;
        this.cleanReferenceExecutor = executor;
        // The drain loop starts at once and, since cleanReferenceQueue blocks, it holds one
        // executor thread for as long as shutdown stays false.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cleanReferenceQueue();
            }
        });
    }

    public synchronized void activate(CacheKey cacheKey, ResourceWrapper<?> resource) {
        // Putting a new reference for an existing key returns the old one, which is then reset.
        // With its resource set to null, any later cleanup of that old reference returns before
        // the listener, so the replaced entry is not reported as released.
        ResourceWeakReference resourceWeakReference = (ResourceWeakReference) this.activeResources.put(cacheKey, new ResourceWeakReference(cacheKey, resource, this.resourceReferenceQueue, this.isCacheEnabled));
        if (resourceWeakReference != null) {
            resourceWeakReference.reset();
        }
    }

    public void cleanReferenceQueue() {
        while (!this.shutdown) {
            try {
                // remove() blocks until the collector enqueues a reference. The cast holds because
                // every reference given this queue here is a ResourceWeakReference.
                cleanupActiveReference((ResourceWeakReference) this.resourceReferenceQueue.remove());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void cleanupActiveReference(@NonNull ResourceWeakReference resourceWeakReference) {
        LoadedResource resource;
        synchronized (this) {
            this.activeResources.remove(resourceWeakReference.key);
            // Returns without notifying when the wrapper was not cacheable, or when no resource
            // was kept because caching was disabled or the reference was reset.
            if (!resourceWeakReference.isCacheable || (resource = resourceWeakReference.resource) == null) {
                return;
            }
        }
        // The listener is notified outside the lock.
        ResourceWrapper newResource = new ResourceWrapper(resource, true, false, resourceWeakReference.key, this.listener);
        this.listener.onResourceReleased(resourceWeakReference.key, newResource);
    }

    public synchronized void deactivate(CacheKey cacheKey) {
        // An unknown key does nothing. A found entry is reset, so the resource it held is never
        // reported to the listener afterwards.
        ResourceWeakReference resourceWeakReference = (ResourceWeakReference) this.activeResources.remove(cacheKey);
        if (resourceWeakReference != null) {
            resourceWeakReference.reset();
        }
    }

    @Nullable
    public synchronized ResourceWrapper<?> get(CacheKey cacheKey) {
        ResourceWeakReference resourceWeakReference = (ResourceWeakReference) this.activeResources.get(cacheKey);
        if (resourceWeakReference == null) {
            return null;
        }
        // The collector can clear the referent before the drain thread dequeues it. In that case
        // the same cleanup runs inline, re-entering this method's lock, and null is returned.
        ResourceWrapper resourceWrapper = (ResourceWrapper) resourceWeakReference.get();
        if (resourceWrapper == null) {
            cleanupActiveReference(resourceWeakReference);
        }
        return resourceWrapper;
    }

    public void setListener(ResourceWrapper.ReleaseListener releaseListener) {
        synchronized (releaseListener) {
            synchronized (this) {
                this.listener = releaseListener;
            }
        }
    }

    @VisibleForTesting
    public static final class ResourceWeakReference extends WeakReference<ResourceWrapper<?>> {
        public final boolean isCacheable;
        public final CacheKey key;
        @Nullable
        public LoadedResource<?> resource;

        public ResourceWeakReference(@NonNull CacheKey cacheKey, @NonNull ResourceWrapper<?> resourceWrapper, @NonNull ReferenceQueue<? super ResourceWrapper<?>> referenceQueue, boolean z) {
            super(resourceWrapper, referenceQueue);
            this.key = Preconditions5.checkNotNull(cacheKey);
            // A strong reference to the underlying resource is kept only when the wrapper is
            // cacheable and caching is enabled. This is what survives collection of the wrapper
            // and lets cleanup hand the resource back.
            this.resource = (!resourceWrapper.isCacheable() || !z) ? null : Preconditions5.checkNotNull(resourceWrapper.getResource());
            this.isCacheable = resourceWrapper.isCacheable();
        }

        /**
         * Dropping the resource and clearing the referent detaches this reference: a later cleanup
         * no longer notifies, and get() on it returns null.
         */
        public void reset() {
            this.resource = null;
            clear();
        }
    }
}
