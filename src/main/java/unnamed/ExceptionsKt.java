/*
 * Adds a throwable to another's suppressed list through SuppressionSupport, skipping self-pairs
 * because Throwable rejects suppressing itself.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public class ExceptionsKt  {
   
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            SuppressionSupport.instance.addSuppressed(throwable, exception);
        }
    }

}
