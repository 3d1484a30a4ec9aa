/*
 * Adapts a blocking InputStream to the of5 source interface. u0 calls timeout.f(), then reads
 * directly into the tail segment of the hw sink, moves that segment's write position c and the
 * sink size forward, and returns the count or -1 at end of stream. close closes the wrapped
 * stream, and f hands back the timeout.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import kotlin.jvm.internal.Intrinsics;

public class InputStreamSource implements of5 {
    public final InputStream input;
    public final dr5 timeout;

    public InputStreamSource(InputStream input, dr5 timeout) {
        Intrinsics.checkNotNullParameter(input, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = input;
        this.timeout = timeout;
    }

    @Override
    public long u0(hw sink, long byteCount) throws IOException {
        Intrinsics.checkNotNullParameter(sink, "sink");
        // A request for zero bytes returns at once without touching the stream or the timeout. A
        // negative count throws below.
        if (byteCount == 0) {
            return 0;
        }
        if (byteCount >= 0) {
            try {
                this.timeout.f();
                z75 segment = sink.S0(1);
                // Asks for no more than byteCount and no more than the room left after c in the
                // segment's 8192-byte array. For example, with c=8000 and byteCount=1000 it
                // requests 192 bytes.
                int read = this.input.read(segment.a, segment.c, (int) Math.min(byteCount, (long) (8192 - segment.c)));
                if (read == -1) {
                    // Return an unused segment to the pool
                    if (segment.b != segment.c) {
                        return -1L;
                    }
                    // An empty segment is taken off the sink by setting its head a to segment.b(),
                    // then passed to c85.b.
                    sink.a = segment.b();
                    c85.b(segment);
                    return -1L;
                }
                segment.c += read;
                sink.P0(sink.size() + ((long) read));
                return (long) read;
            } catch (AssertionError e) {
                // An AssertionError for which ta3.e holds is rethrown as an IOException; any other
                // one propagates unchanged.
                if (ta3.e(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } else {
            throw new IllegalArgumentException(("byteCount < 0: " + byteCount).toString());
        }
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    @Override
    public dr5 f() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "source(" + this.input + ')';
    }
}
