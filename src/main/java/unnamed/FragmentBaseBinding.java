/*
 * Holds the views of the base fragment layout: inflate creates the root, then the constructor
 * finds the included content layout and the default view by id. The content layout gets its own
 * nested binding. Its single view is a ViewStub, left uninflated for a caller to fill later.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

/**
 * Binding of R.layout.fragment_base (written as view binding generates it: one field per view with an id,
 * the included R.layout.layout_base_content as its own binding).
 */
public class FragmentBaseBinding {
    @NonNull
    public final View root;
    @NonNull
    public final ContentBinding contentLayout;
    @NonNull
    public final View defaultView;

    private FragmentBaseBinding(@NonNull View root) {
        this.root = root;
        // The included layout's root is passed on, so ContentBinding searches only inside it for
        // the stub.
        this.contentLayout = new ContentBinding(root.findViewById(R.id.contentLayout));
        this.defaultView = root.findViewById(R.id.defaultView);
    }

    @NonNull
    public static FragmentBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return new FragmentBaseBinding(inflater.inflate(R.layout.fragment_base, parent, attachToParent));
    }

    /** Binding of R.layout.layout_base_content. */
    public static class ContentBinding {
        @NonNull
        public final View root;
        @NonNull
        public final ViewStub contentStub;

        ContentBinding(@NonNull View root) {
            this.root = root;
            this.contentStub = root.findViewById(R.id.contentStub);
        }
    }
}
