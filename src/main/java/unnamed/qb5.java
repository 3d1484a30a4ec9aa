/*
 * Presents an ip2 backing map as a Set, where an element is a member exactly when it is a key in
 * backing. Single-element operations go straight to backing. The bulk operations first call
 * backing.m() and then use the x0 base implementations. build calls backing.l() and returns this
 * set, or the shared EMPTY instance when the set has no elements.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class qb5<E> extends x0<E> implements Set<E>, Serializable, ke2 {

    public final Set<E> build() {
        this.backing.l();
        // A set with three elements returns itself, while an empty one returns EMPTY whatever its
        // own backing holds.
        return this.size() > 0 ? (Set)this : (Set) EMPTY;
    }

    @Override
    public Iterator<E> iterator() {
        return this.backing.D();
    }

    @Override
    public int b() {
        return this.backing.size();
    }

    @Override
    public boolean contains(Object element) {
        return this.backing.containsKey(element);
    }

    @Override
    public boolean add(E element) {
        int count;
        // add reports true only when j returns zero or more; a negative result counts as no
        // insertion.
        count = this.backing.j(element) >= 0 ? 1 : 0;
        return count != 0;
    }

    @Override
    public boolean remove( Object element) {
        return this.backing.M((E)element) == true;
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        this.backing.m();
        return super.addAll(elements);
    }

    @Override
    public boolean removeAll(Collection<? extends Object> elements) {
        this.backing.m();
        return super.removeAll(elements);
    }

    @Override
    public boolean retainAll(Collection<? extends Object> elements) {
        this.backing.m();
        return super.retainAll(elements);
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }


    public final ip2<E, ?> backing;
    public static final qb5 EMPTY;

    public static final Companion COMPANION;

    static {
        Companion companion = new Companion(null);
        COMPANION = companion;
        // EMPTY is created once at class initialization over ip2.Y.e(), and build hands it back
        // for every empty set.
        EMPTY = new qb5(ip2.Y.e());
    }

    public qb5(ip2<E, ?> backing) {
        super();
        this.backing = backing;
    }

    public qb5() {
        // The no-argument form gives each new set its own fresh ip2 backing.
        this(new ip2());
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }
    }
}
