/*
 * Binds the news panel item. Under a FrameLayout root it finds four required children (a rounded
 * image, two text views and a TouchScaleLayout) and exposes them as final fields. inflate builds
 * the view and hands it to bind, which either returns a complete binding or throws, so a caller
 * never gets one with a field missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.makeramen.roundedimageview.RoundedImageView;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * A view binding for {@code R.layout.item_news_panel}.
 */
public final class ItemNewsPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundedImageView newsImage;

  @NonNull
  public final TextView newsText;

  @NonNull
  public final TextView publishedDate;

  @NonNull
  public final TouchScaleLayout touchScaleLayout;

  private ItemNewsPanelBinding(@NonNull FrameLayout rootView, @NonNull RoundedImageView newsImage, @NonNull TextView newsText, @NonNull TextView publishedDate, @NonNull TouchScaleLayout touchScaleLayout) {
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
  public static ItemNewsPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_news_panel, parent, false);
    // Attaching happens after inflating with attach set to false, so a parent is required when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsPanelBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in field order, and the first missing one breaks out with its id still
    // held in id.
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

      // This is reached only when all four lookups succeeded, and the cast fails if the layout's
      // root is not a FrameLayout.
      return new ItemNewsPanelBinding((FrameLayout) rootView, newsImage, newsText, publishedDate, touchScaleLayout);
    }
    // Turns the id of the first missing view into its resource name. For example, a layout lacking
    // publishedDate is reported by that name, even though newsImage and newsText were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
