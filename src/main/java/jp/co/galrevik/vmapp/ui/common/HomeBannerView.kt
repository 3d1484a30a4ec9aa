/*
 * Shows a home-screen banner of one or two rounded images, sizes them by a display type and turns
 * taps into navigation. bind stores the banner data, works out the content width from the screen,
 * hides or shows the view, loads the images and then sets the image height, weights and corner
 * radii for display types 1 to 4. onClick reads the stored banner's left or right action string at
 * tap time and hands it to handleBannerUri. That method opens the code reader or a news detail
 * screen. Views are looked up through getCachedView, which remembers each found view by id.
 */
package jp.co.galrevik.vmapp.ui.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.zaltador.cokeon.R
import com.makeramen.roundedimageview.RoundedImageView
import jp.co.galrevik.vmapp.ar.internal.ui.CodeScanActivity
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import unnamed.ImageLoader
import unnamed.TransitionDestination
import jp.co.galrevik.vmapp.common.TrackingEvent2
import jp.co.galrevik.vmapp.common.TrackingKey2
import jp.co.galrevik.vmapp.common.VmApp
import jp.co.galrevik.vmapp.ui.BaseActivity
import jp.co.galrevik.vmapp.ui.home.model.HomeBannerVO
import unnamed.DpUtil
import unnamed.UriUtils
import com.bumptech.glide.request.RequestOptions

class HomeBannerView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {

    companion object {
    }

    /**
     * Height last computed by bind and written to both images; a display type outside 1 to 4
     * leaves the earlier value, 0 at first, in place.
     */
    var mImageViewHeight: Int = 0

