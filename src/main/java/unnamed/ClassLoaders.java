/*
 * Reports whether a class loader is usable by delegating to ClassLoaderUtils.check.
 */
package unnamed;

public final class ClassLoaders
{
    public static boolean isUsable(ClassLoader classLoader) {
        return ClassLoaderUtils.check(classLoader);
    }
}
