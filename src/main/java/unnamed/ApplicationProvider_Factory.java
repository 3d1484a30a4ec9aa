/*
 * Supplies the module's ApiService wrapped by LazyValues.of; each get call asks the module again
 * through the static provideApi, so the factory holds no value itself.
 */
package unnamed;

public final class ApplicationProvider_Factory implements ValueFactory {
    private final AppModule module;

    public ApplicationProvider_Factory(AppModule module) {
        this.module = module;
    }

    public static ApplicationProvider_Factory create(
            AppModule module) {
        return new ApplicationProvider_Factory(module);
    }

    public static LazyValue<ApiService> provideApi(AppModule module) {
        return LazyValues.of(module.getApiService());
    }

    @Override
    public LazyValue<ApiService> get() {
        return provideApi(this.module);
    }
}
