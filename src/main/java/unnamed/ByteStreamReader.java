/*
 * Reads bytes from an underlying source: single unsigned bytes, array, buffer and stream copies,
 * skips, mark and reset, and a sub-reader of a given length. release has an empty default, so
 * implementations override it only when needed.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public interface ByteStreamReader extends Closeable {
  boolean markSupported();

  int readUnsignedByte();

  int available();

  void mark();

  void readInto(ByteBuffer byteBuffer);

  void writeTo(OutputStream outputStream, int length) throws IOException;

  void skipBytes(int length);

  ByteStreamReader slice(int length);

  void reset();

  @Override
  void close();

  void readBytes(byte[] dest, int offset, int length);

  default void release() {
  }
}
