/*
 * Supplies InAppMessagingConfig to dependency injection from an AppComponent. Each get call asks
 * the component again and passes the result through Preconditions4.requireNonNull.
 */
package unnamed;

public final class InAppMessagingConfigFactory implements DependencyProvider<InAppMessagingConfig> {
    public final AppComponent component;
    
    public InAppMessagingConfigFactory(final AppComponent component) {
        this.component = component;
    }
    
    public static InAppMessagingConfigFactory create(final AppComponent appComponent) {
        return new InAppMessagingConfigFactory(appComponent);
    }
    
    /**
     * This is static, so callers can get the config without building a factory instance.
     */
    public static InAppMessagingConfig provideSettings(final AppComponent appComponent) {
        return Preconditions4.requireNonNull(appComponent.provideInAppMessagingConfig());
    }
    
    @Override
    public InAppMessagingConfig get() {
        return provideSettings(this.component);
    }
}
