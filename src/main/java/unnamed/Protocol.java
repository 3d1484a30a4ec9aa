/*
 * Self-typed base for protocols, looked up by name through the shared ProtocolRegistry; each
 * subtype supplies its ProtocolSpec.
 */
package unnamed;

public abstract class Protocol<T extends Protocol<T>> {

  public static Protocol<?> of(String name) {
    return ProtocolRegistry.getInstance().lookup(name);
  }

  public abstract ProtocolSpec getSpec();
}
