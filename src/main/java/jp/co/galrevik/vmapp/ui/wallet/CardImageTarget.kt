/*
 * Receives the card brand image that Glide loads for one card. On failure or clearing it shows the
 * card type as text instead. On success it labels the pay button for accessibility with the card
 * type name and shows the image unless the wallet is in error.
 */
package jp.co.galrevik.vmapp.ui.wallet

import android.graphics.drawable.Drawable
import android.view.View
import com.zaltador.cokeon.R
import jp.co.galrevik.vmapp.api.model.pay.CardInfo
import unnamed.Logger
import unnamed.PayLayoutBinding
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.CustomTarget

class CardImageTarget internal constructor(
    private val cardInfo: CardInfo,
    private val walletActivity: WalletActivity,
    private val payLayout: PayLayoutBinding
) : CustomTarget<Drawable>() {
    override fun onLoadFailed(error: Drawable?) {
        Logger.debug("onLoadFailed")
        walletActivity.showCardTypeText(cardInfo.cardType)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        Logger.debug("onLoadCleared")
        walletActivity.showCardTypeText(cardInfo.cardType)
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        Logger.debug("onResourceReady")
        // A null cardType leaves the description unchanged. Otherwise cardType is used as an index
        // into the cardType string array; if conversion or lookup throws, for example on an index
        // past the array's end, entry 0 is used instead.
        cardInfo.cardType?.let {
            try {
                walletActivity.binding.paymentLayout.payButton.contentDescription =
                    walletActivity.getString(R.string.strSupportMenuCokeOnPay) + " \n " +
                            walletActivity.resources.getStringArray(R.array.cardType)[it.toInt()]
            } catch (e: Exception) {
                walletActivity.binding.paymentLayout.payButton.contentDescription =
                    walletActivity.getString(R.string.strSupportMenuCokeOnPay) + " \n " +
                            walletActivity.resources.getStringArray(R.array.cardType)[0]
            }
        }
        // With a wallet error, the image view is left as it was.
        if (!walletActivity.walletError) {
            payLayout.cardBrandImage.visibility = View.VISIBLE
            payLayout.cardBrandImage.setImageDrawable(resource)
        }
    }
}
