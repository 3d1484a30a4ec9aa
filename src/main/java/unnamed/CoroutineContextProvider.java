package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Provides a {@link CoroutineContext}.
 */
public interface CoroutineContextProvider {

    /**
     * @return The {@link CoroutineContext}.
     */
    public CoroutineContext getCoroutineContext();
}
