/*
 * Top-level entry points that forward to Companion, plus the state those calls share.
 */
@file:JvmName("BiometricAuthKt")

package unnamed

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt

internal var prompt: BiometricPrompt? = null
/**
 * Set by suppressPrompt and cleared again by the next shouldShowPrompt call.
 */
internal var isSuppressed = false
/**
 * Set by authenticate and cleared by AuthCallback.
 */
internal var isAuthenticating = false

fun isBiometricEnabled(): Boolean = Companion.canUseBiometric()

fun hasBiometricHardware(): Boolean = Companion.hasBiometricHardware()

fun shouldShowPrompt(activity: Activity): Boolean = Companion.shouldShowPrompt(activity)

fun authenticate(activity: AppCompatActivity, callback: AuthCallback) = Companion.authenticate(activity, callback)

fun cancelPrompt() = Companion.cancelAuthentication()

fun suppressPrompt() = Companion.suppressPrompt()
