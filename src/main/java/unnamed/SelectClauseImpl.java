/*
 * Holds the parameter and the three functions of a coroutine select clause, with no logic of its
 * own. The second constructor stores the functions with their wildcard types narrowed by unchecked
 * casts. The first applies a default mask for an omitted argument.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.selects.SelectClause1;
import kotlinx.coroutines.selects.SelectInstance;

public final class SelectClauseImpl<Q> implements SelectClause1<Q> {

    public final Object param;
    public final Function3<Object, Object, Object, Object> processFn;
    public final Function3<SelectInstance<?>, Object, Object, Function3<Throwable, Object, CoroutineContext, Unit>> onCancellationFn;
    public final Function3<Object, SelectInstance<?>, Object, Unit> registerFn;

    public SelectClauseImpl(Object param, Function3 registerFn, Function3 processFn, Function3 onCancellationFn, int mask, DefaultConstructorMarker marker) {
        // Bit 8 of mask marks onCancellationFn as omitted, so null is stored. For example, mask 8
        // gives null, while mask 0 keeps the passed function.
        this(param, registerFn, processFn, (mask & 8) != 0 ? null : onCancellationFn);
    }

    public SelectClauseImpl(Object param, Function3<Object, ? super SelectInstance<?>, Object, Unit> registerFn,
            Function3<Object, Object, Object, ? extends Object> processFn,
            Function3<? super SelectInstance<?>, Object, Object, ? extends Function3<? super Throwable, Object, ? super CoroutineContext, Unit>> onCancellationFn) {
        this.param = param;
        // The cast goes through raw Function3 because the wildcard-typed parameter cannot be cast
        // directly to the concrete field type.
        this.registerFn = (Function3<Object, SelectInstance<?>, Object, Unit>) (Function3) registerFn;
        this.processFn = (Function3<Object, Object, Object, Object>) processFn;
        this.onCancellationFn = (Function3<SelectInstance<?>, Object, Object, Function3<Throwable, Object, CoroutineContext, Unit>>) (Function3) onCancellationFn;
    }
}
