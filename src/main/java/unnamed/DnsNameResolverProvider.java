/*
 * Registers a name resolver factory for the "dns" scheme. newNameResolver accepts only URIs whose
 * scheme is "dns", takes the host name from the URI path, and builds a DnsNameResolver from the
 * URI authority, the caller's args, the shared resolver resource, a fresh stopwatch and the
 * isAndroid flag. The other methods report the scheme, the address type produced, availability and
 * priority.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import com.google.common.base.Preconditions;

/** A provider for {@link DnsNameResolver}. */
public final class DnsNameResolverProvider extends NameResolverProvider {

  /**
   * Computed once, when the class loads, and passed to every resolver this provider creates.
   */
  public static final boolean isAndroid = ClassLoaders.isUsable(DnsNameResolverProvider.class.getClassLoader());

  @Override
  public String getDefaultScheme() {
    return "dns";
  }

  @Override
  public NameResolver newNameResolver(URI targetUri, NameResolver.Args args) {
    // The scheme comparison is case-sensitive, so a URI with any other scheme string falls through
    // to the null return.
    if ("dns".equals(targetUri.getScheme())) {
      String targetPath = Preconditions.checkNotNull(targetUri.getPath(), "targetPath");
      Preconditions.checkArgument(
          targetPath.startsWith("/"),
          "the path component (%s) of the target (%s) must start with '/'",
          targetPath,
          targetUri);
      String name = targetPath.substring(1);
      return new DnsNameResolver(
          targetUri.getAuthority(),
          name,
          args,
          ResolverDefaults.SHARED_RESOURCE,
          Stopwatches.create(),
          isAndroid);
    } else {
      // Any scheme other than "dns" gets no resolver from this provider.
      return null;
    }
  }

  @Override
  public Collection<Class<? extends SocketAddress>> getProducedSocketAddressTypes() {
    return Collections.singleton(InetSocketAddress.class);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public int getPriority() {
    return 5;
  }
}
