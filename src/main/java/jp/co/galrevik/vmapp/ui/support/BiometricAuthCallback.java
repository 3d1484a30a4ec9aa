/*
 * Flips the stored app security setting after a successful biometric check started by
 * AppSettingActivity.toggleSecurity. It then sets the tapped view's activated state to match,
 * keeping the view passed at construction for that step.
 */
package jp.co.galrevik.vmapp.ui.support;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import jp.co.galrevik.vmapp.common.VmApp;

import unnamed.AuthCallback;

public class BiometricAuthCallback extends AuthCallback {
    public final AppSettingActivity activity;
    public final View view;

    public BiometricAuthCallback(AppSettingActivity activity, View v) {
        this.activity = activity;
        this.view = v;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // スイッチの切り替え
        VmApp.getInstance().setAppSecurityEnabled(!VmApp.getInstance().isAppSecuritySetting());
        // The value is read back after writing, so the switch shows what was stored.
        view.setActivated(VmApp.getInstance().isAppSecuritySetting());
    }
}
