package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads the two 4-byte values of entry {@code i} in a table of 8-byte entries. */
public class OffsetPairEntry extends TimeRange {

  public OffsetPairEntry(ByteChannelReader reader, ByteOrderFlag byteOrderFlag, long offset, int i) throws IOException {
    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
    // The flag sets the byte order for both reads.
    byteBuffer.order(byteOrderFlag.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    // Entries are 8 bytes long. For example, entry 3 at offset 100 starts at 124, and its second
    // value is at 128.
    long pos = offset + 8 * i;
    this.startTime = reader.readWord(byteBuffer, pos);
    this.endTime = reader.readWord(byteBuffer, pos + 4);
  }
}
