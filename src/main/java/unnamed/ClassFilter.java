/*
 * Declares two checks: whether a given class is allowed, and whether a TypeInfo type is allowed.
 */
package unnamed;

public interface ClassFilter {
    boolean isClassAllowed(Class<?> cls);

    boolean isTypeAllowed(TypeInfo type);
}
