/*
 * Binds the three views of the payment popup layout to typed fields. Both inflate overloads end in
 * bind, and bind can also be called on a view inflated elsewhere. bind looks up each child by id
 * and throws as soon as one is missing, so a returned binding always holds all three views.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.include_payment_popup, the popup telling which payment tab is selected, included with the id payment_popup.
 */
public final class ChargeStatusBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView selectedLabel;
    @NonNull
    public final ImageView serviceLogo;
    @NonNull
    public final TextView tabLabel;

    /**
     * Only bind calls this, after every child has been found, so no field is ever null.
     */
    private ChargeStatusBinding(@NonNull ConstraintLayout rootView, @NonNull TextView selectedLabel, @NonNull ImageView serviceLogo, @NonNull TextView tabLabel) {
        this.rootView = rootView;
        this.selectedLabel = selectedLabel;
        this.serviceLogo = serviceLogo;
        this.tabLabel = tabLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChargeStatusBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root gets no layout parameters from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ChargeStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, because with true it would return the
        // parent rather than the layout root. The view is added by hand instead, and the root
        // itself is bound. parent is still passed so the root's layout parameters are built for
        // it.
        View root = inflater.inflate(R.layout.include_payment_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ChargeStatusBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // Each lookup stores its id first, and a miss breaks out of this block, so the code after
        // it reports the first view that was not found. Reaching the end of the block means every
        // lookup succeeded.
        missingId: {
            id = R.id.selectedLabel;
            TextView selectedLabel = ViewBindings.findChildViewById(rootView, id);
            if (selectedLabel == null) {
                break missingId;
            }
            id = R.id.serviceLogo;
            ImageView serviceLogo = ViewBindings.findChildViewById(rootView, id);
            if (serviceLogo == null) {
                break missingId;
            }
            id = R.id.tabLabel;
            TextView tabLabel = ViewBindings.findChildViewById(rootView, id);
            if (tabLabel == null) {
                break missingId;
            }
            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ChargeStatusBinding((ConstraintLayout) rootView, selectedLabel, serviceLogo, tabLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