    /**
     * Only views that were found are stored, so an id missing from the layout is searched again on
     * every call.
     */
    private val viewCache = mutableMapOf<Int, View>()
    private val cornerRadius: Float = DpUtil.dpToPx(4.0f)
    /**
     * Null when the context is null, and bind then does nothing at all, not even change
     * visibility.
     */
    private val displayMetrics: DisplayMetrics? = context?.resources?.displayMetrics
    private var bannerData: HomeBannerVO? = null
    private val placeholderDrawable = ColorDrawable(Color.WHITE)


    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.layout_home_banner, this, true)
    }

    fun handleBannerUri(uriStr: String?) {
        val uri = UriUtils.parse(uriStr)
        if (uri != null) {
           if(uri.scheme == "app.home.banner" ){
               val context = context
               if (context != null) {
                   when (uri.host) {
                       "codeReader" -> {
                           // Records the tap in secure data and analytics before the activity
                           // starts.
                           VmApp.getInstance().updateSecureData("home-banner-tap", "code-reader", null)

                           val map = mutableMapOf<TrackingKey2, String>()
                           map[TrackingKey2.TRANSITION_DESTINATION] = TransitionDestination.CODE_READER.getValue()
                           AnalyticsTracker.logEvent(getContext(), TrackingEvent2.HOME_BANNER_TAP, map)
                           val query = UriUtils.parseQuery(uri.query)
                           // Null when the query has no tabIndex; it is put as a String extra, not
                           // an Int.
                           val tabIndex = query["tabIndex"]

                           val i = Intent(context, CodeScanActivity::class.java)
                           i.putExtra("tabIndex", tabIndex)
                           i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                           context.startActivity(i)
                       }

                       "NewsDetails" -> {
                           val query = UriUtils.parseQuery(uri.query)
                           val id = query["newsId"]

                           // Requires the hosting context to be a BaseActivity, or the cast
                           // throws; a missing newsId reaches startNewsDetailActivity as null.
                           val activity = context as BaseActivity
                           activity.showProgress()
                           activity.startNewsDetailActivity(id, null, true)
                       }
                   }

               }
           }
        }
    }

    fun bind(bannerVo: HomeBannerVO?) {
        bannerData = bannerVo
        val displayMetrics1 = displayMetrics
        if (displayMetrics1 != null) {
            val paddingSize = 20
            // Screen width in dp less 20 dp on each side, converted back to pixels. Example: 1080
            // px at density 3 gives 360 dp, minus 40 is 320 dp, which is 960 px.
            val width = ((displayMetrics1.widthPixels / displayMetrics1.density - (paddingSize * 2)) *
                    context.resources.displayMetrics.density).toInt()

            // A null banner or display type 0 hides the view. The listeners are still set, and a
            // null banner skips image loading and sizing.
            visibility =
                if (bannerVo == null || bannerVo.displayType == 0) View.GONE else View.VISIBLE

            val ivLeft = (getCachedView(R.id.ivLeft) as RoundedImageView).apply {
                setOnClickListener(this@HomeBannerView)
            }
            val ivRight = (getCachedView(R.id.ivRight) as RoundedImageView).apply {
                setOnClickListener(this@HomeBannerView)
            }

            if (bannerVo != null) {
                // One options object with the white placeholder serves both images.
                val dao = RequestOptions().also {
                    it.placeholder(placeholderDrawable)
                }

                // An empty URL skips loading, so the image view keeps whatever it showed before.
                if (!TextUtils.isEmpty(bannerVo.leftImageUrl)) {
                    context?.let {
                        ImageLoader.load(
                            ivLeft,
                            dao,
                            bannerVo.leftImageUrl,
                            it,
                            VmApp.getImageLoadOption()
                        )
                    }
                }
                if (!TextUtils.isEmpty(bannerVo.rightImageUrl)) {
                    context?.let {
                        ImageLoader.load(
                            ivRight,
                            dao,
                            bannerVo.rightImageUrl,
                            it,
                            VmApp.getImageLoadOption()
                        )
                    }
                }
            }

            if (bannerVo != null) {
                // 1 and 3 show only the left image, 2 and 4 show both
                when (bannerVo.displayType) {
                    1 -> {
                        ivRight.visibility = View.GONE
                        // Wide single image: with the 960 px example, 960 / 3.0081968 gives a
                        // height of 319 px.
                        mImageViewHeight = ((width.toFloat()) / 3.0081968f).toInt()
                        // Only one image shows, so all four corners are rounded.
                        ivLeft.setCornerRadius(
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius
                        )
                    }

                    2 -> {
                        ivRight.visibility = View.VISIBLE
                        // Equal weights split the row in half; the casts require LinearLayout
                        // params from the inflated layout.
                        val paramsLeft = ivLeft.layoutParams as LinearLayout.LayoutParams
                        paramsLeft.weight = 1.0f
                        val paramsRight = ivRight.layoutParams as LinearLayout.LayoutParams
                        paramsRight.weight = 1.0f
                        mImageViewHeight = ((width.toFloat()) / 3.0081968f).toInt()

                        // RoundedImageView takes the corners in the order top-left, top-right,
                        // bottom-left, bottom-right, so the left image is rounded only on its
                        // outer left edge and the right image only on its right edge.
                        ivLeft.setCornerRadius(
                            cornerRadius,
                            0f,
                            cornerRadius,
                            0f
                        )
                        ivRight.setCornerRadius(
                            0f,
                            cornerRadius,
                            0f,
                            cornerRadius
                        )
                    }

                    4 -> {
                        ivRight.visibility = View.VISIBLE
                        val paramsLeft = ivLeft.layoutParams as LinearLayout.LayoutParams
                        paramsLeft.weight = 1.0f
                        val paramsRight = ivRight.layoutParams as LinearLayout.LayoutParams
                        // A 1:2 ratio makes the right image twice as wide as the left.
                        paramsRight.weight = 2.0f
                        // The shorter banner ratio: with 960 px, 960 / 4.5122952 gives 212 px.
                        mImageViewHeight = ((width.toFloat()) / 4.5122952f).toInt()

                        ivLeft.setCornerRadius(
                            cornerRadius,
                            0f,
                            cornerRadius,
                            0f
                        )
                        ivRight.setCornerRadius(
                            0f,
                            cornerRadius,
                            0f,
                            cornerRadius
                        )
                    }

                    3 -> {
                        ivRight.visibility = View.GONE
                        mImageViewHeight = ((width.toFloat()) / 4.5122952f).toInt()

                        ivLeft.setCornerRadius(
                            cornerRadius,
                            cornerRadius,
                            cornerRadius,
                            cornerRadius
                        )
                    }
                }

                (getCachedView(R.id.ivLeft) as RoundedImageView).layoutParams.height = mImageViewHeight
                (getCachedView(R.id.ivRight) as RoundedImageView).layoutParams.height = mImageViewHeight
                // The heights are written into the existing layout params objects rather than
                // through new params.
                invalidate()
            }
        }
    }

    fun getCachedView(resId: Int): View? {
        var v = viewCache[resId]
        if (v == null) {
            v = findViewById(resId)
            if (v != null) viewCache[resId] = v
        }
        return v
    }

    /**
     * Actions come from the latest bind; before any bind, or with a null banner, null is passed
     * and nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivLeft -> {
                handleBannerUri(bannerData?.leftAction)
            }

            R.id.ivRight -> {
                handleBannerUri(bannerData?.rightAction)
            }
        }
    }
}
