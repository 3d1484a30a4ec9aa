package unnamed;

/**
 * Holds the app's one JsonLoader, so a screen that loads its JSON again (the cash screen's banner)
 * reuses the loader and its cache, and a load still running is the one cancelled by the next.
 */
public final class JsonLoaderHub {
    public static final JsonLoaderHub instance = new JsonLoaderHub();

    private final JsonLoader loader = new JsonLoader();

    private JsonLoaderHub() {
    }

    public JsonLoader getLoader() {
        return loader;
    }
}
