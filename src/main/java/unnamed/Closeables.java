/*
 * Closes a resource at the end of a block that may already have failed. With no earlier failure, a
 * close error propagates to the caller. With an earlier failure, a close error is attached to that
 * failure as suppressed, so the first error is the one that survives.
 */
package unnamed;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public final class Closeables {

    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                // With an earlier failure this method returns normally even when close throws, so
                // the caller must still throw cause itself.
                try {
                    closeable.close();
                } catch (Throwable closeException) {
                    ExceptionsKt.addSuppressed(cause, closeException);
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable escapes here unchanged and unwrapped, including a checked IOException
            // from close, even though this method declares none.
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
