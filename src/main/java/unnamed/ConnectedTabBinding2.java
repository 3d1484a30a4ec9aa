/*
 * Binds the amounts and toppings page of the CVM product screen to its single
 * CvmOptionToppingSelectView. The inflate overloads inflate the layout and pass its root to bind,
 * which returns a binding only when that view is present.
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
import jp.co.galrevik.vmapp.ui.cvmproduct.view.CvmOptionToppingSelectView;

/**
 * View binding for R.layout.fragment_cvm_option_topping, the third page of the CVM product screen (amounts and toppings).
 */
public final class ConnectedTabBinding2 implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final CvmOptionToppingSelectView tabItemView;

    /**
     * Only bind creates instances, so tabItemView is always set.
     */
    private ConnectedTabBinding2(@NonNull FrameLayout rootView, @NonNull CvmOptionToppingSelectView tabItemView) {
        this.rootView = rootView;
        this.tabItemView = tabItemView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectedTabBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConnectedTabBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater gets false so the layout root, not the parent, comes back; attaching is
        // done separately with addView.
        View root = inflater.inflate(R.layout.fragment_cvm_option_topping, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectedTabBinding2 bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // A failed lookup breaks out with id still holding R.id.tabItemView, which the exception
        // then reports by name.
        missingId: {
            id = R.id.tabItemView;
            CvmOptionToppingSelectView tabItemView = ViewBindings.findChildViewById(rootView, id);
            if (tabItemView == null) {
                break missingId;
            }
            // The root of this layout must be a FrameLayout for this cast to succeed.
            return new ConnectedTabBinding2((FrameLayout) rootView, tabItemView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
