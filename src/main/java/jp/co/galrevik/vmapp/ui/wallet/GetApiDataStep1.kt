/*
 * Delegates to WalletActivity.handleDrinkTicket and suspends until it returns.
 */
package jp.co.galrevik.vmapp.ui.wallet

internal suspend fun WalletActivity.getApiDataStep1() {
    handleDrinkTicket()
}
