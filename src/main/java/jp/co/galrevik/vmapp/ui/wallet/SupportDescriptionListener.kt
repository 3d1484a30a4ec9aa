/*
 * Labels the IC button for accessibility with a fixed prefix followed by each description it
 * receives, replacing any earlier label.
 */
package jp.co.galrevik.vmapp.ui.wallet

import com.zaltador.cokeon.R
import unnamed.StringCallback

internal class SupportDescriptionListener(private val walletActivity: WalletActivity) : StringCallback {
    override fun onResult(description: String) {
        walletActivity.binding.paymentLayout.icButton.contentDescription =
            walletActivity.getString(R.string.strSupportMenuCokeOnIC) + description
    }
}
