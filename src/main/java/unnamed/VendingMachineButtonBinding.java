/*
 * Binds a layout whose one required child is the button TextView, inflating it straight into a
 * parent and using that parent as the binding's root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

public final class VendingMachineButtonBinding implements ViewBinding {

    @NonNull
    public final TextView button;
    @NonNull
    public final View rootView;
    
    public VendingMachineButtonBinding(@NonNull final View rootView, @NonNull final TextView button) {
        this.rootView = rootView;
        this.button = button;
    }
    
    @NonNull
    public static VendingMachineButtonBinding bind(@NonNull final View view) {
        final TextView button = ViewBindings.findChildViewById(view, R.id.button);
        if (button == null) {
            final String resourceName = view.getResources().getResourceName(R.id.button);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // The root is whatever view was passed in; when called from inflate it is the parent, not
        // the inflated layout.
        return new VendingMachineButtonBinding(view, button);
    }
    
    @NonNull
    public static VendingMachineButtonBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        // The parameter is annotated non-null but is still checked, so a null parent throws a
        // NullPointerException with the message parent before any inflation.
        if (viewGroup != null) {
            layoutInflater.inflate(R.layout.vending_machine_button_default, viewGroup);
            // inflate with a root attaches the layout to viewGroup, so the lookup searches the
            // whole parent for the button.
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }
    
    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }
}
