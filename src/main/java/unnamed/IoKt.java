/*
 * Stateless static entry points, each forwarding its arguments unchanged to ua3 or va3. Files,
 * sockets and Java streams become re5 sinks or of5 sources, and toBufferedSink and
 * toBufferedSource wrap those as ww and xw. The declared FileNotFoundException and IOException
 * come from the delegates, since these methods add no logic of their own.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class IoKt {
    /**
     * The result comes wholly from ua3.c.
     */
    public static final boolean isAssertionFailure(final AssertionError error) {
        return ua3.c(error);
    }

    public static final re5 fileSink(final File file) throws FileNotFoundException {
        return ua3.d(file);
    }

    public static final re5 blackholeSink() {
        return va3.a();
    }

    /**
     * Buffered wrapping is done in va3, not ua3, like toBufferedSource.
     */
    public static final ww toBufferedSink(final re5 sink) {
        return va3.b(sink);
    }

    public static final re5 appendToFileSink(final File file) throws FileNotFoundException {
        return ua3.b(file);
    }

    public static final re5 outputStreamSink(final OutputStream stream) {
        return ua3.f(stream);
    }

    public static final re5 socketSink(final Socket socket) throws IOException {
        return ua3.g(socket);
    }

    public static final of5 fileSource(final File file) throws FileNotFoundException {
        return ua3.i(file);
    }

    public static final of5 socketSource(final Socket socket) throws IOException {
        return ua3.k(socket);
    }

    public static final xw toBufferedSource(final of5 source) {
        return va3.c(source);
    }

    public static final of5 inputStreamSource(final InputStream stream) {
        return ua3.j(stream);
    }

    /**
     * append is passed to ua3.e as is; how it is applied is decided there.
     */
    public static final re5 fileSinkWithAppend(final File file, final boolean append)
            throws FileNotFoundException {
        return ua3.e(file, append);
    }

    /**
     * append, mask and o reach ua3.h unchanged, so any defaults chosen by mask are applied there.
     */
    public static re5 fileSinkWithDefaults(final File file, boolean append, int mask, final Object o)
            throws FileNotFoundException {
        return ua3.h(file, append, mask, o);
    }
}
