/*
 * Decides whether to show the app's biometric lock prompt, shows it, and reports whether the
 * device has a usable lock. authenticate sets isAuthenticating and stores the prompt, AuthCallback
 * clears the flag, and shouldShowPrompt reads both flags. Android 9 and 10 are handled separately.
 */
package unnamed

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.ExternalSchemeActivity
import jp.co.galrevik.vmapp.ui.pay.PayWebViewActivity

internal object Companion {

    fun cancelAuthentication() {
        // Cancels only on Android 10 and below. If authenticate was never called, prompt is null
        // and this does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) return
        prompt?.cancelAuthentication()
    }

    /**
     * True only when the app's security setting is on and hasBiometricHardware reports no usable
     * lock.
     */
    fun canUseBiometric(): Boolean {
        // アプリのセキュリティ設定が有効で、かつ端末で生体認証・画面ロックが使えない
        return VmApp.getInstance().isAppSecuritySetting && !hasBiometricHardware()
    }

    fun hasBiometricHardware(): Boolean {
        val context = VmApp.getAppContext()
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
        ) {
            // android 9-10
            val keyguardManager =
                context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            @Suppress("DEPRECATION")
            val fingerPrintManager = context.getSystemService(Context.FINGERPRINT_SERVICE)
                    as FingerprintManager?

            val biometricKeyguard = keyguardManager.isKeyguardSecure
            @Suppress("DEPRECATION")
            val fingerPrintKeyguard =
                (fingerPrintManager?.isHardwareDetected == true
                        && fingerPrintManager.hasEnrolledFingerprints())

            // The lock counts as usable if the keyguard is secure, or if fingerprint hardware is
            // detected with at least one enrolled fingerprint.
            return biometricKeyguard || fingerPrintKeyguard
        } else {
            // androidX
            val biometricManager = BiometricManager.from(context)
            // On other versions, strong biometrics or a device credential must be usable; any
            // other status returns false.
            return (biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL) ==
                    BiometricManager.BIOMETRIC_SUCCESS)
        }
    }

    fun shouldShowPrompt(activity: Activity): Boolean {
        // Suppression is one-shot, so only the first check after suppressPrompt is skipped.
        if (isSuppressed) {
            isSuppressed = false // リセット
            return false
        }

        // 外部アプリ用スキームによる遷移戻り時は除外
        if (activity is ExternalSchemeActivity) return false

        if (activity is PayWebViewActivity && activity.isBlockedUrl) return false

        // 販売機と接続している場合は除外
        if (VendingMachineController.getInstance().isConnected2) return false

        // Returns false while a prompt is in progress, so a second prompt is not started.
        return (
                VmApp.getInstance().isAppSecuritySetting
                        && !isAuthenticating
                )
    }

    fun suppressPrompt() {
        isSuppressed = true
    }

    fun authenticate(activity: AppCompatActivity, callback: AuthCallback) {
        isAuthenticating = true
        val executor = ContextCompat.getMainExecutor(activity)
        // Replaces any earlier prompt reference, so cancelAuthentication acts on the latest
        // prompt.
        prompt = BiometricPrompt(activity, executor, callback)
        val promptInfo = BiometricPrompt.PromptInfo.Builder().apply {
            setTitle(activity.getString(R.string.releaseLockBiometricText))
            setSubtitle(activity.getString(R.string.releaseLockBiometricDescriptionText))
            setConfirmationRequired(true)
            // Android 9 and 10 also accept weak biometrics, matching the fingerprint-based
            // capability check.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P ||
                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
            } else {
                setAllowedAuthenticators(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
            }
        }.build()
        prompt!!.authenticate(promptInfo)

        VmApp.getInstance().attachDataStore(activity, "生体認証‐認証ダイアログ")
    }
}
