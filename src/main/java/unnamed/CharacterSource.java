/*
 * Adapts an iterable of strings to Kotlin's Grouping. Each string is used as its own key, so
 * GroupingKt.eachCount tallies how often each string occurs.
 */
package unnamed;

import java.util.Iterator;

import kotlin.collections.Grouping;

public final class CharacterSource implements Grouping {
    public final Iterable source;

    @Override // kotlin.collections.Grouping
    public Object keyOf(Object str) {
        return (String) str;
    }

    public CharacterSource(Iterable iterable) {
        this.source = iterable;
    }

    @Override // kotlin.collections.Grouping
    public Iterator<String> sourceIterator() {
        return this.source.iterator();
    }
}
