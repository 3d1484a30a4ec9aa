package unnamed;

import android.view.LayoutInflater;

/**
 * Builds a new ScreenPresenterImpl on every get. Wrap it with ScopedProvider.provider to share one
 * instance.
 */
public final class ScreenPresenterFactory implements Provider4<ScreenPresenterImpl> {
   public final Provider4<DataSource> sourceProvider;
   public final Provider4<LayoutInflater> inflaterProvider;
   public final Provider4<InAppMessage> helperProvider;

   public ScreenPresenterFactory(Provider4<DataSource> sourceProvider, Provider4<LayoutInflater> inflaterProvider, Provider4<InAppMessage> helperProvider) {
      this.sourceProvider = sourceProvider;
      this.inflaterProvider = inflaterProvider;
      this.helperProvider = helperProvider;
   }

   @Override
   public ScreenPresenterImpl get() {
      // The providers are resolved on each get, not at construction.
      return newInstance((DataSource)sourceProvider.get(), (LayoutInflater)inflaterProvider.get(), (InAppMessage)helperProvider.get());
   }

   public static ScreenPresenterFactory create(Provider4<DataSource> sourceProvider, Provider4<LayoutInflater> inflaterProvider, Provider4<InAppMessage> helperProvider) {
      return new ScreenPresenterFactory(sourceProvider, inflaterProvider, helperProvider);
   }

   /**
    * Lets callers that already hold the dependencies build a presenter without providers.
    */
   public static ScreenPresenterImpl newInstance(DataSource source, LayoutInflater inflater, InAppMessage messageHelper) {
      return new ScreenPresenterImpl(source, inflater, messageHelper);
   }
}
