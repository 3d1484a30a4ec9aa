/*
 * Immutable set holding exactly one non-null element, answering every query directly from that
 * element without a backing collection.
 */
package unnamed;

import com.google.common.base.Preconditions;

public final class SingletonSet<E> extends BaseImmutableSet<E> {
    public final transient E value;

    public SingletonSet(E value) {
        // Rejects null up front, so the later methods can call the element's methods without
        // checks.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public ReadOnlyIterator<E> iterator() {
        return IteratorUtils.singletonIterator(this.value);
    }

    @Override
    public final int hashCode() {
        // A set's hash is the sum of its element hashes, which here is just the one element's
        // hash.
        return this.value.hashCode();
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public boolean contains(Object target) {
        // Delegates to the element's equals, so contains(null) returns false rather than throwing.
        return this.value.equals(target);
    }

    @Override
    public boolean isPartialView() {
        return false;
    }

    @Override
    public int copyIntoArray(Object[] dst, int offset) {
        // Writes one slot and returns the next free offset; for example, offset 3 returns 4.
        dst[offset] = this.value;
        return offset + 1;
    }

    @Override
    public String toString() {
        String valueString = this.value.toString();
        // The capacity is the element's text length plus two for the brackets; for example, "a"
        // becomes "[a]".
        return new StringBuilder(valueString.length() + 2).append('[').append(valueString).append(']').toString();
    }

    @Override
    public BaseImmutableList<E> asList() {
        return BaseImmutableList.of(this.value);
    }
}
