/*
 * Inflates or wraps the bargain list item layout, whose root must be a LinearLayout. It exposes
 * only that root, since the binding holds no child views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * A view binding for {@code R.layout.item_bargain_list}.
 */
public final class ItemBargainListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemBargainListBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBargainListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still applies the parent's layout params to the root.
    // Adding the view is done separately below, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_bargain_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBargainListBinding bind(@NonNull View rootView) {
    // A root of any other view type fails this cast with a ClassCastException.
    return new ItemBargainListBinding((LinearLayout) rootView);
  }
}
