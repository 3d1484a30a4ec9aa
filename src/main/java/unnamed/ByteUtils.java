package unnamed;

/** Utility methods for dealing with byte arrays. */
public abstract class ByteUtils {

  /** Write a 32 bit signed int to a byte array at the specified offset. */
  public static void writeInt(int value, byte[] dest, int offset) {
    // Big-endian: 0x01020304 becomes 01 02 03 04; dest must have offset + 3 in range.
    dest[offset] = (byte) (value >>> 24);
    dest[offset + 1] = (byte) (value >>> 16);
    dest[offset + 2] = (byte) (value >>> 8);
    dest[offset + 3] = (byte) value;
  }

  /**
   * Write first 32 bits of a 64 bit long to a byte array at the specified offset then write the
   * last 32 bits.
   */
  public static void writeLong(long value, byte[] dest, int offset) {
    // High half first, so eight bytes are written in all.
    writeInt((int) (value >>> 32), dest, offset);
    writeInt((int) value, dest, offset + 4);
  }
}
