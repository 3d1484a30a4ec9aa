/*
 * Input stream wrapper that caps how many bytes read and skip may take after mark is called, until
 * reset removes the cap. allowedBytes clamps each request to the remaining allowance, and
 * consumeLimit subtracts what the underlying stream actually delivered.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A limited view of a {@link InputStream} */
public class LimitedInputStream extends FilterInputStream {
  /**
   * Integer.MIN_VALUE means no cap; any other value is the remaining byte count, and 0 makes reads
   * report end of stream.
   */
  public int limit = Integer.MIN_VALUE;

  public LimitedInputStream(@NonNull InputStream in) {
    super(in);
  }

  @Override
  public int available() throws IOException {
    return (this.limit == Integer.MIN_VALUE) ? super.available() : Math.min(limit, super.available());
  }

  public final long allowedBytes(long attemptedBytes) {
    // limit reached
    if (this.limit == 0) {
      return -1;
    }
    // limit is set
    if (this.limit != Integer.MIN_VALUE) {
      // For example, with limit 10 and a 64-byte request, only 10 bytes are requested from the
      // underlying stream.
      if (attemptedBytes > this.limit) {
        return this.limit;
      }
    }

    return attemptedBytes;
  }

  public final void consumeLimit(long bytes) {
    // A count of -1 means the underlying stream hit its end, so there is nothing to subtract.
    if (this.limit == Integer.MIN_VALUE || bytes == -1L) {
      // nothing to update
      return;
    }
    this.limit -= bytes;
  }

  @Override
  public int read() throws IOException {
    if (allowedBytes(1) == -1) {
      return -1;
    }
    int read = super.read();
    consumeLimit(1);
    return read;
  }

  @Override
  public int read(@NonNull byte[] buffer, int byteOffset, int byteCount)
      throws IOException {
    long allowance = allowedBytes(byteCount);
    if (allowance == -1L) {
      return -1;
    }
    int read = super.read(buffer, byteOffset, (int) allowance);
    consumeLimit(read);
    return read;
  }

  @Override
  public synchronized void mark(int readLimit) {
    super.mark(readLimit);
    // Starts a fresh allowance of readLimit bytes, so no more than that can be read or skipped
    // between this mark and reset.
    this.limit = readLimit;
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    // After reset there is no cap until mark is called again.
    this.limit = Integer.MIN_VALUE;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long allowance = allowedBytes(byteCount);
    // At the cap this reports 0 bytes skipped, because skip returns a count rather than an
    // end-of-stream marker.
    if (allowance == -1) {
      return 0;
    }
    long skipped = super.skip(allowance);
    consumeLimit(skipped);
    return skipped;
  }
}
