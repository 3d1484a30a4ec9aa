/*
 * View binding for the item_news_text_only layout: inflate builds the layout and then calls bind,
 * which looks up the title text, published-date text and TouchScaleLayout children by id and
 * stores them with the FrameLayout root. A missing child makes bind throw a NullPointerException
 * naming that child's resource id.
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

import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

public final class NewsTextOnlyBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final TextView publishedDate;

  @NonNull
  public final TouchScaleLayout touchScaleLayout;

  public NewsTextOnlyBinding(@NonNull FrameLayout rootView, @NonNull TextView newsTitle,
      @NonNull TextView publishedDate, @NonNull TouchScaleLayout touchScaleLayout) {
    this.rootView = rootView;
    this.newsTitle = newsTitle;
    this.publishedDate = publishedDate;
    this.touchScaleLayout = touchScaleLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsTextOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_news_text_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsTextOnlyBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view's id,
    // which the error message then resolves to a resource name.
    missingId: {
      id = R.id.newsTitle;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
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

      // The root is cast to FrameLayout, so bind throws ClassCastException for any other root
      // type.
      return new NewsTextOnlyBinding((FrameLayout) rootView, newsTitle, publishedDate,
          touchScaleLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
