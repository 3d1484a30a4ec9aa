// Stand-in for the older LINE SDK's login session (no registry serves that SDK): signs in and out. Sign-in
// succeeds only when LineSdkHolder.signedInProfile is set, else it is cancelled.
package unnamed;

import android.app.Activity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class LineLoginSession {
    private boolean loggedIn;

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    public synchronized Future<?> logout() {
        loggedIn = false;
        return CompletableFuture.completedFuture(null);
    }

    public LoginFuture login(Activity activity) {
        LineLoginOutcome outcome;
        synchronized (this) {
            loggedIn = LineSdkHolder.signedInProfile != null;
            outcome = new LineLoginOutcome(loggedIn ? LineLoginOutcome.Status.SUCCESS : LineLoginOutcome.Status.CANCELED, null);
        }
        return new LoginFuture(outcome);
    }

    /** A finished sign-in: a listener added to it is told at once. */
    public static final class LoginFuture {
        private final LineLoginOutcome outcome;

        LoginFuture(LineLoginOutcome outcome) {
            this.outcome = outcome;
        }

        public void addListener(LineLoginResultListener listener) {
            listener.onComplete(outcome);
        }
    }
}
