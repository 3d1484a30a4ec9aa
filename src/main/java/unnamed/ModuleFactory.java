/*
 * Firebase Provider that yields the Scheduler held as a ProviderHolder's primary provider.
 * Preconditions.checkNotNull throws when that value is null.
 */
package unnamed;

import com.google.firebase.components.Preconditions;
import com.google.firebase.inject.Provider;

public final class ModuleFactory implements Provider<Scheduler> {
  public final ProviderHolder module;

  public ModuleFactory(ProviderHolder module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    // get delegates to the static provide, so both paths share the null check.
    return provide(module);
  }

  public static ModuleFactory create(ProviderHolder module) {
    return new ModuleFactory(module);
  }

  /** Proxies {@link ProviderHolder#getPrimaryProvider()}. */
  public static Scheduler provide(ProviderHolder instance) {
    return Preconditions.checkNotNull(
        instance.getPrimaryProvider());
  }
}
