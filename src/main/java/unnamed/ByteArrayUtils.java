/*
 * Converts a ByteContainer to a byte array by returning the array its getBytes method supplies.
 */
package unnamed;

/**
 * バイナリへの変換箇所
 */
public final class ByteArrayUtils {

  public static byte[] toBytes(ByteContainer bytes) {
    return bytes.getBytes();
  }
}
