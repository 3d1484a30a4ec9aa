/*
 * Holds a fixed coroutine context and hands it out through CoroutineContextProvider. toString
 * prints it as CoroutineScope(coroutineContext=...) for logging and debugging.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class ContextScope implements CoroutineContextProvider {
    public final CoroutineContext coroutineContext;

    public ContextScope(CoroutineContext coroutineContext) {
        this.coroutineContext = coroutineContext;
    }

    @Override // unnamed.CoroutineContextProvider
    public CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }

    @Override
    public String toString() {
        return "CoroutineScope(coroutineContext=" + getCoroutineContext() + ")";
    }
}
