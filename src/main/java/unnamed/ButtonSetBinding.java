/*
 * View binding for the button set layout. inflate merges the layout's views into a given parent,
 * and bind then finds the title, body and button among that parent's children, so the parent
 * becomes the binding's root.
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
 * View binding for R.layout.ui_component_button_set. Its root is the parent passed to inflate, not a view from the
 * layout.
 */
public final class ButtonSetBinding implements ViewBinding {

    @NonNull
    public final TextView title;
    @NonNull
    public final TextView body;
    @NonNull
    public final TextView button;
    @NonNull
    public final View rootView;

    public ButtonSetBinding(@NonNull final View rootView, @NonNull final TextView title, @NonNull final TextView body, @NonNull final TextView button) {
        this.rootView = rootView;
        this.title = title;
        this.body = body;
        this.button = button;
    }

    /**
     * findChildViewById searches inside the children of view, never view itself. The first missing
     * view throws through missing, so the constructor never receives a null.
     */
    @NonNull
    public static ButtonSetBinding bind(@NonNull final View view) {
        final TextView title = ViewBindings.findChildViewById(view, R.id.title);
        if (title == null) {
            missing(view, R.id.title);
        }
        final TextView body = ViewBindings.findChildViewById(view, R.id.body);
        if (body == null) {
            missing(view, R.id.body);
        }
        final TextView button = ViewBindings.findChildViewById(view, R.id.button);
        if (button == null) {
            missing(view, R.id.button);
        }
        return new ButtonSetBinding(view, title, body, button);
    }

    @NonNull
    public static ButtonSetBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        // Merging needs a parent, so a null one fails here at once with a NullPointerException
        // rather than later inside the inflater.
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        // Passing the parent as the root attaches the inflated views to it, which is why bind is
        // then run on the parent.
        layoutInflater.inflate(R.layout.ui_component_button_set, viewGroup);
        return bind(viewGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Throws a NullPointerException whose message carries the full resource name of the missing
     * id.
     */
    private static void missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
