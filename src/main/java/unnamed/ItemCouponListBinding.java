/*
 * Binds the coupon list item layout: bind looks up its one required child, btnToListId, under the
 * LinearLayout root and builds the binding, while inflate creates the view first and then calls
 * bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * A view binding for {@code R.layout.item_coupon_list}.
 */
public final class ItemCouponListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnToListId;

  private ItemCouponListBinding(@NonNull LinearLayout rootView, @NonNull TextView btnToListId) {
    this.rootView = rootView;
    this.btnToListId = btnToListId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCouponListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_coupon_list, parent, false);
    // The view is added only after inflating with attach set to false, so parent must be given
    // when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCouponListBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a missing view jump to the error below. id holds the id last looked
    // up, so the message names the view that was not found.
    missingId: {
      id = R.id.btnToListId;
      TextView btnToListId = ViewBindings.findChildViewById(rootView, id);
      if (btnToListId == null) {
        break missingId;
      }

      return new ItemCouponListBinding((LinearLayout) rootView, btnToListId);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
