/*
 * Abstract rule over values of type F: accepts tests a value, and getActions returns Continuation
 * actions for it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class Rule<F> {
    public abstract boolean accepts(F f);

    public abstract Continuation<Unit>[] getActions(F f);
}
