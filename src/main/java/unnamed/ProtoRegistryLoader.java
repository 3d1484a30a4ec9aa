/*
 * Finds protobuf's ExtensionRegistry by reflection, so the code still works when that class is
 * absent at runtime. registryClass is resolved once, at class initialization. loadRegistry calls a
 * named static no-argument method on it and returns null on any failure, and emptyRegistry falls
 * back to r91.d in that case.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ProtoRegistryLoader {
  public static final Class<?> registryClass = loadRegistryClass();

  public static r91 emptyRegistry() {
    r91 registry = loadRegistry("getEmptyRegistry");
    return registry != null ? registry : r91.d;
  }

  public static final r91 loadRegistry(String methodName) {
    if (registryClass == null) {
      return null;
    } else {
      try {
        Method method = registryClass.getDeclaredMethod(methodName);
        // The null target invokes a static method; a result that is not an r91 throws
        // ClassCastException, which is caught like any other error.
        return (r91) method.invoke(null);
      } catch (Exception ignore) {
        return null;
      }
    }
  }

  public static Class<?> loadRegistryClass() {
    try {
      return Class.forName("com.google.protobuf.ExtensionRegistry");
    } catch (ClassNotFoundException ignore) {
      return null;
    }
  }
}
