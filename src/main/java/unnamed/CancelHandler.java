/*
 * Cancellation callback type that is also a StateMarker. UserSupplied adapts a Kotlin function and
 * passes the cancel cause straight to it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface CancelHandler extends StateMarker {
   void onCancel(Throwable t);

   public static final class UserSupplied implements CancelHandler {
      public final Function1<Throwable, Unit> callback;

      public UserSupplied(Function1<? super Throwable, Unit> callback) {
         this.callback = (Function1<Throwable, Unit>)callback;
      }

      @Override
      public void onCancel(Throwable t) {
         this.callback.invoke(t);
      }

      @Override
      public String toString() {
         // Debug label built from the callback's simple class name and this handler's hex address.
         return "CancelHandler.UserSupplied[" + DebugStrings.classSimpleName(this.callback) + "@" + DebugStrings.hexAddress(this) + ']';
      }
   }
}
