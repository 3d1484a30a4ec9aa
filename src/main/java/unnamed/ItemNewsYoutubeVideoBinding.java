/*
 * View binding for the item_news_youtube_video layout. inflate() builds the view tree, and bind()
 * looks up five required child views by ID and stores them, with the root FrameLayout, in final
 * fields. Callers reach the two text views, the touch-scaling container, the news LinearLayout and
 * the YouTubePlayerView through these fields, and getRoot() returns the top-level FrameLayout.
 * bind() fails fast with a NullPointerException that names the first missing ID.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public final class ItemNewsYoutubeVideoBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView newsDetailPromotion;

  @NonNull
  public final TextView titleS;

  @NonNull
  public final TouchScaleLayout touchScaleLayout;

  @NonNull
  public final LinearLayout youtubeNews;

  @NonNull
  public final YouTubePlayerView youtubePlayerView;

  public ItemNewsYoutubeVideoBinding(@NonNull FrameLayout rootView,
      @NonNull TextView newsDetailPromotion, @NonNull TextView titleS,
      @NonNull TouchScaleLayout touchScaleLayout, @NonNull LinearLayout youtubeNews,
      @NonNull YouTubePlayerView youtubePlayerView) {
    this.rootView = rootView;
    this.newsDetailPromotion = newsDetailPromotion;
    this.titleS = titleS;
    this.touchScaleLayout = touchScaleLayout;
    this.youtubeNews = youtubeNews;
    this.youtubePlayerView = youtubePlayerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsYoutubeVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params, then adds the
    // view by hand when asked; parent must be non-null when attachToParent is true, or addView
    // throws.
    View root = inflater.inflate(R.layout.item_news_youtube_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsYoutubeVideoBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each step stores its ID in id before searching, so a break leaves id holding
    // the ID of the view that was not found.
    missingId: {
      id = R.id.news_detail_promotion;
      TextView newsDetailPromotion = ViewBindings.findChildViewById(rootView, id);
      if (newsDetailPromotion == null) {
        break missingId;
      }

      id = R.id.title_S;
      TextView titleS = ViewBindings.findChildViewById(rootView, id);
      if (titleS == null) {
        break missingId;
      }

      id = R.id.touchScaleLayout;
      TouchScaleLayout touchScaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleLayout == null) {
        break missingId;
      }

      id = R.id.youtube_news;
      LinearLayout youtubeNews = ViewBindings.findChildViewById(rootView, id);
      if (youtubeNews == null) {
        break missingId;
      }

      id = R.id.youtube_player_view;
      YouTubePlayerView youtubePlayerView = ViewBindings.findChildViewById(rootView, id);
      if (youtubePlayerView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ItemNewsYoutubeVideoBinding((FrameLayout) rootView, newsDetailPromotion, titleS,
          touchScaleLayout, youtubeNews, youtubePlayerView);
    }
    // Turns the numeric ID into its resource name so the exception message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
