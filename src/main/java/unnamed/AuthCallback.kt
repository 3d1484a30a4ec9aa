/*
 * Clears the shared isAuthenticating flag whenever a biometric prompt ends, so shouldShowPrompt
 * can offer the prompt again.
 */
package unnamed

import android.os.Build
import androidx.biometric.BiometricPrompt

// 生体認証時のコールバック
open class AuthCallback: BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            // On Android 10 and below, a user cancel leaves the flag set, so shouldShowPrompt
            // keeps returning false afterwards.
            if (errorCode != BiometricPrompt.ERROR_USER_CANCELED) { // ユーザーキャンセルの際はフラグを戻さない
                isAuthenticating = false
            }
        } else {
            isAuthenticating = false
        }
    }

    override fun onAuthenticationFailed() {
        isAuthenticating = false
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        isAuthenticating = false
    }
}
