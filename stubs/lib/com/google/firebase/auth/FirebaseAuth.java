// Stand-in for firebase-auth (com.google.firebase.auth), which no registry serves: sign-in through an outside
// provider (Apple). There is no provider page here: a sign-in ends cancelled (ERROR_USER_CANCELLED) and no
// user is signed in, unless a test has set the next answer with answerNextSignIn.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private AuthResult nextSignIn;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the next sign-in succeeds with this result (once). */
    public synchronized void answerNextSignIn(AuthResult result) {
        nextSignIn = result;
    }

    public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        AuthResult result = nextSignIn;
        nextSignIn = null;
        if (result == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_CANCELLED",
                    "The user cancelled the sign-in flow for " + provider.getProviderId() + "."));
        }
        return Tasks.forResult(result);
    }
}
