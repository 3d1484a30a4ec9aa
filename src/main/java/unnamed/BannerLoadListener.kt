/*
 * Shows the announcement banner and makes it clickable once Glide has loaded the banner image, and
 * hides it if that load fails. Clicks go to the fragment passed in, which handles them in its
 * onClick.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class BannerLoadListener(
    private val bingoLayout: BingoLayoutBinding,
    private val fragment: TeamChallengeBingoFragment
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        bingoLayout.announcementBanner.setVisibility(View.VISIBLE)
        bingoLayout.announcementBanner.setOnClickListener(fragment)
        // Returning false lets Glide go on and put the drawable into the target, so the banner
        // image appears.
        return false
    }

    override fun onLoadFailed(
        exception: GlideException?, model: Any?,
        target: Target<Drawable>, isFirstResource: Boolean
    ): Boolean {
        bingoLayout.announcementBanner.setVisibility(View.GONE)
        // Returning true tells Glide the failure is handled here, so the target's own failure
        // handling, such as an error drawable, is skipped.
        return true
    }
}
