/*
 * Provider that builds a CardRenderer from three other providers: get asks each provider for one
 * value and passes them to newPresenter, which only calls the CardRenderer constructor.
 */
package unnamed;

import android.view.LayoutInflater;

public final class PresenterFactory implements ValueProvider<CardRenderer> {

  public final ValueProvider<DataSource> sourceProvider;
  public final ValueProvider<LayoutInflater> inflaterProvider;
  public final ValueProvider<InAppMessage> helperProvider;

  public PresenterFactory(
      ValueProvider<DataSource> sourceProvider,
      ValueProvider<LayoutInflater> inflaterProvider,
      ValueProvider<InAppMessage> helperProvider) {
    this.sourceProvider = sourceProvider;
    this.inflaterProvider = inflaterProvider;
    this.helperProvider = helperProvider;
  }

  /**
   * Every call yields a new CardRenderer, and the providers are queried in the order source,
   * inflater, helper because Java evaluates arguments left to right.
   */
  @Override
  public CardRenderer get() {
    return newPresenter(
        sourceProvider.get(),
        inflaterProvider.get(),
        helperProvider.get());
  }

  public static PresenterFactory create(
      ValueProvider<DataSource> sourceProvider,
      ValueProvider<LayoutInflater> inflaterProvider,
      ValueProvider<InAppMessage> helperProvider) {
    return new PresenterFactory(sourceProvider, inflaterProvider, helperProvider);
  }

  public static CardRenderer newPresenter(
      DataSource source, LayoutInflater inflater, InAppMessage helper) {
    return new CardRenderer(source, inflater, helper);
  }
}
