/*
 * Collects bytes in memory and returns the backing array itself, without copying, only when the
 * writes filled its capacity exactly.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExactByteArrayStream extends ByteArrayOutputStream {
    public ExactByteArrayStream(int size) {
        super(size);
    }
    public byte[] toByteArrayExact() throws IOException {
        if (buf.length != count)
            throw new IOException("Size supplied is too small");
        return buf;
    }
}
