package unnamed;

import java.io.IOException;

/**
 * A value that can be compared with other values and written to an {@link EncodedWriter}.
 */
public abstract class Value extends Element {

  @Override
  public Value toValue() {
    return this;
  }

  /**
   * Tests whether the other value matches this one.
   */
  public abstract boolean matches(Value other);

  /**
   * Writes the encoding of this value to the writer.
   */
  public abstract void writeTo(EncodedWriter writer) throws IOException;

  /**
   * Returns the encoded size of this value.
   */
  public abstract int serializedSize() throws IOException;

  /**
   * Returns this unchanged unless a subclass overrides it.
   */
  public Value normalize() {
    return this;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Only a ValueHolder argument can be equal, by comparing its value with matches; any other
    // object is unequal unless it is this same instance.
    return obj instanceof ValueHolder && matches(((ValueHolder) obj).getValue());
  }

  @Override
  public abstract int hashCode();
}
