/*
 * IOException subtype that carries only a message, handed unchanged to IOException.
 */
package unnamed;

import java.io.IOException;

public class AppIOException extends IOException {
    public AppIOException(String message) {
        super(message);
    }
}
