/*
 * Builds an ApplicationValue by taking the Application from the injected provider and passing it
 * to ApplicationModule.provide. The static create and provideValue methods let callers build the
 * factory or produce the value without holding an instance.
 */
package unnamed;

import android.app.Application;
import javax.inject.Provider;

public final class ApplicationFactory implements Factory<ApplicationValue> {
  public final ApplicationModule module;

  public final Provider<Application> applicationProvider;

  public ApplicationFactory(ApplicationModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ApplicationValue get() {
    // The provider is resolved on every get call, so each call asks the module again and nothing
    // is cached here.
    return provideValue(module, applicationProvider.get());
  }

  public static ApplicationFactory create(ApplicationModule module,
      Provider<Application> applicationProvider) {
    return new ApplicationFactory(module, applicationProvider);
  }

  public static ApplicationValue provideValue(ApplicationModule instance, Application application) {
    return Preconditions4.checkNotNull(instance.provide(application));
  }
}
