/*
 * Builds NewsPresenter objects from fifteen injected providers, one per constructor argument.
 * get() asks every provider for a value and passes the results in a fixed order to newInstance,
 * which calls the NewsPresenter constructor, so each get() call yields a new presenter, while
 * whether its dependencies are shared depends on the providers. create is a static wrapper around
 * the constructor, and newInstance can also be called directly with ready values. The positional
 * order must match the NewsPresenter constructor in every place the arguments are listed.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class NewsPresenterFactory implements FactoryProvider<NewsPresenter> {
    /**
     * Both string providers share the type Provider3<Source<String>>, so swapping them anywhere
     * compiles without error and silently exchanges the two sources.
     */
    public final Provider3<Source<String>> stringProvider;
    public final Provider3<Source<String>> secondStringProvider;
    public final Provider3<Config> configProvider;
    public final Provider3<Store> storeProvider;
    public final Provider3<Cache2> cacheProvider;
    public final Provider3<Logger2> loggerProvider;
    public final Provider3<Clock> clockProvider;
    public final Provider3<Network> networkProvider;
    public final Provider3<Parser> parserProvider;
    public final Provider3<Formatter> formatterProvider;
    public final Provider3<Tracker> trackerProvider;
    public final Provider3<Scheduler> schedulerProvider;
    public final Provider3<Cookies> cookiesProvider;
    public final Provider3<Storage> storageProvider;
    public final Provider3<Executor> executorProvider;

    /**
     * Providers are stored as given without null checks; a null provider only fails when get()
     * calls it.
     */
    public NewsPresenterFactory(Provider3<Source<String>> stringProvider,
            Provider3<Source<String>> secondStringProvider,
            Provider3<Config> configProvider,
            Provider3<Store> storeProvider,
            Provider3<Cache2> cacheProvider,
            Provider3<Logger2> loggerProvider,
            Provider3<Clock> clockProvider,
            Provider3<Network> networkProvider,
            Provider3<Parser> parserProvider,
            Provider3<Formatter> formatterProvider,
            Provider3<Tracker> trackerProvider,
            Provider3<Scheduler> schedulerProvider,
            Provider3<Cookies> cookiesProvider,
            Provider3<Storage> storageProvider,
            Provider3<Executor> executorProvider) {
        this.stringProvider = stringProvider;
        this.secondStringProvider = secondStringProvider;
        this.configProvider = configProvider;
        this.storeProvider = storeProvider;
        this.cacheProvider = cacheProvider;
        this.loggerProvider = loggerProvider;
        this.clockProvider = clockProvider;
        this.networkProvider = networkProvider;
        this.parserProvider = parserProvider;
        this.formatterProvider = formatterProvider;
        this.trackerProvider = trackerProvider;
        this.schedulerProvider = schedulerProvider;
        this.cookiesProvider = cookiesProvider;
        this.storageProvider = storageProvider;
        this.executorProvider = executorProvider;
    }

    public static NewsPresenterFactory create(Provider3<Source<String>> stringProvider,
            Provider3<Source<String>> secondStringProvider,
            Provider3<Config> configProvider,
            Provider3<Store> storeProvider,
            Provider3<Cache2> cacheProvider,
            Provider3<Logger2> loggerProvider,
            Provider3<Clock> clockProvider,
            Provider3<Network> networkProvider,
            Provider3<Parser> parserProvider,
            Provider3<Formatter> formatterProvider,
            Provider3<Tracker> trackerProvider,
            Provider3<Scheduler> schedulerProvider,
            Provider3<Cookies> cookiesProvider,
            Provider3<Storage> storageProvider,
            Provider3<Executor> executorProvider) {
        return new NewsPresenterFactory(stringProvider, secondStringProvider, configProvider,
                storeProvider, cacheProvider, loggerProvider, clockProvider, networkProvider,
                parserProvider, formatterProvider, trackerProvider, schedulerProvider, cookiesProvider,
                storageProvider, executorProvider);
    }

    /**
     * Needs no factory instance; the ready values go to the NewsPresenter constructor in the same
     * positional order.
     */
    public static NewsPresenter newInstance(Source<String> stringProvider,
            Source<String> secondStringProvider,
            Config config,
            Store store,
            Cache2 cache,
            Logger2 logger,
            Clock clock,
            Network network,
            Parser parser,
            Formatter formatter,
            Tracker tracker,
            Scheduler scheduler,
            Cookies cookies,
            Storage storage,
            Executor executor) {
        return new NewsPresenter(stringProvider, secondStringProvider, config, store, cache, logger,
                clock, network, parser, formatter, tracker, scheduler, cookies, storage, executor);
    }

    @Override
    public NewsPresenter get() {
        // Java evaluates arguments left to right, so the providers are queried in field order,
        // once each per call, and a provider that throws stops the build before the constructor
        // runs.
        return newInstance(stringProvider.get(),
                secondStringProvider.get(),
                configProvider.get(),
                storeProvider.get(),
                cacheProvider.get(),
                loggerProvider.get(),
                clockProvider.get(),
                networkProvider.get(),
                parserProvider.get(),
                formatterProvider.get(),
                trackerProvider.get(),
                schedulerProvider.get(),
                cookiesProvider.get(),
                storageProvider.get(),
                executorProvider.get());
    }
}
