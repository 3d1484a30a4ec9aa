/*
 * Delegates to WalletActivity.handlePass and suspends the caller until it returns.
 */
package jp.co.galrevik.vmapp.ui.wallet

internal suspend fun WalletActivity.getApiDataStep3() {
    handlePass()
}
