/*
 * Holds typed references to the views of the full-width news item layout. inflate always inflates
 * without attaching, adds the root to the parent itself if asked, and then passes the root to
 * bind. bind looks up each required child by ID and builds the binding, and the root must be a
 * FrameLayout. If a child is missing, bind throws a NullPointerException naming the resource of
 * the first missing ID.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;
import com.makeramen.roundedimageview.RoundedImageView;

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public final class NewsItemBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final RoundedImageView newsImage;

  @NonNull
  public final TextView newsText;

  @NonNull
  public final TextView publishedDate;

  @NonNull
  public final TouchScaleLayout touchScaleLayout;

  public NewsItemBinding(@NonNull FrameLayout rootView, @NonNull RoundedImageView newsImage,
      @NonNull TextView newsText, @NonNull TextView publishedDate,
      @NonNull TouchScaleLayout touchScaleLayout) {
    this.rootView = rootView;
    this.newsImage = newsImage;
    this.newsText = newsText;
    this.publishedDate = publishedDate;
    this.touchScaleLayout = touchScaleLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the inflated root as the view that is bound; parent
    // must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.item_news_full_width, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsItemBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break it names exactly the view that was
    // missing.
    int id;
    // In this labeled block each failed lookup breaks out to the error path below, and only a
    // complete set of views reaches the return.
    missingId: {
      id = R.id.newsImage;
      RoundedImageView newsImage = ViewBindings.findChildViewById(rootView, id);
      if (newsImage == null) {
        break missingId;
      }

      id = R.id.newsText;
      TextView newsText = ViewBindings.findChildViewById(rootView, id);
      if (newsText == null) {
        break missingId;
      }

      id = R.id.publishedDate;
      TextView publishedDate = ViewBindings.findChildViewById(rootView, id);
      if (publishedDate == null) {
        break missingId;
      }

      id = R.id.touchScaleLayout;
      TouchScaleLayout touchScaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (touchScaleLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new NewsItemBinding((FrameLayout) rootView, newsImage, newsText, publishedDate,
          touchScaleLayout);
    }
    // Turns the numeric ID into its resource name in package:type/name form, so the message names
    // the missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
