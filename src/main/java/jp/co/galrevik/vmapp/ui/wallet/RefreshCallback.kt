/*
 * Forwards each card action request to the activity's refresh.
 */
package jp.co.galrevik.vmapp.ui.wallet

import unnamed.CardActionListener

internal class RefreshCallback(private val walletActivity: WalletActivity) : CardActionListener {
    override fun onCardActionRequested() = walletActivity.refresh()
}
