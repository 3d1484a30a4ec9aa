/*
 * Glide request listener for the cash screen's banner: a failed load hides the banner view, and a
 * successful one is left to Glide.
 */
package jp.co.galrevik.vmapp.ui.cash

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener

internal class ImageLoadListener(private val activity: VendingCashActivity) :
    RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        activity.activityCvmCashBinding.bannerImage.visibility = View.GONE
        // Returning true marks the failure as handled, so Glide does not apply an error drawable
        // to the target.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        return false
    }
}
