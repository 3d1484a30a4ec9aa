/*
 * A shared FlowCollector that discards every value it receives. Reuse INSTANCE, because emit keeps
 * no state.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * A collector that does nothing.
 */
public final class EmptyCollector implements FlowCollector<Object> {
   public static final EmptyCollector INSTANCE;

   static {
      EmptyCollector collector = new EmptyCollector();
      INSTANCE = collector;
   }

   @Override
   public Object emit(Object value, Continuation<? super Unit> continuation) {
      // Returns Unit immediately, so emitting never suspends.
      return Unit.INSTANCE;
   }
}
