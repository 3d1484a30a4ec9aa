/*
 * Returns the ValueModule's provided ModuleValue on each get, with no caching. The static create
 * and provideValue methods let callers build the factory or get the value without an instance.
 */
package unnamed;

public final class ProviderFactory3 implements Factory<ModuleValue> {
  public final ValueModule module;

  public ProviderFactory3(ValueModule module) {
    this.module = module;
  }

  @Override
  public ModuleValue get() {
    return provideValue(module);
  }

  public static ProviderFactory3 create(ValueModule module) {
    return new ProviderFactory3(module);
  }

  public static ModuleValue provideValue(ValueModule instance) {
    return Preconditions4.checkNotNull(instance.provide());
  }
}
