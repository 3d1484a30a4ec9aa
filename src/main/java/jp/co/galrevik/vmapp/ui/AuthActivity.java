/*
 * Keeps the user on a biometric prompt and returns RESULT_OK to the caller only after
 * authentication succeeds. authCallback receives the prompt's outcome. Success sets the result and
 * finishes. Error codes 11 and 14 open a BiometricOffDialog, but only when the app security
 * setting is on. Every other error opens a ReAuthDialog. On Q and below the prompt starts once
 * from onCreate; above Q it starts on every onResume, and onPause dismisses any open reAuthDialog.
 */
package jp.co.galrevik.vmapp.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.biometric.BiometricPrompt;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AuthCallback;
import unnamed.BiometricAuthKt;
import unnamed.BiometricOffDialog;
import unnamed.BaseDialogFragment3;
import unnamed.ReAuthDialog;

public final class AuthActivity extends BaseActivity {
    public final AuthCallback authCallback = new AuthCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // Error codes 11 and 14 fall back to the delete-authentication dialog
            if (errorCode != 11 && errorCode != 14) {
                AuthActivity.this.showReAuthenticateDialog();
            } else if (VmApp.getInstance().isAppSecuritySetting()) {
                new BiometricOffDialog().show(AuthActivity.this.getFragmentManager(), "VmDeleteAuthenticateDialogFragment");
            }

        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The result must be set before finish so that it reaches the calling activity.
            AuthActivity.this.setResult(RESULT_OK);
            AuthActivity.this.finish();
        }
    };
    /**
     * Null until the first error calls showReAuthenticateDialog; afterwards it holds the most
     * recent instance, which onPause dismisses.
     */
    public ReAuthDialog reAuthDialog;

    @Override
    public void onCreate(Bundle savedInstaceState) {
        super.onCreate(savedInstaceState);
        Window window = this.getWindow();
        window.getDecorView().setBackgroundResource(R.color.colorPrimary);

        // Back moves the whole task to the background instead of finishing, so the activity stays
        // in place and no result is delivered.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AuthActivity.this.moveTaskToBack(true);
            }
        });

        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            this.authenticateBiometric();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Above Q, matching onCreate; the dialog is closed because onResume prompts again.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            BaseDialogFragment3 dialog = this.reAuthDialog;
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            this.authenticateBiometric();
        }
    }

    public final void authenticateBiometric() {
        BiometricAuthKt.authenticate(this, this.authCallback);
    }

    public final void showReAuthenticateDialog() {
        // Each call stores a new instance in the field, so an earlier dialog is no longer tracked.
        ReAuthDialog reAuthDialog = this.reAuthDialog = ReAuthDialog.Companion.newInstance(this);
        reAuthDialog.show(this.getFragmentManager(), "VmReAuthenticateDialogFragment");
    }
}
