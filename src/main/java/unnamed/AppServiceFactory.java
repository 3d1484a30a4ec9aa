/*
 * Builds AppService instances for dependency injection from four providers: an app provider,
 * preferences, a coroutine context holder and a clock. The factory only stores the providers. Each
 * get call asks every provider for its current value and hands the values to provideAppService,
 * which constructs a new AppService, so nothing is cached here.
 */
package unnamed;

import javax.inject.Provider;

public final class AppServiceFactory implements Provider2<AppService> {
    private final Provider<AppProvider> applicationProvider;
    private final Provider<AppPreferences> preferences;
    private final Provider<CoroutineContextHolder> coroutineContext;
    private final Provider<Clock2> clock;

    public AppServiceFactory(
            Provider<AppProvider> applicationProvider,
            Provider<AppPreferences> preferences,
            Provider<CoroutineContextHolder> coroutineContext,
            Provider<Clock2> clock) {
        this.applicationProvider = applicationProvider;
        this.preferences = preferences;
        this.coroutineContext = coroutineContext;
        this.clock = clock;
    }

    public static AppServiceFactory create(
            Provider<AppProvider> applicationProvider,
            Provider<AppPreferences> preferences,
            Provider<CoroutineContextHolder> coroutineContext,
            Provider<Clock2> clock) {
        return new AppServiceFactory(applicationProvider, preferences, coroutineContext, clock);
    }

    public static AppService provideAppService(AppProvider applicationProvider,
            AppPreferences pref,
            CoroutineContextHolder coroutineContext,
            Clock2 clock) {
        return new AppService(applicationProvider, pref, coroutineContext, clock);
    }

    @Override
    public AppService get() {
        // Providers are read in constructor order, and a provider that throws stops construction
        // before any AppService exists.
        return provideAppService(applicationProvider.get(), preferences.get(), coroutineContext.get(), clock.get());
    }
}
