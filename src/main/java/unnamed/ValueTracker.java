/*
 * Records float values by key into per-key ValueEntry accumulators while enabled, and reports each
 * value recorded under the key "__container" to every registered listener. While disabled, record
 * stores and reports nothing. The comparator orders key and value pairs from largest value to
 * smallest.
 */
package unnamed;

import androidx.collection.ArraySet;
import androidx.core.util.Pair;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ValueTracker {

    /**
     * Starts off, so record ignores values until setEnabled(true).
     */
    public boolean enabled = false;

    /**
     * ArraySet keeps listeners unique, so adding the same listener twice still notifies it once
     * per value.
     */
    public final Set<ValueListener> listeners = new ArraySet<>();

    public final Map<String, ValueEntry> entries = new HashMap<>();

    public final Comparator<Pair<String, Float>> comparator = new ValueTrackerComparator();

    /** Orders pairs by their value, largest first. */
    final class ValueTrackerComparator implements Comparator<Pair<String, Float>> {
        ValueTrackerComparator() {
        }

        @Override
        public int compare(Pair<String, Float> pair, Pair<String, Float> pair2) {
            float floatValue = pair.second.floatValue();
            float floatValue2 = pair2.second.floatValue();
            if (floatValue2 > floatValue) {
                return 1;
            }
            // For values 3 and 5 the result is 1, so 5 sorts first; equal values and any NaN give
            // 0.
            return floatValue > floatValue2 ? -1 : 0;
        }
    }

    public interface ValueListener {
        void onValue(float f);
    }

    public void record(String str, float f) {
        if (this.enabled) {
            ValueEntry entry = this.entries.get(str);
            // Created on the first value for a key and reused for later ones.
            if (entry == null) {
                entry = new ValueEntry();
                this.entries.put(str, entry);
            }
            entry.add(f);
            // Only values under this one key reach listeners, and they get the raw value, not the
            // accumulated entry.
            if (str.equals("__container")) {
                for (ValueListener listener : this.listeners) {
                    listener.onValue(f);
                }
            }
        }
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }
}
