/*
 * inflate adds the views of ui_component_tag into the given parent and then binds that parent.
 * bind finds usageLabel under the given view and throws a NullPointerException naming the resource
 * if it is missing, so a returned binding always holds a non-null label.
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

/**
 * View binding for R.layout.ui_component_tag. Its root is the parent passed to inflate, not a view from the
 * layout.
 */
public final class UIComponentTagBinding implements ViewBinding {

    @NonNull
    public final TextView usageLabel;
    @NonNull
    public final View rootView;

    public UIComponentTagBinding(@NonNull final View rootView, @NonNull final TextView usageLabel) {
        this.rootView = rootView;
        this.usageLabel = usageLabel;
    }

    @NonNull
    public static UIComponentTagBinding bind(@NonNull final View view) {
        final TextView usageLabel = ViewBindings.findChildViewById(view, R.id.usageLabel);
        if (usageLabel == null) {
            missing(view, R.id.usageLabel);
        }
        return new UIComponentTagBinding(view, usageLabel);
    }

    @NonNull
    public static UIComponentTagBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        // @NonNull is only an annotation, so a null parent is still checked at run time and
        // rejected with the message "parent" before anything is inflated.
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        // With a root given and no attachToRoot flag, the inflater attaches the new views to the
        // parent and returns the parent, so binding the parent covers them.
        layoutInflater.inflate(R.layout.ui_component_tag, viewGroup);
        return bind(viewGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * This method always throws, so bind never reaches the constructor with a null label; the
     * message uses the full resource name of the missing ID.
     */
    private static void missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
