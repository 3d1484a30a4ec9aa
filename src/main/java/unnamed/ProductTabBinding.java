/*
 * Wraps the product-select layout so callers reach its root FrameLayout and its one
 * CvmProductSelectView through fields instead of repeated lookups. Both inflate overloads end in
 * bind, which looks the child up by id and either builds the binding or throws with the name of
 * the missing id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.cvmproduct.view.CvmProductSelectView;

/**
 * View binding for R.layout.fragment_cvm_product_select, the first page of the CVM product screen (the menu).
 */
public final class ProductTabBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final CvmProductSelectView productSelectView;

    /**
     * Private, so bind is the only way to get an instance, and only after its lookup succeeded.
     */
    private ProductTabBinding(@NonNull FrameLayout rootView, @NonNull CvmProductSelectView productSelectView) {
        this.rootView = rootView;
        this.productSelectView = productSelectView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProductTabBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and false, the view is inflated detached and gets no layout params
        // from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProductTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches; the view is added by hand only when asked, so attachToParent
        // true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_cvm_product_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProductTabBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // Any failed lookup breaks out of this labeled block with id still set to that view's id;
        // success returns from inside.
        missingId: {
            id = R.id.productSelectView;
            CvmProductSelectView productSelectView = ViewBindings.findChildViewById(rootView, id);
            if (productSelectView == null) {
                break missingId;
            }
            // The cast needs the layout's root to be a FrameLayout; any other root type throws
            // ClassCastException.
            return new ProductTabBinding((FrameLayout) rootView, productSelectView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
