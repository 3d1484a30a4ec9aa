/*
 * Delegates to WalletActivity.handleWallet with the given pay card and suspends until it returns.
 */
package jp.co.galrevik.vmapp.ui.wallet

import jp.co.galrevik.vmapp.api.model.pay.PayCardVo

internal suspend fun WalletActivity.getApiDataStep2(payCard: PayCardVo?) {
    handleWallet(payCard)
}
