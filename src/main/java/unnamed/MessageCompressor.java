/*
 * Pairs a stream wrapper for each direction with the encoding name it reports. Gzip goes through
 * the JDK gzip streams, and identity hands both streams back unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public interface MessageCompressor extends MessageEncoder, MessageDecoder {

    final class GzipCompressor implements MessageCompressor {
        @Override
        public InputStream decompress(InputStream in) throws IOException {
            // The gzip header is read here, so an empty or non-gzip stream fails with an
            // IOException at once.
            return new GZIPInputStream(in);
        }

        @Override
        public OutputStream wrapStream(OutputStream out) throws IOException {
            // The returned stream must be finished or closed to write the gzip trailer.
            return new GZIPOutputStream(out);
        }

        @Override
        public String getMessageEncoding() {
            return "gzip";
        }
    }

    final class IdentityCompressor implements MessageCompressor {

        public static final MessageCompressor INSTANCE = new IdentityCompressor();

        @Override
        public InputStream decompress(InputStream in) {
            return in;
        }

        @Override
        public OutputStream wrapStream(OutputStream out) {
            return out;
        }

        @Override
        public String getMessageEncoding() {
            return "identity";
        }
    }
}
