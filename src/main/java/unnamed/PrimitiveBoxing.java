/*
 * Wraps primitives in box types. int and long use constructors, so each call returns a new object;
 * boolean autoboxes.
 */
package unnamed;

public final class PrimitiveBoxing {
  public static final Boolean boxBoolean(boolean value) {
    return value;
  }

  public static final Integer boxInt(int value) {
    return new Integer(value);
  }

  public static final Long boxLong(long value) {
    return new Long(value);
  }
}
