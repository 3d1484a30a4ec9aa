/*
 * Builds a LoggingSettings from two injected providers. Each call to get asks both providers for
 * their values. The static newInstance method builds the same object directly from the two values.
 */
package unnamed;

import javax.inject.Provider;

public final class ModelDownloaderFactory2 implements Factory<LoggingSettings> {

    public final Provider<ApplicationProvider> settingsProvider;
    public final Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloaderProvider;

    public ModelDownloaderFactory2(Provider<ApplicationProvider> settingsProvider, Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloaderProvider) {
        this.settingsProvider = settingsProvider;
        this.downloaderProvider = downloaderProvider;
    }

    public static ModelDownloaderFactory2 create(Provider<ApplicationProvider> settingsProvider, Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloaderProvider) {
        return new ModelDownloaderFactory2(settingsProvider, downloaderProvider);
    }

    /**
     * Lets callers that already hold both values build LoggingSettings without going through
     * providers.
     */
    public static LoggingSettings newInstance(ApplicationProvider settings, com.google.firebase.ml.modeldownloader.a.a_2 downloader) {
        return new LoggingSettings(settings, downloader);
    }

    @Override
    public LoggingSettings get() {
        // Delegates to newInstance, so both construction paths pass the settings first and the
        // downloader second.
        return newInstance(settingsProvider.get(), downloaderProvider.get());
    }

}
