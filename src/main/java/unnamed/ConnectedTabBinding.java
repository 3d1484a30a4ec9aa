/*
 * Binds the ice/hot and cup size page of the CVM product screen, whose root holds one
 * CvmIceHotSizeSelectView. Inflation always goes through bind, which either returns a binding
 * holding that view or throws naming its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.cvmproduct.view.CvmIceHotSizeSelectView;

/**
 * View binding for R.layout.fragment_cvm_icehot_size, the second page of the CVM product screen (ice or hot, cup size).
 */
public final class ConnectedTabBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final CvmIceHotSizeSelectView tabContent;

    /**
     * Called only from bind, after tabContent was found.
     */
    private ConnectedTabBinding(@NonNull ConstraintLayout rootView, @NonNull CvmIceHotSizeSelectView tabContent) {
        this.rootView = rootView;
        this.tabContent = tabContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectedTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConnectedTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false here keeps the returned view the layout root; addView attaches it afterwards when
        // requested.
        View root = inflater.inflate(R.layout.fragment_cvm_icehot_size, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConnectedTabBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // id is set before the lookup so a break lets the code below name the missing view in the
        // exception.
        missingId: {
            id = R.id.tabContent;
            CvmIceHotSizeSelectView tabContent = ViewBindings.findChildViewById(rootView, id);
            if (tabContent == null) {
                break missingId;
            }
            // Throws ClassCastException if the layout root is not a ConstraintLayout.
            return new ConnectedTabBinding((ConstraintLayout) rootView, tabContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
