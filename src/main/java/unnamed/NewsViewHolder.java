/*
 * Defines the RecyclerView view holders for a news list, one nested subclass for each row layout.
 * Each constructor takes a generated view binding, passes the binding's root to the base
 * ViewHolder, and copies child views from the binding into final fields. A missing child view
 * fails at once through a Kotlin null check that names it. The holders only expose views, and
 * callers fill them. The video holder also inflates a custom player overlay and offers helpers to
 * parse a video id, cue a video and hide child views from accessibility services.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class NewsViewHolder extends RecyclerView.ViewHolder {

    /**
     * The binding's root becomes the holder's itemView, so each binding must already be inflated
     * for its row before the holder is built.
     */
    public NewsViewHolder(ViewBinding viewBinding) {
        super(viewBinding.getRoot());
    }

    /**
     * The marker argument is ignored. Every subclass calls this overload with null.
     */
    public NewsViewHolder(ViewBinding viewBinding, DefaultConstructorMarker defaultConstructorMarker) {
        this(viewBinding);
    }

    /**
     * Row holding only a button, taken from the btnToListId view of the coupon list binding.
     */
    public static final class ButtonViewHolder extends NewsViewHolder {
        public final TextView button;

        public ButtonViewHolder(ItemCouponListBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            // This check runs after super(), so a null binding already fails inside the base
            // constructor's getRoot call with a plain NullPointerException, before this message
            // could appear.
            Intrinsics.checkNotNullParameter(binding, "binding");
            // Only the button is kept. Other views of this binding can be reached only through
            // itemView.
            TextView textView = binding.btnToListId;
            Intrinsics.checkNotNullExpressionValue(textView, "btnToListId");
            this.button = textView;
        }

        public final TextView getButton() {
            return this.button;
        }
    }

    /**
     * Holder for a video news row. It keeps the player view, the overlay inflated into that
     * player, the title, the row container and the touch-scaling wrapper.
     */
    public static final class YouTubeViewHolder extends NewsViewHolder {
        /**
         * The binding supplies a LinearLayout here, but it is kept only as a View.
         */
        public final View newsLayout;
        /**
         * Root view of the custom player UI, inflated once in the constructor.
         */
        public final View playerUi;
        public final TouchScaleLayout touchScaleLayout;
        public final TextView title;
        public final YouTubePlayerView youTubePlayerView;

        public YouTubeViewHolder(ItemNewsYoutubeVideoBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
            YouTubePlayerView playerView = binding.youtubePlayerView;
            Intrinsics.checkNotNullExpressionValue(playerView, "youtubePlayerView");
            this.youTubePlayerView = playerView;
            // The overlay is inflated right after the player view is stored and before any other
            // field is set. Each holder inflates it exactly once, so recycled holders keep their
            // overlay.
            this.playerUi = playerView.inflateCustomPlayerUi(R.layout.layout_youtube_player_ui);
            TextView titleView = binding.titleS;
            Intrinsics.checkNotNullExpressionValue(titleView, "titleS");
            this.title = titleView;
            LinearLayout linearLayout = binding.youtubeNews;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "youtubeNews");
            this.newsLayout = linearLayout;
            TouchScaleLayout scaleLayout = binding.touchScaleLayout;
            Intrinsics.checkNotNullExpressionValue(scaleLayout, "touchScaleLayout");
            this.touchScaleLayout = scaleLayout;
        }

        // Returns the part after the "?v=" marker of the URL, up to the next "&".
        public final String extractVideoId(String ulr) {
            Intrinsics.checkNotNullParameter(ulr, "ulr");
            // Only the id after the marker is kept. For example, "watch?v=abc&t=5" gives "abc".
            // If the marker is absent, the whole string is taken as the id.
            String afterMarker = StringsKt.substringAfter(ulr, "?v=", ulr);
            // With no "&" after the marker, the rest is returned whole, and an empty input gives
            // an empty id. The marker must come straight after "?". For "watch?list=L&v=abc", no
            // "?v=" is found, so the whole string is kept and then cut at "&", which gives
            // "watch?list=L".
            String substring = StringsKt.substringBefore(afterMarker, "&", afterMarker);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            return substring;
        }

        /**
         * Walks the view tree depth first and marks every descendant as not important for
         * accessibility. The view passed in keeps its own setting, and a view that is not a
         * ViewGroup is left untouched.
         */
        public final void setChildrenNotImportantForAccessibility(View view) {
            Intrinsics.checkNotNullParameter(view, "view");
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childCount = viewGroup.getChildCount();
                int i = 0;
                while (i < childCount) {
                    View childAt = viewGroup.getChildAt(i);
                    childAt.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    Intrinsics.checkNotNull(childAt);
                    // Each child is marked before its own children are visited. The recursion goes
                    // as deep as the tree below the starting view.
                    setChildrenNotImportantForAccessibility(childAt);
                    i++;
                }
            }
        }

        /**
         * Returns the row container, typed as View.
         */
        public final View getNewsLayout() {
            return this.newsLayout;
        }

        public final View getPlayerUi() {
            return this.playerUi;
        }

        public final TouchScaleLayout getTouchScaleLayout() {
            return this.touchScaleLayout;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final YouTubePlayerView getYouTubePlayerView() {
            return this.youTubePlayerView;
        }

        public final void loadVideo(String videoId, YouTubePlayer youTubePlayer) {
            Intrinsics.checkNotNullParameter(videoId, "videoId");
            Intrinsics.checkNotNullParameter(youTubePlayer, "youTubePlayer");
            // This cues rather than loads: the video is prepared from 0.0 seconds but does not
            // start until playback is requested.
            youTubePlayer.cueVideo(videoId, 0.0f);
        }
    }

    /**
     * Placeholder row with nothing to bind. Only the binding's root is used, as itemView.
     */
    public static final class EmptyViewHolder extends NewsViewHolder {
        public EmptyViewHolder(ItemBargainListBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
        }
    }

    /**
     * Image row built from NewsItemBinding. The image is a RoundedImageView stored under the plain
     * ImageView type.
     */
    public static final class NewsImageViewHolder extends NewsViewHolder {
        public final ImageView image;
        public final TextView publishedDate;
        public final TextView text;
        public final TouchScaleLayout touchScaleLayout;

        public NewsImageViewHolder(NewsItemBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
            RoundedImageView roundedImageView = binding.newsImage;
            Intrinsics.checkNotNullExpressionValue(roundedImageView, "newsImage");
            this.image = roundedImageView;
            TextView textView = binding.newsText;
            Intrinsics.checkNotNullExpressionValue(textView, "newsText");
            this.text = textView;
            TextView dateView = binding.publishedDate;
            Intrinsics.checkNotNullExpressionValue(dateView, "publishedDate");
            this.publishedDate = dateView;
            TouchScaleLayout scaleLayout = binding.touchScaleLayout;
            Intrinsics.checkNotNullExpressionValue(scaleLayout, "touchScaleLayout");
            this.touchScaleLayout = scaleLayout;
        }

        /**
         * Returns the rounded image as ImageView, so rounding settings need a cast back to
         * RoundedImageView.
         */
        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getPublishedDate() {
            return this.publishedDate;
        }

        public final TouchScaleLayout getTouchScaleLayout() {
            return this.touchScaleLayout;
        }

        public final TextView getText() {
            return this.text;
        }
    }

    /**
     * Holds the same four views as the image row, but from the panel binding. The two holders
     * differ only in the binding type they accept.
     */
    public static final class NewsImageCardViewHolder extends NewsViewHolder {
        public final ImageView image;
        public final TextView publishedDate;
        public final TextView text;
        public final TouchScaleLayout touchScaleLayout;

        public NewsImageCardViewHolder(ItemNewsPanelBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
            RoundedImageView roundedImageView = binding.newsImage;
            Intrinsics.checkNotNullExpressionValue(roundedImageView, "newsImage");
            this.image = roundedImageView;
            TextView textView = binding.newsText;
            Intrinsics.checkNotNullExpressionValue(textView, "newsText");
            this.text = textView;
            TextView dateView = binding.publishedDate;
            Intrinsics.checkNotNullExpressionValue(dateView, "publishedDate");
            this.publishedDate = dateView;
            TouchScaleLayout scaleLayout = binding.touchScaleLayout;
            Intrinsics.checkNotNullExpressionValue(scaleLayout, "touchScaleLayout");
            this.touchScaleLayout = scaleLayout;
        }

        /**
         * As in the image row, a RoundedImageView is returned under the ImageView type.
         */
        public final ImageView getImage() {
            return this.image;
        }

        public final TextView getPublishedDate() {
            return this.publishedDate;
        }

        public final TouchScaleLayout getTouchScaleLayout() {
            return this.touchScaleLayout;
        }

        public final TextView getText() {
            return this.text;
        }
    }

    /**
     * Text-only row: title, publication date and touch-scaling wrapper.
     */
    public static final class NewsTitleViewHolder extends NewsViewHolder {
        public final TextView title;
        public final TextView publishedDate;
        public final TouchScaleLayout touchScaleLayout;

        public NewsTitleViewHolder(NewsTextOnlyBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
            TextView textView = binding.newsTitle;
            Intrinsics.checkNotNullExpressionValue(textView, "newsTitle");
            this.title = textView;
            TextView dateView = binding.publishedDate;
            Intrinsics.checkNotNullExpressionValue(dateView, "publishedDate");
            this.publishedDate = dateView;
            TouchScaleLayout scaleLayout = binding.touchScaleLayout;
            Intrinsics.checkNotNullExpressionValue(scaleLayout, "touchScaleLayout");
            this.touchScaleLayout = scaleLayout;
        }

        public final TextView getPublishedDate() {
            return this.publishedDate;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final TouchScaleLayout getTouchScaleLayout() {
            return this.touchScaleLayout;
        }
    }

    /**
     * Two stories side by side. Every view exists twice, taken from the binding's right-side and
     * left-side ids, and the right-side fields are assigned first.
     */
    public static final class TwoColumnNewsViewHolder extends NewsViewHolder {
        public final ImageView rightImage;
        public final TextView rightText;
        public final TextView rightPublishedDate;
        public final TouchScaleLayout rightTouchScaleLayout;
        public final LinearLayout rightDescriptionLayout;
        public final ImageView leftImage;
        public final TextView leftText;
        public final TextView leftPublishedDate;
        public final TouchScaleLayout leftTouchScaleLayout;
        public final LinearLayout leftDescriptionLayout;

        public TwoColumnNewsViewHolder(NewsItemTwoColumnsBinding binding) {
            super(binding, (DefaultConstructorMarker) null);
            Intrinsics.checkNotNullParameter(binding, "binding");
            // If any right-side view is missing, construction stops before the left side is read.
            RoundedImageView rightImageView = binding.rightNewsImage;
            Intrinsics.checkNotNullExpressionValue(rightImageView, "rightNewsImage");
            this.rightImage = rightImageView;
            TextView rightTextView = binding.rightNewsText;
            Intrinsics.checkNotNullExpressionValue(rightTextView, "rightNewsTex");
            this.rightText = rightTextView;
            TextView rightDateView = binding.rightNewsPublishedDate;
            Intrinsics.checkNotNullExpressionValue(rightDateView, "rightNewsPublishedDate");
            this.rightPublishedDate = rightDateView;
            TouchScaleLayout rightScaleLayout = binding.touchScaleLayoutRightSide;
            Intrinsics.checkNotNullExpressionValue(rightScaleLayout, "touchScaleLayoutRightSide");
            this.rightTouchScaleLayout = rightScaleLayout;
            LinearLayout rightLayout = binding.newsLayoutDescriptionRight;
            Intrinsics.checkNotNullExpressionValue(rightLayout, "newsLayoutDescriptionRight");
            this.rightDescriptionLayout = rightLayout;
            // The left-side views mirror the right side in type and order.
            RoundedImageView leftImageView = binding.leftNewsImage;
            Intrinsics.checkNotNullExpressionValue(leftImageView, "leftNewsImage");
            this.leftImage = leftImageView;
            TextView leftTextView = binding.leftNewsText;
            Intrinsics.checkNotNullExpressionValue(leftTextView, "leftNewsText");
            this.leftText = leftTextView;
            TextView leftDateView = binding.leftNewsPublishedDate;
            Intrinsics.checkNotNullExpressionValue(leftDateView, "leftNewsPublishedDate");
            this.leftPublishedDate = leftDateView;
            TouchScaleLayout leftScaleLayout = binding.touchScaleLayoutLeftSide;
            Intrinsics.checkNotNullExpressionValue(leftScaleLayout, "touchScaleLayoutLeftSide");
            this.leftTouchScaleLayout = leftScaleLayout;
            LinearLayout leftLayout = binding.newsLayoutDescriptionLeft;
            Intrinsics.checkNotNullExpressionValue(leftLayout, "newsLayoutDescriptionLeft");
            this.leftDescriptionLayout = leftLayout;
        }

        /**
         * Every getter here returns the field fixed at construction, so the left and right views
         * never change during the holder's lifetime.
         */
        public final ImageView getLeftImage() {
            return this.leftImage;
        }

        public final TextView getLeftPublishedDate() {
            return this.leftPublishedDate;
        }

        public final TextView getLeftText() {
            return this.leftText;
        }

        public final LinearLayout getLeftDescriptionLayout() {
            return this.leftDescriptionLayout;
        }

        public final LinearLayout getRightDescriptionLayout() {
            return this.rightDescriptionLayout;
        }

        public final ImageView getRightImage() {
            return this.rightImage;
        }

        public final TextView getRightPublishedDate() {
            return this.rightPublishedDate;
        }

        public final TextView getRightText() {
            return this.rightText;
        }

        public final TouchScaleLayout getLeftTouchScaleLayout() {
            return this.leftTouchScaleLayout;
        }

        public final TouchScaleLayout getRightTouchScaleLayout() {
            return this.rightTouchScaleLayout;
        }
    }
}
