/*
 * Names a message encoding and wraps an output stream so that it applies that encoding.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public interface MessageEncoder {
    String getMessageEncoding();
    
    OutputStream wrapStream(final OutputStream p0) throws IOException;
}
