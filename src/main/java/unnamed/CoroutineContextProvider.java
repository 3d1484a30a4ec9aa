package unnamed;

/**
 * Provides a {@link CoroutineContext}.
 */
public interface CoroutineContextProvider {

    /**
     * @return The {@link CoroutineContext}.
     */
    public CoroutineContext getCoroutineContext();
}
