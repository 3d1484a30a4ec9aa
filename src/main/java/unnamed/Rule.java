package unnamed;

import kotlin.Unit;

/**
 * Pairs a test on an input with the actions tied to that input.
 */
public abstract class Rule<F> {
    public abstract boolean accepts(F f);

    public abstract Continuation2<Unit>[] getActions(F f);
}
