/*
 * Singleton u85 whose iterator method returns the shared g41.a object on every call.
 */
package unnamed;

import java.util.Iterator;

public final class EmptyIterable implements u85 {
    public static final EmptyIterable INSTANCE = new EmptyIterable();

    @Override
    public Iterator iterator() {
        return g41.a;
    }
}
