package unnamed;

import kotlin.Unit;

public final class EmptyCallbackArray {
    /**
     * One shared zero-length array; with no slots, it can be reused without copying.
     */
    public static final Continuation2<Unit>[] EMPTY_ARRAY = new Continuation2[0];
}
