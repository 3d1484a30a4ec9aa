/*
 * Returns the shared COROUTINE_SUSPENDED marker from SuspensionState.
 */
package unnamed;

public class CoroutineIntrinsics extends ContinuationUtils {
    public static Object getCoroutineSuspended() {
        return SuspensionState.COROUTINE_SUSPENDED;
    }
}
