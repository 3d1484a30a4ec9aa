/*
 * Caches the first result of a wrapped provider and returns it on every later get, using
 * double-checked locking on a volatile field; the wrapped provider is dropped once it has been
 * used.
 */
package unnamed;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {
   public static final Object UNINITIALIZED = new Object();
   public volatile Object value = UNINITIALIZED;
   public volatile Provider<T> provider;

   public ScopedProvider(Provider<T> provider) {
      this.provider = provider;
   }

   public static <P extends Provider<T>, T> Provider<T> provider(P provider) {
      Checks.checkNotNull(provider);
      // A provider that is already scoped is returned as it is, so wrapping twice never adds a
      // second cache.
      if (provider instanceof ScopedProvider) {
         return provider;
      }
      return new ScopedProvider<>(provider);
   }

   public static Object checkNotRecursive(Object oldValue, Object newValue) {
      if (oldValue == UNINITIALIZED || oldValue == newValue) return newValue;
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + oldValue + " & " + newValue + ". This is likely due to a circular dependency.");
   }

   @Override
   public T get() {
      Object value = this.value;
      if (value == UNINITIALIZED) {
         synchronized(this) {
            value = this.value;
            if (value == UNINITIALIZED) {
               value = provider.get();
               // If provider.get() re-entered this get and stored a value, the outer result must
               // be that same object, or the call throws. A null result is cached too, because
               // null differs from UNINITIALIZED.
               this.value = checkNotRecursive(this.value, value);
               provider = null;
            }
         }
      }

      return (T) value;
   }
}
