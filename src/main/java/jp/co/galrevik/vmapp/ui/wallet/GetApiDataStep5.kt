/*
 * Delegates to WalletActivity.handleIc and suspends the caller until it returns.
 */
package jp.co.galrevik.vmapp.ui.wallet

internal suspend fun WalletActivity.getApiDataStep5() {
    handleIc()
}
