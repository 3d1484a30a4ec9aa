package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class EmptyCallbackArray {
    /**
     * Shared zero-length continuation array for use wherever an empty callback list is needed.
     */
    public static final Continuation<Unit>[] EMPTY_ARRAY = new Continuation[0];
}
