/*
 * When a sign-in task succeeds, casts the result to AuthResult and completes the stored
 * TaskCompletionSource with it. It then calls a static AuthManager method, passing the stored
 * context.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthResult;

public final class SignInSuccessListener implements OnSuccessListener {
    public final TaskCompletionSource taskCompletionSource;
    public final Context context;

    /**
     * The AuthManager argument is not stored; only the completion source and the context are kept.
     */
    public SignInSuccessListener(AuthManager authManager, TaskCompletionSource taskCompletionSource, Context context) {
        this.taskCompletionSource = taskCompletionSource;
        this.context = context;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        AuthResult authResult = (AuthResult) obj;
        this.taskCompletionSource.setResult(authResult);
        AuthManager.d(this.context);
    }
}
