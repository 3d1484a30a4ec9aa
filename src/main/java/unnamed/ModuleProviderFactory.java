/*
 * Supplies a u15 from the given ProviderHolder's fallback provider. get() and the static
 * provideInstance share one path through Preconditions4.e, and create only wraps the constructor.
 */
package unnamed;

public final class ModuleProviderFactory implements aa1<u15> {
  public final ProviderHolder module;

  public ModuleProviderFactory(ProviderHolder module) {
    this.module = module;
  }

  @Override
  public u15 get() {
    return provideInstance(module);
  }

  public static ModuleProviderFactory create(ProviderHolder module) {
    return new ModuleProviderFactory(module);
  }

  public static u15 provideInstance(ProviderHolder module) {
    return Preconditions4.e(module.getFallbackProvider());
  }
}
