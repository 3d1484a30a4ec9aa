/*
 * Turns a list of byte pairs into one byte string by laying each pair's two arrays side by side,
 * first then second; encode and encodeAlternate give the same result.
 */
package unnamed;

import java.util.List;
import java.util.logging.Logger;

/**
 * Converts lists of {@link BytePair} entries into {@link ByteString} values.
 */
public class ByteStringEncoder {
  public static final Logger logger = Logger.getLogger(ByteStringEncoder.class.getName());

  public static ByteString encode(List<BytePair> entries) {
    return ByteStrings.of(flattenPairs(entries));
  }

  public static byte[][] flattenPairs(List<BytePair> entries) {
    // Two slots per entry, e.g. three pairs give six arrays.
    byte[][] result = new byte[entries.size() * 2][];
    int index = 0;
    for (BytePair entry : entries) {
      result[index++] = entry.first.toByteArray();
      result[index++] = entry.second.toByteArray();
    }
    return ByteArrays.toRaw(result);
  }

  public static ByteString encodeAlternate(List<BytePair> entries) {
    return ByteStrings.of(flattenPairs(entries));
  }
}
