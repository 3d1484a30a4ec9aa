/*
 * Subtype of BaseException built from a message string alone.
 */
package unnamed;

public class ConfigException extends BaseException {

    public ConfigException(String message) {
        super(message);
    }
}
