/*
 * View binding for a dialog layout whose root is a LinearLayout holding a close button. inflate
 * creates the view unattached and adds it to parent only when asked to, and bind checks for the
 * button and wraps both views.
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
 * A view binding for {@code R.layout.dialog_vm_biometric_off}: the notice that biometric sign-in was switched off.
 */
public final class BiometricOffBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View closeButton;

  private BiometricOffBinding(@NonNull LinearLayout rootView, @NonNull View closeButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BiometricOffBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated with attach set to false, so bind receives the layout's own root.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_vm_biometric_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BiometricOffBinding bind(@NonNull View rootView) {
    int id = R.id.closeButton;
    View closeButton = ViewBindings.findChildViewById(rootView, id);
    // Fails at once, naming the missing id by its resource name.
    if (closeButton == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The cast requires the layout's root to be a LinearLayout.
    return new BiometricOffBinding((LinearLayout) rootView, closeButton);
  }
}
