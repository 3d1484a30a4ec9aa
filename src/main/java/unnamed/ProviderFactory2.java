/*
 * Dependency-injection factory that builds a new DataSource on each get call from five providers.
 * create and the constructor only store the providers; get asks each provider for its current
 * value and hands the values to newInstance, which calls the DataSource constructor. Values are
 * wired by argument position, in the order ApplicationProvider, InstallationsApi, Preferences,
 * Store, CoroutineContext, so reordering parameters changes what DataSource receives.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import javax.inject.Provider;

public final class ProviderFactory2 implements Provider2<DataSource> {
    public final Provider<ApplicationProvider> dataProvider;
    public final Provider<InstallationsApi> clockProvider;
    public final Provider<Preferences> schedulerProvider;
    public final Provider<Store> storeProvider;
    public final Provider<CoroutineContext> encoderProvider;

    public ProviderFactory2(Provider<ApplicationProvider> dataProvider, Provider<InstallationsApi> clockProvider,
                            Provider<Preferences> schedulerProvider, Provider<Store> storeProvider,
                            Provider<CoroutineContext> encoderProvider) {
        this.dataProvider = dataProvider;
        this.clockProvider = clockProvider;
        this.schedulerProvider = schedulerProvider;
        this.storeProvider = storeProvider;
        this.encoderProvider = encoderProvider;
    }

    public static ProviderFactory2 create(Provider<ApplicationProvider> dataProvider, Provider<InstallationsApi> clockProvider,
                                          Provider<Preferences> schedulerProvider, Provider<Store> storeProvider,
                                          Provider<CoroutineContext> encoderProvider) {
        return new ProviderFactory2(dataProvider, clockProvider, schedulerProvider, storeProvider, encoderProvider);
    }

    public static DataSource newInstance(ApplicationProvider dataProvider, InstallationsApi clockProvider,
                                         Preferences schedulerProvider, Store storeProvider, CoroutineContext encoderProvider) {
        return new DataSource(dataProvider, clockProvider, schedulerProvider, storeProvider, encoderProvider);
    }

    @Override
    public DataSource get() {
        // Each call queries every provider once, so whether the five dependencies are shared
        // across DataSource instances depends on those providers.
        return newInstance(this.dataProvider.get(), this.clockProvider.get(), this.schedulerProvider.get(), this.storeProvider.get(), this.encoderProvider.get());
    }
}
