/*
 * Binds the three required views of activity_vending_connected to fields. The inflate overloads
 * inflate the layout unattached, optionally add it to the parent, and then pass the root to bind.
 * bind looks up each view by ID in turn and, at the first one missing, throws a
 * NullPointerException naming that ID's resource. A returned binding therefore never holds a null
 * view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * View binding for R.layout.activity_vending_connected: the loading animation shown while the connected machine is read, and the timeout message with its retry button.
 */
public final class VendingConnectedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final LinearLayout errorLayout;
    @NonNull
    public final TouchScaleLayout retryButton;

    private VendingConnectedBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView animationView, @NonNull LinearLayout errorLayout, @NonNull TouchScaleLayout retryButton) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.errorLayout = errorLayout;
        this.retryButton = retryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VendingConnectedBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes from the XML are not turned into
        // LayoutParams; the caller adds the view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VendingConnectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view by hand, so the returned view
        // is the layout root, which bind needs; attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_vending_connected, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VendingConnectedBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // The labeled block lets each failed lookup jump to the single throw after it, with id
        // holding the last ID tried. For example, if animationView and errorLayout are found but
        // retryButton is not, id is R.id.retryButton when the block is left.
        missingId: {
            id = R.id.animationView;
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }
            id = R.id.errorLayout;
            LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }
            id = R.id.retryButton;
            TouchScaleLayout retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }
            // The cast requires the layout root to be a ConstraintLayout; binding a view of any
            // other type throws ClassCastException.
            return new VendingConnectedBinding((ConstraintLayout) rootView, animationView, errorLayout, retryButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
