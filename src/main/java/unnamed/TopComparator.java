/*
 * Orders TextBlocks by the top edge of their boxes, smallest first. detectText uses this to put
 * the highest box first.
 */
package unnamed;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TopComparator<T> implements Comparator {
    public TopComparator() {
    }

    @Override // java.util.Comparator
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((TextBlock) t).getBox().top, ((TextBlock) t2).getBox().top);
    }
}
