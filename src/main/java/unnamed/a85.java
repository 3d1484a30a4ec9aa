/*
 * Node of a concurrent linked list whose removal depends on one atomic int holding a pointer count
 * and a cleaned-slot count. The node counts as removed once no pointers remain, the cleaned count
 * equals getMaxSlots and removal is not blocked.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import kotlin.coroutines.CoroutineContext;

public abstract class a85<S extends a85<S>> extends ConcurrentListNode<S> implements NotFinished {
    /**
     * Binds to the field by name, so the field must stay a volatile int named
     * cleanedAndPointers$volatile.
     */
    public static final AtomicIntegerFieldUpdater cleanedAndPointersUpdater = AtomicIntegerFieldUpdater.newUpdater(a85.class, "cleanedAndPointers$volatile");
    public final long segmentId;
    // Pointer count lives above bit 16, the count of cleaned slots below it.
    private volatile int cleanedAndPointers$volatile;

    public a85(long id, S s, int pointers) {
        super(s);
        this.segmentId = id;
        this.cleanedAndPointers$volatile = pointers << 16;
    }

    public static final AtomicIntegerFieldUpdater getUpdater() {
        return cleanedAndPointersUpdater;
    }

    @Override
    public boolean isRemoved() {
        return getUpdater().get(this) == getMaxSlots() && !isRemovalBlocked();
    }

    public abstract void cleanupSlot(int index, Throwable cause, CoroutineContext context);

    public final boolean decrementPointers() {
        // Drops one pointer. With maxSlots 32, one pointer and 32 cleaned slots, 65568 becomes 32,
        // so the call returns true.
        return getUpdater().addAndGet(this, -65536) == getMaxSlots() && !isRemovalBlocked();
    }

    public abstract int getMaxSlots();

    public final void incrementPointers() {
        if (getUpdater().incrementAndGet(this) == getMaxSlots()) {
            unlink();
        }
    }

    public final boolean tryIncrementPointers() {
        AtomicIntegerFieldUpdater updater = getUpdater();
        while (true) {
            int i = updater.get(this);
            // Refuses a pointer on a node that is already removable. A failed compareAndSet
            // retries with a fresh read.
            if (i == getMaxSlots() && !isRemovalBlocked()) {
                return false;
            }
            if (updater.compareAndSet(this, i, i + 65536)) {
                return true;
            }
        }
    }
}
