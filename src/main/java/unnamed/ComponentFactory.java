/*
 * Produces VersionInfo entries for a Firebase component container, either from a fixed key and
 * value or from a string that the resolver derives from the container's Android Context.
 */
package unnamed;

import android.content.Context;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/** Builds components that provide {@link VersionInfo} values. */
public class ComponentFactory {

  /**
   * The VersionInfo is built once, here, and the component hands out that same instance.
   */
  public static Component<?> simpleComponent(
      final String key, final String value) {
     VersionInfo versionInfo = VersionInfo.create(key, value);
    return Component.ofValue(versionInfo, VersionInfo.class);
  }

  public static Component<?> contextComponent(
          final String key, final StringResolver<Context> valueResolver) {
    // Declaring the Context dependency lets the container supply it, and the resolver runs inside
    // the factory when the container builds the component, not here.
    return Component.builder(VersionInfo.class)
            .add(Dependency.of(Context.class))
            .factory(
                    c -> {
                      Context context = (Context) c.get(Context.class);
                      String value = valueResolver.resolve(context);
                       VersionInfo versionInfo = VersionInfo.create(key, value);
                      return versionInfo;
                    })
            .build();
  }

  /**
   * Does the same lookup as contextComponent's factory, but against a container the caller passes
   * in.
   */
  public static VersionInfo create(
          String key, StringResolver<Context> valueResolver, ComponentContainer container) {
    Context context = (Context) container.get(Context.class);
    String value = valueResolver.resolve(context);
    VersionInfo versionInfo = VersionInfo.create(key, value);
    return versionInfo;
  }

  /** Resolves a {@link String} from a given value. */
  public interface StringResolver<T> {

    String resolve(T t);
  }
}
