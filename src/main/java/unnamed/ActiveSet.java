/*
 * Keeps a set of items compared by identity rather than equals, and calls onFirstAdded when
 * setActive takes it from empty to non-empty and onLastRemoved when setActive empties it.
 * Subclasses supply both callbacks.
 */
package unnamed;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public abstract class ActiveSet<T> {
    public final Set<T> items = Collections.newSetFromMap(new IdentityHashMap<>());

    public abstract void onFirstAdded();

    public abstract void onLastRemoved();

    public final boolean hasActive() {
        return !this.items.isEmpty();
    }

    public final void setActive(T item, boolean active) {
        // The size is read before the change so that the call can tell a transition apart. For
        // example, adding to a set of size 0 fires onFirstAdded, while adding a duplicate to a set
        // of size 2 does nothing.
        int size = this.items.size();
        if (active) {
            this.items.add(item);
            if (size == 0) {
                onFirstAdded();
                return;
            }
            return;
        }
        // Only a removal that took an item out of a one-item set fires onLastRemoved. Removing an
        // absent item leaves everything unchanged.
        if (this.items.remove(item) && size == 1) {
            onLastRemoved();
        }
    }

    public final boolean containsAny(Object... objects) {
        for (Object obj : objects) {
            if (this.items.contains(obj)) {
                return true;
            }
        }
        return false;
    }
}
