/*
 * Stores an integer as its minimal two's-complement big-endian bytes, compares and hashes it by
 * those bytes, and writes them with a length prefix under tag 2.
 */
package unnamed;

import java.io.IOException;
import java.math.BigInteger;

public class EncodedInteger extends Value {
   public final byte[] bytes;

   public EncodedInteger(long value) {
      // BigInteger.toByteArray keeps a sign byte where needed: 255 becomes 00 FF, -1 becomes FF.
      this.bytes = BigInteger.valueOf(value).toByteArray();
   }

   public EncodedInteger(BigInteger value) {
      this.bytes = value.toByteArray();
   }

   @Override
   public boolean matches(Value value) {
      if (!(value instanceof EncodedInteger)) {
         return false;
      } else {
         EncodedInteger v = (EncodedInteger)value;
         return Bits.areEqual(bytes, v.bytes);
      }
   }

   @Override
   public void writeTo(EncodedWriter w) throws IOException {
      w.writeEncoded(2, bytes);
   }

   @Override
   public int serializedSize() {
      // One tag byte, then the length prefix, then the content; for 255 that is 1 + prefix size +
      // 2.
      return 1 + VarIntSizes.calculateLength(bytes.length) + bytes.length;
   }

   public BigInteger toBigInteger() {
      return new BigInteger(bytes);
   }

   @Override
   public int hashCode() {
      int result = 0;

      for(int i = 0; i != bytes.length; ++i) {
         // Each byte is shifted by 0 to 3 bits according to its position: bytes 01 02 give 1 ^ (2
         // << 1) = 5.
         result ^= (bytes[i] & 255) << i % 4;
      }

      return result;
   }

   @Override
   public String toString() {
      return toBigInteger().toString();
   }
}
