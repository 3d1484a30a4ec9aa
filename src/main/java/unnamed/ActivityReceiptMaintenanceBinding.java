/*
 * Binds the views of the activity_receipt_maintenance layout into typed final fields. inflate
 * builds the view tree and always passes it to bind. bind looks up the back button, the layout
 * container and the header by ID and only then builds the binding, so a layout that lacks any of
 * them fails at bind time rather than on first use. getRoot returns the RelativeLayout that bind
 * casts the inflated root to.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;
import jp.co.galrevik.vmapp.ui.component.AppButtonTertiaryMedium;

public final class ActivityReceiptMaintenanceBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButtonTertiaryMedium back;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final VmHeaderLayout vmHeader;

  public ActivityReceiptMaintenanceBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButtonTertiaryMedium back, @NonNull LinearLayout layout,
      @NonNull VmHeaderLayout vmHeader) {
    this.rootView = rootView;
    this.back = back;
    this.layout = layout;
    this.vmHeader = vmHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiptMaintenanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiptMaintenanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the return value the layout's own root rather than
    // parent; parent still supplies layout params, and adding to it happens separately below.
    View root = inflater.inflate(R.layout.activity_receipt_maintenance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiptMaintenanceBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the first ID that was not found.
    missingId: {
      id = R.id.back;
      AppButtonTertiaryMedium back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.vmHeader;
      VmHeaderLayout vmHeader = ViewBindings.findChildViewById(rootView, id);
      if (vmHeader == null) {
        break missingId;
      }

      return new ActivityReceiptMaintenanceBinding((RelativeLayout) rootView, back, layout,
          vmHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
