/*
 * Base for a coroutine context element with a fixed key: the constructor stores the key, getKey
 * returns it, and fold, get, minusKey and plus delegate to the standard Element default behaviour.
 * A subclass therefore only supplies its key and its own state.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public AbstractContextElement(CoroutineContext.Key<?> key) {
        // A null key fails here, before it is stored, so getKey never returns null.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> coroutineContextKey) {
        return CoroutineContext.Element.DefaultImpls.get(this, coroutineContextKey);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> coroutineContextKey) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, coroutineContextKey);
    }

    @Override
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        return CoroutineContext.Element.DefaultImpls.plus(this, coroutineContext);
    }
}
