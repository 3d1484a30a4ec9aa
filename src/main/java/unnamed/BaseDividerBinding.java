/*
 * Binds the single divider line of a layout that inflate adds straight into the given parent, so
 * the parent itself is the binding's root. bind looks for the divider among the root's children
 * and throws a NullPointerException naming the missing id if it is not found.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.ui_component_divider. Its root is the parent passed to inflate, not a view from the
 * layout.
 */
public final class BaseDividerBinding implements ViewBinding {

    @NonNull
    public final View dividerLine;
    @NonNull
    public final View rootView;

    public BaseDividerBinding(@NonNull final View rootView, @NonNull final View dividerLine) {
        this.rootView = rootView;
        this.dividerLine = dividerLine;
    }

    @NonNull
    public static BaseDividerBinding bind(@NonNull final View view) {
        final View dividerLine = ViewBindings.findChildViewById(view, R.id.dividerLine);
        if (dividerLine == null) {
            missing(view, R.id.dividerLine);
        }
        return new BaseDividerBinding(view, dividerLine);
    }

    @NonNull
    public static BaseDividerBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        // Attaching to viewGroup is what lets bind(viewGroup) find dividerLine; the view returned
        // by inflate is not needed.
        layoutInflater.inflate(R.layout.ui_component_divider, viewGroup);
        return bind(viewGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Always throws, so bind never reaches the constructor with a null view.
     */
    private static void missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
