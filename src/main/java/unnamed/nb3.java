/*
 * Runs an undelivered-element callback on one element and turns any throwable it raises into a zw5
 * whose message names the element.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public final class nb3 {
    public static final <E> void a(Function1<? super E, Unit> onUndeliveredElement, E element, CoroutineContext context) {
        zw5 ex = b(onUndeliveredElement, element, null);
        if (ex != null) {
            kotlinx.coroutines.a.a(context, ex);
        }
    }

    public static zw5 c(Function1 oneArgFunction, Object obj, zw5 undeliveredElementException, int mask, Object unused) {
        // Bit value 2 in mask drops the passed exception. For example, mask 2 or 3 starts from
        // null, while mask 0 keeps it.
        if ((mask & 2) != 0) {
            undeliveredElementException = null;
        }
        return b(oneArgFunction, obj, undeliveredElementException);
    }

    public static final <E> zw5 b(
            Function1<? super E, Unit> onUndeliveredElement, E element, zw5 undeliveredElementException) {
        try {
            onUndeliveredElement.invoke(element);
        } catch (Throwable throwable) {
            // A new zw5 is made only when none was passed, or when the passed one already has this
            // throwable as its cause. Otherwise the throwable goes to z71.a with the existing one,
            // which is then returned.
            if (undeliveredElementException == null || undeliveredElementException.getCause() == throwable) {
                return new zw5("Exception in undelivered element handler for " + element, throwable);
            }
            z71.a(undeliveredElementException, throwable);
        }
        return undeliveredElementException;
    }
}
