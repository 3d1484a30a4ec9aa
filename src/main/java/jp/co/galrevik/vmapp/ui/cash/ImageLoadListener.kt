package jp.co.galrevik.vmapp.ui.cash

import android.graphics.drawable.Drawable
import android.view.View

import unnamed.gt1
import unnamed.hs0
import unnamed.mm5
import unnamed.qu4

internal class ImageLoadListener(private val activity: VendingCashActivity) :
    qu4<Drawable> {
    override fun a(
        e: gt1?,
        model: Any?,
        target: mm5<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // A failed image load hides the banner so no empty banner space stays on screen.
        activity.cvmCashBinding.bannerImage.visibility = View.GONE
        return true
    }

    override fun b(
        resource: Drawable,
        model: Any,
        target: mm5<Drawable>?,
        dataSource: hs0,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
