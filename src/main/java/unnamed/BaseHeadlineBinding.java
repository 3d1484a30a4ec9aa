/*
 * Binds the icon, text and underline of a headline layout that inflate adds directly into the
 * given parent, and that parent is the binding root. bind looks up the three views in the order
 * icon, text, underLine and throws a NullPointerException naming the first id it cannot find.
 * Every field of a binding that was built is therefore non-null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.ui_component_headline. Its root is the parent passed to inflate, not a view from the
 * layout.
 */
public final class BaseHeadlineBinding implements ViewBinding {

    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView text;
    @NonNull
    public final View underLine;
    @NonNull
    public final View rootView;

    public BaseHeadlineBinding(@NonNull final View rootView, @NonNull final ImageView icon, @NonNull final TextView text, @NonNull final View underLine) {
        this.rootView = rootView;
        this.icon = icon;
        this.text = text;
        this.underLine = underLine;
    }

    @NonNull
    public static BaseHeadlineBinding bind(@NonNull final View view) {
        final ImageView icon = ViewBindings.findChildViewById(view, R.id.icon);
        if (icon == null) {
            missing(view, R.id.icon);
        }
        final TextView text = ViewBindings.findChildViewById(view, R.id.text);
        if (text == null) {
            missing(view, R.id.text);
        }
        final View underLine = ViewBindings.findChildViewById(view, R.id.underLine);
        if (underLine == null) {
            missing(view, R.id.underLine);
        }
        return new BaseHeadlineBinding(view, icon, text, underLine);
    }

    @NonNull
    public static BaseHeadlineBinding inflate(@NonNull final LayoutInflater layoutInflater, @NonNull final ViewGroup viewGroup) {
        if (viewGroup == null) {
            throw new NullPointerException("parent");
        }
        // The layout is attached to viewGroup rather than returned as its own root, which is why
        // bind runs on viewGroup and getRoot returns the parent.
        layoutInflater.inflate(R.layout.ui_component_headline, viewGroup);
        return bind(viewGroup);
    }

    @Override
    @NonNull
    public View getRoot() {
        return this.rootView;
    }

    /**
     * Always throws; getResourceName turns the id into its resource name for the message.
     */
    private static void missing(View view, int id) {
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
