/*
 * Provider that builds a new ScreenPresenterImpl on each get from the current values of three
 * injected providers, with no caching of its own. create and newInstance are static routes to the
 * same construction, for callers that hold providers or ready values respectively.
 */
package unnamed;

import android.view.LayoutInflater;
import javax.inject.Provider;

public final class ScreenPresenterFactory implements Provider<ScreenPresenterImpl> {
   public final Provider<DataSource> sourceProvider;
   public final Provider<LayoutInflater> inflaterProvider;
   public final Provider<InAppMessage> helperProvider;

   public ScreenPresenterFactory(Provider<DataSource> sourceProvider, Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> helperProvider) {
      this.sourceProvider = sourceProvider;
      this.inflaterProvider = inflaterProvider;
      this.helperProvider = helperProvider;
   }

   @Override
   public ScreenPresenterImpl get() {
      // All three providers are queried in argument order on every call: data source, inflater,
      // then message helper.
      return newInstance((DataSource)sourceProvider.get(), (LayoutInflater)inflaterProvider.get(), (InAppMessage)helperProvider.get());
   }

   public static ScreenPresenterFactory create(Provider<DataSource> sourceProvider, Provider<LayoutInflater> inflaterProvider, Provider<InAppMessage> helperProvider) {
      return new ScreenPresenterFactory(sourceProvider, inflaterProvider, helperProvider);
   }

   public static ScreenPresenterImpl newInstance(DataSource source, LayoutInflater inflater, InAppMessage messageHelper) {
      return new ScreenPresenterImpl(source, inflater, messageHelper);
   }
}
