/*
 * Backs a home-screen news list in a RecyclerView: the rows come from a list of article entries,
 * and each entry's layout number, or a filled pair of side articles, picks a view holder.
 * addBargains and addCoupons insert one marker entry each (layout 6 and 7) near the top of that
 * same list, and keep their item lists in fields that the marker rows later read when they are
 * bound. On bind, each row gets its text, image loading, accessibility text and tap handler, and
 * YouTube rows also get a player listener. Taps and playback changes go to the activity's click
 * callbacks and to two analytics paths: sendAnalytics and AnalyticsTracker.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaltador.cokeon.R
import java.util.Collections
import java.util.Locale
import jp.co.galrevik.vmapp.api.model.news.V3ArticleListInfo
import jp.co.galrevik.vmapp.api.model.news.V3BargainsListInfo
import jp.co.galrevik.vmapp.api.model.news.V3CouponsListInfo
import jp.co.galrevik.vmapp.common.AnalyticsTracker
import jp.co.galrevik.vmapp.common.VmApp
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

/**
 * The context must implement both OnNewsClickListener and CouponAdapter.CouponClickListener,
 * because the casts in the field initializers run during construction and throw ClassCastException
 * if either is missing. homeNewsList is kept as the same list object, not a copy, so the marker
 * inserts made later also change the caller's list.
 */
