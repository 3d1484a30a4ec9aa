/*
 * Uses double-checked locking: the volatile read skips the lock once a value is stored, and the
 * delegate is nulled after its single call so it can be released. NOT_SET marks the empty state
 * instead of null, so a null result is cached too.
 */
package unnamed;

import javax.inject.Provider;

/** 委譲先から一度だけ値を取得してキャッシュする。 */
public class DoubleCheckProvider<T> implements Provider<T> {
    private volatile Provider<T> delegate;
    private volatile Object cachedValue = NOT_SET;

    /** 値が未取得であることを表す */
    private static final Object NOT_SET = new Object();

    public DoubleCheckProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (this.cachedValue == NOT_SET) {
            synchronized (this) {
                if (this.cachedValue == NOT_SET) {
                    this.cachedValue = this.delegate.get();
                    this.delegate = null;
                }
            }
        }
        return (T) cachedValue;
    }
}
