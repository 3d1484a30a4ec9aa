/*
 * Exposes one shared provider whose get passes the client from ClientModule through
 * Checks.checkNotNull.
 */
package unnamed;

public final class ClientProvider implements Provider3<ApiClient> {
  @Override
  public ApiClient get() {
    return provideClient();
  }

  public static ClientProvider getInstance() {
    return Holder.INSTANCE;
  }

  public static ApiClient provideClient() {
    return Checks.checkNotNull(ClientModule.provideClient());
  }

  /**
   * The holder class is initialized only when INSTANCE is first read, which makes the singleton
   * lazy.
   */
  public static final class Holder {
    public static final ClientProvider INSTANCE = new ClientProvider();

    public static ClientProvider getInstance() {
      return INSTANCE;
    }
  }
}
