/*
 * Reads the startTime and endTime of one 16-byte entry: two consecutive 8-byte longs in the
 * flagged byte order.
 */
package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 16バイト単位のエントリから開始・終了の値を読み込む
 */
public class LongPairReader extends TimeRange {
  public LongPairReader(ByteChannelReader reader, ByteOrderFlag byteOrderFlag, long position,
      int index) throws IOException {

    ByteBuffer bb = ByteBuffer.allocate(8);
    bb.order(byteOrderFlag.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Index 2 from position 100 reads longs at 132 and 140.
    position += index * 16;
    startTime = reader.readLong(bb, position);
    position += 8;
    endTime = reader.readLong(bb, position);
    // Start, End
  }
}
