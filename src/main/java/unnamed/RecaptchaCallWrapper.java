/*
 * Continuation that returns a successful task unchanged. When the failure is one that zzadr.zzc
 * accepts, it fetches a new Recaptcha token for the same tenant and action and chains the stored
 * continuation onto that fetch. Any other failure is returned as it is.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzadr;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;

/**
 * Retries with a freshly fetched Recaptcha token when the first attempt failed with an invalid token.
 */
public final class RecaptchaCallWrapper implements Continuation {
    public final String tenantId;
    public final RecaptchaTokenFetcher tokenFetcher;
    public final RecaptchaAction action;
    public final Continuation continuation;

    public RecaptchaCallWrapper(
            String tenantId,
            RecaptchaTokenFetcher tokenFetcher,
            RecaptchaAction action,
            Continuation continuation
    ) {
        this.tenantId = tenantId;
        this.tokenFetcher = tokenFetcher;
        this.action = action;
        this.continuation = continuation;
    }


    @Override
    public final Object then(Task task) throws Exception {
        if (task.isSuccessful()) return task;
        // checkNotNull throws if a failed task reports no exception, so this path requires a
        // failure cause.
        if (zzadr.zzc(Preconditions.checkNotNull(task.getException()))) {
            if (Log.isLoggable("RecaptchaCallWrapper", 4)) {
                Log.i("RecaptchaCallWrapper", "Invalid token - Refreshing Recaptcha Enterprise config and fetching new token for tenant " + this.tenantId);
            }

            // The new task replaces the failed one and completes with the task the stored
            // continuation produces once the token fetch finishes.
            task = this.tokenFetcher.fetchRecaptchaToken(this.tenantId, true, this.action)
                    .continueWithTask(this.continuation);
        }
        return task;
    }
}
