/*
 * Binds the three views of ui_component_button after they are inflated straight into a parent.
 * inflate attaches the layout to the given ViewGroup and binds against that same group, so getRoot
 * returns the caller's container. bind checks each id in order, and the first missing one throws a
 * NullPointerException naming its resource.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.ui_component_button. Its root is the parent passed to inflate, not a view from the
 * layout.
 */
public final class AppButtonBinding implements ViewBinding {

    @NonNull
    public final LinearLayout buttonContainer;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView text;
    @NonNull
    public final View rootView;

    public AppButtonBinding(@NonNull final View rootView, @NonNull final LinearLayout buttonContainer, @NonNull final ImageView icon, @NonNull final TextView text) {
        this.rootView = rootView;
        this.buttonContainer = buttonContainer;
        this.icon = icon;
        this.text = text;
    }

    @NonNull
    public static AppButtonBinding bind(@NonNull final View view) {
        final LinearLayout buttonContainer = ViewBindings.findChildViewById(view, R.id.buttonContainer);
        if (buttonContainer == null) {
            // missing always throws, so the constructor is never reached with a null view.
            missing(view, R.id.buttonContainer);
        }
        final ImageView icon = ViewBindings.findChildViewById(view, R.id.icon);
        if (icon == null) {
            missing(view, R.id.icon);
        }
        final TextView text = ViewBindings.findChildViewById(view, R.id.text);
        if (text == null) {
            missing(view, R.id.text);
        }
        return new AppButtonBinding(view, buttonContainer, icon, text);
    }

    @NonNull
    public static AppButtonBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        // The parent is required because the layout's views are attached into it and it then
        // becomes the binding's root.
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null root and no attach flag, inflate adds the views to viewGroup, so bind
        // can search viewGroup for them.
        layoutInflater.inflate(R.layout.ui_component_button, viewGroup);
        return bind(viewGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    private static void missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
