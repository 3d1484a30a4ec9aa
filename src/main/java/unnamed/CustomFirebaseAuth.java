/*
 * FirebaseAuth subclass whose only constructor forwards every argument, in the same order, to the
 * FirebaseAuth constructor and adds no behaviour. The qualifier annotations tell apart the several
 * parameters of type Executor.
 */
package unnamed;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import com.google.firebase.concurrent.UiExecutor;

public final class CustomFirebaseAuth extends FirebaseAuth {

    public CustomFirebaseAuth(ApplicationProvider app, Lazy<AuthProvider> auth, Lazy<TokenProvider> tokenProvider, @LiteExecutor Executor liteTaskExecutor, @BlockingExecutor Executor blockingExecutor, @UiExecutor Executor uiExecutor, @UiExecutor ScheduledExecutorService scheduledExecutorService, @TaskExecutor Executor taskExecutor) {
        super(app, auth, tokenProvider, liteTaskExecutor, blockingExecutor, uiExecutor, scheduledExecutorService, taskExecutor);
    }
}
