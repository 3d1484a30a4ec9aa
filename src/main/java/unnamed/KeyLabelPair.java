/*
 * Immutable key and label pair. getLabel exposes the label, and the key is read from its public
 * field.
 */
package unnamed;

public final class KeyLabelPair implements Labeled2 {
    public final String key;
    public final String label;

    public KeyLabelPair(String key, String label) {
        this.key = key;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return this.label;
    }
}
