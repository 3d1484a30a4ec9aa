/*
 * Builds z23 objects from five injected Providers, which the constructor or create only stores.
 * Each get call asks every provider for a value in parameter order and hands the values to
 * newInstance, which calls the z23 constructor with them. No value is resolved or cached here, so
 * each get yields a new z23. Whether its arguments are new or shared depends on the providers.
 */
package unnamed;

import android.content.Context;
import javax.inject.Provider;

public final class ModelDownloaderFactory implements ba1<z23> {
    public final Provider<Context> contextProvider;

    public final Provider<uf1> optionsProvider;

    public final Provider<c33> settingsProvider;

    public final Provider<fd5> loggingSettingsProvider;

    public final Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloadProvider;

    public ModelDownloaderFactory(Provider<Context> contextProvider,
                                  Provider<uf1> optionsProvider,
                                  Provider<c33> settingsProvider,
                                  Provider<fd5> loggingSettingsProvider,
                                  Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloadProvider) {
        this.contextProvider = contextProvider;
        this.optionsProvider = optionsProvider;
        this.settingsProvider = settingsProvider;
        this.loggingSettingsProvider = loggingSettingsProvider;
        this.downloadProvider = downloadProvider;
    }

    @Override
    public z23 get() {
        // Providers are queried on every call, not at construction, so a failing provider throws
        // from get rather than from create.
        return newInstance(contextProvider.get(), optionsProvider.get(), settingsProvider.get(), loggingSettingsProvider.get(), downloadProvider.get());
    }

    public static ModelDownloaderFactory create(Provider<Context> contextProvider,
                                                Provider<uf1> optionsProvider,
                                                Provider<c33> settingsProvider,
                                                Provider<fd5> loggingSettingsProvider,
                                                Provider<com.google.firebase.ml.modeldownloader.a.a_2> downloadProvider) {
        return new ModelDownloaderFactory(contextProvider, optionsProvider, settingsProvider, loggingSettingsProvider, downloadProvider);
    }

    /**
     * Lets a caller that already holds the five values build a z23 without providers; the argument
     * order matches both get and the z23 constructor.
     */
    public static z23 newInstance(Context context,
                                  uf1 logger,
                                  c33 settings,
                                  fd5 loggingSettings,
                                  com.google.firebase.ml.modeldownloader.a.a_2 download) {
        return new z23(context, logger, settings, loggingSettings, download);
    }
}
