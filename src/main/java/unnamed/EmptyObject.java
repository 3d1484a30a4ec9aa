/*
 * A shared empty value whose instances all compare equal to each other and share one hash code.
 */
package unnamed;

public final class EmptyObject extends EmptyValueBase {

  public static final EmptyObject INSTANCE = new EmptyObject();

  @Deprecated
  public EmptyObject() {
  }

  @Override
  public boolean equals(final Object val1) {
    return val1 instanceof EmptyObject;
  }

  @Override
  public int hashCode() {
    return EmptyObject.class.hashCode();
  }
}
