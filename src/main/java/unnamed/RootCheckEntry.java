package unnamed;

import java.io.Serializable;

/**
 * One finding of a root check, as RootErrorDialog receives them under "rootData": what was looked at (the key)
 * and what was found there (the value, null when nothing).
 */
public class RootCheckEntry implements Serializable {
    private final String key;
    private final Object value;

    public RootCheckEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
