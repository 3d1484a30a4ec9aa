/*
 * View binding for the purchase-delay layout: inflate builds the layout, and bind looks up the
 * close button, delay image, image text and product header, throwing as soon as one is absent. The
 * resulting object just holds those views, with the LinearLayout root returned by getRoot.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.common.RoundFooterButtonLayout;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.ThankYouHeaderView;

public final class PurchaseDelayBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RoundFooterButtonLayout closeButton;

  @NonNull
  public final ImageView delayImage;

  @NonNull
  public final TextView imageText;

  @NonNull
  public final ThankYouHeaderView productHeader;

  public PurchaseDelayBinding(@NonNull LinearLayout rootView,
      @NonNull RoundFooterButtonLayout closeButton, @NonNull ImageView delayImage,
      @NonNull TextView imageText, @NonNull ThankYouHeaderView productHeader) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.delayImage = delayImage;
    this.imageText = imageText;
    this.productHeader = productHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDelayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseDelayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so bind sees a detached root; attachment, if requested,
    // is done by hand next.
    View root = inflater.inflate(R.layout.activity_layout_purchase_delay, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseDelayBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out with id still holding the missing view's id,
    // which the code after the block turns into the error message.
    missingId: {
      id = R.id.btn_close;
      RoundFooterButtonLayout closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.image_delay;
      ImageView delayImage = ViewBindings.findChildViewById(rootView, id);
      if (delayImage == null) {
        break missingId;
      }

      id = R.id.image_text;
      TextView imageText = ViewBindings.findChildViewById(rootView, id);
      if (imageText == null) {
        break missingId;
      }

      id = R.id.product_header;
      ThankYouHeaderView productHeader = ViewBindings.findChildViewById(rootView, id);
      if (productHeader == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new PurchaseDelayBinding((LinearLayout) rootView, closeButton, delayImage, imageText,
          productHeader);
    }
    // Reports the id as its resource name so the exception says which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
