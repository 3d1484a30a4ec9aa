package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of a header view included in a screen layout; it exposes only its root.
 */
public final class HeaderBinding implements ViewBinding {

    @NonNull
    private final View rootView;

    private HeaderBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public static HeaderBinding bind(@NonNull View view) {
        return new HeaderBinding(view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }
}
