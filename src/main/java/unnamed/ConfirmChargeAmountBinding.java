/*
 * Binds the charge-amount confirmation screen: four digit ImageViews and the included footer,
 * which is itself wrapped in a ProgressBinding. inflate inflates the layout and passes the root to
 * bind. bind finds each view by id in field order and throws NullPointerException naming the first
 * absent one, so a returned binding is complete.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.activity_confirm_charge_amount: the deposited amount in four digit images and the footer buttons.
 */
public final class ConfirmChargeAmountBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView digit1;
    @NonNull
    public final ImageView digit2;
    @NonNull
    public final ImageView digit3;
    @NonNull
    public final ImageView digit4;
    @NonNull
    public final ProgressBinding footerButtons;

    /**
     * Private; instances come only from bind.
     */
    private ConfirmChargeAmountBinding(@NonNull RelativeLayout rootView, @NonNull ImageView digit1, @NonNull ImageView digit2, @NonNull ImageView digit3, @NonNull ImageView digit4, @NonNull ProgressBinding footerButtons) {
        this.rootView = rootView;
        this.digit1 = digit1;
        this.digit2 = digit2;
        this.digit3 = digit3;
        this.digit4 = digit4;
        this.footerButtons = footerButtons;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmChargeAmountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ConfirmChargeAmountBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the layout root as the returned view even when a parent is given;
        // attaching, if asked for, follows with addView.
        View root = inflater.inflate(R.layout.activity_confirm_charge_amount, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmChargeAmountBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // Every lookup records its id before searching, so leaving this block by break tells the
        // code below which view was missing.
        missingId: {
            id = R.id.digit1;
            ImageView digit1 = ViewBindings.findChildViewById(rootView, id);
            if (digit1 == null) {
                break missingId;
            }
            id = R.id.digit2;
            ImageView digit2 = ViewBindings.findChildViewById(rootView, id);
            if (digit2 == null) {
                break missingId;
            }
            id = R.id.digit3;
            ImageView digit3 = ViewBindings.findChildViewById(rootView, id);
            if (digit3 == null) {
                break missingId;
            }
            id = R.id.digit4;
            ImageView digit4 = ViewBindings.findChildViewById(rootView, id);
            if (digit4 == null) {
                break missingId;
            }
            // The footer is an included layout: the view under R.id.footer_buttons is found here
            // and then bound as its own ProgressBinding.
            id = R.id.footer_buttons;
            View footerButtonsView = ViewBindings.findChildViewById(rootView, id);
            if (footerButtonsView == null) {
                break missingId;
            }
            // Runs only after the include's root has been found.
            ProgressBinding footerButtons = ProgressBinding.bind(footerButtonsView);
            // Needs a RelativeLayout root, or this cast throws.
            return new ConfirmChargeAmountBinding((RelativeLayout) rootView, digit1, digit2, digit3, digit4, footerButtons);
        }
        // getResourceName turns the stored numeric id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
