package unnamed;

import java.util.Iterator;

/**
 * Keys each element by the string itself, so counts are per distinct string.
 */
public final class CharacterSource implements KeyedSource {
    public final Iterable source;

    @Override // unnamed.KeyedSource
    public Object keyOf(Object str) {
        // A non-String element throws ClassCastException.
        return (String) str;
    }

    public CharacterSource(Iterable iterable) {
        this.source = iterable;
    }

    @Override // unnamed.KeyedSource
    public Iterator<String> sourceIterator() {
        return this.source.iterator();
    }
}