class HomeNewsAdapter(
    homeNewsList: MutableList<V3ArticleListInfo>,
    private val fromTab: ArticleType,
    private val lifecycle: Lifecycle,
    private val context: Context
) : RecyclerView.Adapter<NewsViewHolder>() {
    /**
     * Used by every news row's tap handler, passing the tapped entry and the adapter's fromTab.
     */
    private val clickListener = context as OnNewsClickListener
    private val couponClickListener = context as CouponAdapter.CouponClickListener

    // ホーム画面のニュースリスト
    private var articles = homeNewsList
    /**
     * Read by the coupon marker row on each bind, so addCoupons should run before that row is
     * bound.
     */
    private var coupons = mutableListOf<V3CouponsListInfo>()
    /**
     * Read by the bargain marker row on bind; addCoupons also checks whether it is empty to pick
     * its insert index.
     */
    private var bargains = mutableListOf<V3BargainsListInfo>()
    /**
     * Set only when TalkBack touch exploration is on and the player that becomes ready is at
     * adapter position 0; otherwise it stays null or keeps an earlier value.
     */
    var playerView: View? = null

    /**
     * Implemented by the hosting context, which the constructor cast requires.
     */
    interface OnNewsClickListener {
        // ニュースのクリックイベント
        fun onNewsClick(articleInfo: V3ArticleListInfo, articleType: ArticleType)
    }

    // おトク情報をセットし、レイアウトアイテムを挿入する
    fun addBargains(aBargainsInfo: List<V3BargainsListInfo>) {
        // An empty list changes nothing, so an existing bargain row and the old bargains list both
        // stay.
        if (!aBargainsInfo.isEmpty()) {
            // Removing any earlier layout-6 entry first means a second call replaces the row
            // instead of adding a duplicate.
            removeLayoutItems(6)

            val info = V3ArticleListInfo()
            info.setLayout(6)

            // With 5 articles the marker goes to index 2 and becomes the third row. With 0, 1 or 2
            // articles it is appended at the end, because index 2 would be past the end for 0 or
            // 1.
            if (articles.size <= 2) {
                articles.add(articles.size, info)
            } else {
                articles.add(2, info)
            }

            // Copies the input before shuffling, so the caller's list order is not changed and
            // each call gives a new random order.
            bargains = aBargainsInfo.toMutableList()
            Collections.shuffle(bargains)
        }
    }

    // クーポン情報をセットし、レイアウトアイテムを挿入する
    fun addCoupons(aCouponInfo: List<V3CouponsListInfo>) {
        if (!aCouponInfo.isEmpty()) {
            // Like addBargains, this keeps at most one layout-7 entry, and an empty input leaves
            // the current coupon row as it is.
            removeLayoutItems(7)
            val info = V3ArticleListInfo()
            info.setLayout(7)

            // おトク情報がない場合
            if (bargains.isEmpty()) {
                // With no bargains the coupon marker takes index 2 (or the end for 0 to 2
                // articles). When bargains are stored, it takes index 3, so it falls below a
                // bargain marker at index 2. For example, 5 articles plus a bargain row gives the
                // coupon row at index 3.
                if (articles.size <= 2) {
                    articles.add(articles.size, info)
                } else {
                    articles.add(2, info)
                }
            } else {
                // おトク情報がすでに挿入されている場合
                if (articles.size <= 3) {
                    articles.add(articles.size, info)
                } else {
                    articles.add(3, info)
                }
            }

            // クーポン情報を保存
            // toMutableList makes a new list, so the marker entry added below never reaches the
            // caller's list.
            coupons = aCouponInfo.toMutableList()
            // The shuffle runs before the button entry is added, so that entry's position is fixed
            // and is not randomised.
            Collections.shuffle(coupons)

            // 一覧表示用のアイテムを挿入
            if (coupons.size >= 3) {
                // A channel -99 entry is added only when there are at least 3 coupons. With 7
                // coupons it goes in at index 5, giving 8 entries; with 4 coupons it is appended
                // at the end, giving 5; with 2 coupons nothing is added.
                val btnInfo = V3CouponsListInfo()
                btnInfo.setChannel(-99)
                if (coupons.size > 5) {
                    coupons.add(5, btnInfo)
                } else {
                    coupons.add(btnInfo)
                }
            }
        }
    }

    // 時間表示の編集
    private fun formatDate(date: String): String {
        // Empty input returns "" without calling AppUtils.
        var formatDate = ""
        if (date.isNotEmpty()) {
            // Reformats using the patterns given here so the time part is dropped; a null result
            // also becomes "".
            formatDate = AppUtils.reformatDate(date, "yyyy/MM/dd HH:mm", "yyyy/MM/dd") ?: ""
        }
        return formatDate
    }

    override fun getItemCount(): Int {
        return articles.size
    }

    /**
     * A row whose side-first and side-second are both non-null always gets type 8, whatever its
     * layout value. Otherwise the layout number is returned unchanged, because the listed cases
     * map each value to itself and any other value is passed through by the else branch.
     */
    override fun getItemViewType(position: Int): Int {
        var itemViewType = 0
        // 複数ニュース表示
        if (articles[position].getSideFirst() != null && articles[position].getSideSecond() != null) {
            // Type 8 wins over the layout field, so an entry with both side articles always shows
            // two columns.
            itemViewType = 8
        } else {
            // シングルニュース・YouTube動画などの表示
            when (val layout = articles[position].getLayout()) {
                1 -> itemViewType = 1
                3 -> itemViewType = 3
                4 -> itemViewType = 4
                5 -> itemViewType = 5
                6 -> itemViewType = 6
                7 -> itemViewType = 7
                else -> itemViewType = articles[position].getLayout()
            }
        }
        return itemViewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NewsViewHolder {
        // Values 1, 3, 5, 6, 7 and 8 each have their own binding. Any other value, such as 2 or 0,
        // falls to the title-only layout.
        return when(viewType) {
            7 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                ItemCouponListBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.ButtonViewHolder(it)
                }
            }
            6 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                ItemBargainListBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.EmptyViewHolder(it)
                }
            }
            5 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                ItemNewsYoutubeVideoBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.YouTubeViewHolder(it)
                }
            }
            3 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                ItemNewsPanelBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.NewsImageCardViewHolder(it)
                }
            }
            1 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                NewsItemBinding.inflate( layoutInflater, parent, false).let {
                    NewsViewHolder.NewsImageViewHolder(it)
                }
            }
            8 -> {
                val layoutInflater = LayoutInflater.from(parent.context)
                NewsItemTwoColumnsBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.TwoColumnNewsViewHolder(it)
                }
            }
            else -> {
                // The title-only holder is the fallback for any layout number not matched above.
                val layoutInflater = LayoutInflater.from(parent.context)
                NewsTextOnlyBinding.inflate(layoutInflater, parent, false).let {
                    NewsViewHolder.NewsTitleViewHolder(it)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        // Returns early when the list is empty, so articles[position] below is never read on an
        // empty list.
        if (articles.isEmpty()) {
            return
        }

        val info = articles[position]

        when(holder) {
            is NewsViewHolder.ButtonViewHolder -> {
                // The coupon row's button passes a new channel -99 entry to the coupon click
                // callback, the same marker value that addCoupons puts in the coupon list.
                holder.button.text = holder.itemView.context.getString(R.string.strToListTitle)
                holder.button.setOnClickListener {
                    val btnInfo = V3CouponsListInfo()
                    btnInfo.setChannel(-99)
                    couponClickListener.onCouponItemClick(btnInfo)
                }

                // The nested list must have the id progress in the coupon layout; the !! throws if
                // it does not.
                val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.progress)!!
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                // クーポン情報をセットする
                val adapter = CouponAdapter(context, couponClickListener) {
                    // The CouponAdapter gets a callback that removes the coupon marker rows from
                    // this adapter's own list.
                    removeLayoutItems(7)
                }
                // The adapter receives the coupons field as it is now, so coupons stored after
                // this row is bound appear only after a rebind.
                adapter.setCoupons(coupons)
                recyclerView.adapter = adapter
                // Stops the nested horizontal list from taking focus itself.
                recyclerView.isFocusable = false
            }
            is NewsViewHolder.EmptyViewHolder -> {
                // The bargain row uses a nested horizontal list with the same id lookup and the
                // same !! rule as the coupon row.
                val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.progress)!!
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                // おトク情報をセットする
                val adapter = BargainAdapter(context, context.applicationContext)
                // The list is filled from the shuffled copy stored by addBargains.
                adapter.setBargains(bargains)
                recyclerView.adapter = adapter
                recyclerView.isFocusable = false
            }
            is NewsViewHolder.YouTubeViewHolder -> {
                // アクセシビリティの設定
                holder.youTubePlayerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                // The player view is marked important for accessibility and its children are
                // marked not important, so TalkBack treats the player as one element.
                holder.setChildrenNotImportantForAccessibility(holder.youTubePlayerView)

                holder.title.text = info.getTitle()

                // 動画IDを取得
                val videoId = holder.extractVideoId(info.getVideoUrl())

                // YouTubePlayerViewのライフサイクルと連携
                lifecycle.addObserver(holder.youTubePlayerView)

                // YouTubePlayerListenerを設定（前回のバインドで設定したリスナーは外す）
                (holder.youTubePlayerView.tag as? YouTubePlayerListener)?.let { holder.youTubePlayerView.removeYouTubePlayerListener(it) }
                // Removing the listener kept in the view's tag before adding a new one stops a
                // recycled holder from also firing listeners from earlier binds, each of which
                // would load its own video and log its own events. The new listener is then stored
                // in the tag by also.
                holder.youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        super.onReady(youTubePlayer)

                        // A new controls object is built each time the player becomes ready,
                        // wrapping this holder's player UI.
                        val newUi = PlayerControlsUi(holder.playerUi, youTubePlayer)
                        // TalkBack使用時はわかりやすいようにUIを変更する
                        if (AccessibilityHelper.isTouchExplorationEnabled(context)) {
                            // Only the player at adapter position 0 is kept in playerView, and
                            // only under touch exploration.
                            if (holder.getAbsoluteAdapterPosition() == 0) {
                                // 先頭のプレイヤーUIを保持する
                                playerView = holder.playerUi
                            }
                            // Under TalkBack the normal mute button is hidden and the TalkBack
                            // mute button is shown. The whole player UI becomes one clickable,
                            // focusable element that toggles playback.
                            val muteButtonWithTalkback = holder.playerUi.findViewById<ImageView>(R.id.mute_btn_talkback)!!
                            val muteButton = holder.playerUi.findViewById<ImageView>(R.id.btn_mute)!!
                            holder.playerUi.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                            holder.playerUi.contentDescription = context.getString(R.string.accessibilityPlayVideo)
                            holder.playerUi.isClickable = true
                            holder.playerUi.isFocusable = true
                            holder.playerUi.setOnClickListener {
                                newUi.togglePlayback()
                            }
                            // INVISIBLE keeps the hidden button's space in the layout, unlike
                            // GONE.
                            muteButton.visibility = View.INVISIBLE
                            muteButtonWithTalkback.visibility = View.VISIBLE
                            muteButtonWithTalkback.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                            muteButtonWithTalkback.isFocusable = true
                            muteButtonWithTalkback.isClickable = true
                            muteButtonWithTalkback.setOnClickListener {
                                newUi.toggleMute()
                            }
                        }

                        // プレイヤーUIをリスナーとして登録
                        youTubePlayer.addListener(newUi)

                        // 動画をロードする
                        holder.loadVideo(videoId, youTubePlayer)
                    }

                    override fun onStateChange(
                        youTubePlayer: YouTubePlayer,
                        state: PlayerState
                    ) {
                        super.onStateChange(youTubePlayer, state)
                        // Only PLAYING and ENDED cause any action; the other states are listed
                        // with empty bodies.
                        when (state) {
                            PlayerState.PLAYING -> {
                                // Each entry into PLAYING logs the thumbnail event again, so
                                // pausing and resuming logs it twice.
                                openVideoThumbnail(info)
                                // Uses layoutPosition at the moment the event fires, not the
                                // position captured at bind time.
                                sendAnalytics(info, holder.layoutPosition, "video-thumbnail-tap")
                            }
                            PlayerState.UNSTARTED -> {}
                            PlayerState.PAUSED -> {}
                            PlayerState.BUFFERING -> {}
                            PlayerState.ENDED -> {
                                // On ENDED the watch event goes to both AnalyticsTracker and
                                // sendAnalytics.
                                openVideoWatch(info)
                                sendAnalytics(info, holder.layoutPosition, "video-watch-end")
                            }
                            PlayerState.VIDEO_CUED -> {}
                            PlayerState.UNKNOWN -> {}
                        }
                    }
                }.also { holder.youTubePlayerView.tag = it })

                // The spoken description joins the title with a fixed string resource.
                holder.newsLayout.contentDescription = info.getTitle() + context.getString(R.string.newsDetail)

                // The position is captured at bind time, so if rows are removed without a rebind,
                // the widget id built in sendAnalytics can be off.
                holder.touchScaleLayout.setOnClickListener {
                    sendAnalytics(info, position, "news-panel-tap")
                    clickListener.onNewsClick(info, fromTab)
                }
            }
            is NewsViewHolder.NewsImageCardViewHolder -> {
                // The image card loads through the file's ImageView.load extension, using default
                // RequestOptions.
                holder.image.load(info.getImageUrl(), RequestOptions(), object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide put the loaded drawable into the view itself.
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true tells Glide the failure is handled, and the image view is
                        // hidden so no empty frame is left.
                        holder.image.visibility = View.GONE
                        return true
                    }
                }, context, context.applicationContext)

                holder.text.text = info.getTitle()
                holder.publishedDate.text = formatDate(info.getStartDatetime())
                holder.touchScaleLayout.contentDescription = info.getTitle() + formatDate(info.getStartDatetime())
                holder.touchScaleLayout.setOnClickListener {
                    sendAnalytics(info, position, "news-panel-tap")
                    clickListener.onNewsClick(info, fromTab)
                }
            }
            is NewsViewHolder.NewsImageViewHolder -> {
                // Made visible before each load, because a recycled holder may still be hidden
                // after an earlier failed load.
                holder.image.visibility = View.VISIBLE
                holder.image.load(info.getImageUrl(), RequestOptions(), object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.image.visibility = View.GONE
                        return true
                    }
                }, context, context.applicationContext)

                holder.text.text = info.getTitle()
                holder.publishedDate.text = formatDate(info.getStartDatetime())
                holder.touchScaleLayout.contentDescription = info.getTitle() + formatDate(info.getStartDatetime())
                holder.touchScaleLayout.setOnClickListener {
                    sendAnalytics(info, position, "news-panel-tap")
                    clickListener.onNewsClick(info, fromTab)
                }
            }
            is NewsViewHolder.NewsTitleViewHolder -> {
                // The title-only row has no image and sets only the title, date, spoken
                // description and tap handler.
                holder.title.text = info.getTitle()
                holder.publishedDate.text = formatDate(info.getStartDatetime())
                holder.touchScaleLayout.contentDescription = info.getTitle() + formatDate(info.getStartDatetime())
                holder.touchScaleLayout.setOnClickListener {
                    sendAnalytics(info, position, "news-panel-tap")
                    clickListener.onNewsClick(info, fromTab)
                }
            }
            is NewsViewHolder.TwoColumnNewsViewHolder -> {
                // 左カラムのニュース
                if (info.getSideFirst().getImageUrl().isNullOrEmpty()) {
                    // A null or empty URL hides the left image without starting a load.
                    holder.leftImage.visibility = View.GONE
                } else {
                    holder.leftImage.visibility = View.VISIBLE
                    // The left image is set visible before loading, for the same recycling reason
                    // as the single-image row.
                    holder.leftImage.load(info.getSideFirst().getImageUrl(), RequestOptions(), object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            holder.leftImage.visibility = View.GONE
                            return true
                        }
                    }, context, context.applicationContext)
                }

                // Every left-column value comes from side-first, not from the row entry.
                holder.leftText.text = info.getSideFirst().getTitle()
                holder.leftPublishedDate.text = formatDate(info.getSideFirst().getStartDatetime())
                holder.leftDescriptionLayout.contentDescription = info.getSideFirst().getTitle() + formatDate(info.getSideFirst().getStartDatetime())
                holder.leftTouchScaleLayout.setOnClickListener {
                    // Analytics gets the side article, so the widget id suffix depends on
                    // side-first's own layout number.
                    sendAnalytics(info.getSideFirst(), position, "news-panel-tap")
                    clickListener.onNewsClick(info.getSideFirst(), fromTab)
                }

                // 右カラムのニュース
                if (info.getSideSecond().getImageUrl().isNullOrEmpty()){
                    // A null or empty URL hides the right image without starting a load.
                    holder.rightImage.visibility = View.GONE
                } else {
                    // The right image is loaded here; on failure the listener hides it.
                    holder.rightImage.load(info.getSideSecond().getImageUrl(), RequestOptions(), object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>?,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            holder.rightImage.visibility = View.GONE
                            return true
                        }
                    }, context, context.applicationContext)
                }

                holder.rightText.text = info.getSideSecond().getTitle()
                holder.rightPublishedDate.text = formatDate(info.getSideSecond().getStartDatetime())
                holder.rightDescriptionLayout.contentDescription = info.getSideSecond().getTitle() + formatDate(info.getSideSecond().getStartDatetime())
                holder.rightTouchScaleLayout.setOnClickListener {
                    sendAnalytics(info.getSideSecond(), position, "news-panel-tap")
                    clickListener.onNewsClick(info.getSideSecond(), fromTab)
                }
            }
        }
    }

    // リストの更新
    fun setArticles(list: MutableList<V3ArticleListInfo>) {
        // The new list object becomes the adapter's list, so later marker inserts change the
        // caller's list. notifyDataSetChanged rebinds every row.
        articles = list
        notifyDataSetChanged()
    }

    // 同じ種類のレイアウトを削除する
    private fun removeLayoutItems(layoutType: Int) {
        // Removes through the iterator so the loop can delete while walking. The index is read
        // before removal so notifyItemRemoved gets the row's position at that moment. For example,
        // entries with layouts [1,6,2,6] give removals at index 1 and then index 2.
        val iterator = articles.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.getLayout() == layoutType) {
                // indexOf returns the first equal entry, which is this one as long as no earlier
                // entry is equal to it.
                val index = articles.indexOf(item)
                iterator.remove()
                notifyItemRemoved(index)
            }
        }
    }

    // 分析用のアクションを送信する
    private fun sendAnalytics(info: V3ArticleListInfo, position: Int, action: String) {
        // The ID, title and video URL are read from the given entry, which may be a side article
        // of a two-column row.
        val infoID = info.getId()
        val title = info.getTitle()
        val videoId = info.getVideoUrl()
        var screenId = ""
        // widgetId stays null for the two video actions and is set only for panel taps.
        var widgetId: String? = null

        // For a thumbnail tap the screen id has the tab segment pickup or news. For example, ID
        // 12, title Intro and URL u give video_12_pickup_Intro_u.
        if (action == "video-thumbnail-tap") {
            screenId = when (fromTab) {
                ArticleType.PICKUP -> String.format(
                    Locale.JAPAN,
                    "video_%1\$d_pickup_%2\$s_%3\$s",
                    infoID, title, videoId
                )
                else -> String.format(
                    Locale.JAPAN,
                    "video_%1\$d_news_%2\$s_%3\$s",
                    infoID, title, videoId
                )
            }
        } else if(action == "video-watch-end") {
            // The watch-end screen id has no tab segment, for example video_12_Intro_u.
            screenId = String.format(
                Locale.JAPAN,
                "video_%1\$d_%2\$s_%3\$s",
                infoID, title, videoId
            )
        } else {
            // For panel taps, tab PICKUP with ID 12 and title Sale gives news_12_pickup_Sale; any
            // other tab gives news_12_news_Sale.
            screenId = when (fromTab) {
                ArticleType.PICKUP -> String.format(
                    Locale.JAPAN,
                    "news_%1\$d_pickup_%2\$s",
                    infoID, title
                )
                else -> String.format(
                    Locale.JAPAN,
                    "news_%1\$d_news_%2\$s",
                    infoID, title
                )
            }

            // ウィジットID
            widgetId = when (info.getLayout()) {
                // The widget id is the 1-based position plus a suffix chosen by layout. For
                // example, layout 1 at position 0 gives 1_L, and layout 3 at position 4 gives 5_S.
                1 -> String.format(
                    Locale.JAPAN,
                    "%1\$d_%2\$s",
                    position + 1, "L"
                )
                // Layout 5 takes a fixed suffix of its own; every layout other than 1 and 5 gets
                // S.
                5 -> String.format(
                    Locale.JAPAN,
                    "%1\$d_%2\$s", position + 1, "\u52d5\u753b")
                else -> String.format(
                    Locale.JAPAN,
                    "%1\$d_%2\$s", position + 1, "S"
                )
            }
        }

        // All three actions end in this one call, with the action name, the screen id and the
        // possibly null widget id.
        VmApp.getInstance().updateSecureData(action, screenId, widgetId)
    }

    // 動画サムネイルを開いたときのLogイベント
    private fun openVideoThumbnail(info: V3ArticleListInfo) {
        // Any tab other than PICKUP is reported with the NEWS list name.
        val listName = if (fromTab == ArticleType.PICKUP) ArticleType.PICKUP.getListName() else ArticleType.NEWS.getListName()
        val paramsBuilder: MutableMap<AnalyticsParam, String> = mutableMapOf<AnalyticsParam, String>().apply {
            put(AnalyticsParam.YOUTUBE_VIDEO_ID, info.getId().toString())
            put(AnalyticsParam.YOUTUBE_VIDEO_CAPTION, info.getTitle())
            put(AnalyticsParam.YOUTUBE_VIDEO_URL, info.getVideoUrl())
            put(AnalyticsParam.YOUTUBE_VIDEO_LIST, listName)
        }
        // Sends the entry's ID as text, its title, its video URL and the list name under the
        // thumbnail event.
        AnalyticsTracker.logEvent(context, AnalyticsEvent3.YOUTUBE_VIDEO_THUMBNAIL, paramsBuilder)
    }

    // 動画視聴終了時のLogイベント
    private fun openVideoWatch(info: V3ArticleListInfo) {
        // The watch event carries only the ID and the video URL, with no caption or list name.
        val paramsBuilder: MutableMap<AnalyticsParam, String> = mutableMapOf<AnalyticsParam, String>().apply {
            put(AnalyticsParam.YOUTUBE_VIDEO_ID, info.getId().toString())
            put(AnalyticsParam.YOUTUBE_VIDEO_URL, info.getVideoUrl())
        }
        // Logged through the same tracker as the thumbnail event, using the watch event constant.
        AnalyticsTracker.logEvent(context, AnalyticsEvent3.YOUTUBE_VIDEO_WATCH, paramsBuilder)
    }
}

/** Loads url into this image through ImageLoader, telling listener the outcome. */
private fun ImageView.load(url: String?, options: RequestOptions, listener: RequestListener<Drawable>,
                           context: Context?, appContext: Context?) =
    ImageLoader.load(this, options, url, listener, context, appContext)
