/*
 * Combines Closeable and Flushable with f, which returns a dr5, and X, which takes an hw value and
 * a long count; every method except f may throw IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface re5 extends Closeable, Flushable {
    @Override // java.io.Closeable, java.lang.AutoCloseable
    void close() throws IOException;

    @Override // java.io.Flushable
    void flush() throws IOException;

    dr5 f();

    void X(hw data, long count) throws IOException;
}
