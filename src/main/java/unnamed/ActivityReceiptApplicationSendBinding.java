/*
 * Typed references to the views of the activity_receipt_application_send layout, whose root must
 * be a LinearLayout. inflate creates the layout and hands it to bind, and bind can also be called
 * on an existing view. bind looks each child up by id in a fixed order, then either builds the
 * binding or throws, naming the first id it could not find. Every field is final and set once, so
 * the references stay tied to the one view tree they were found in.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ar.internal.ui.view.LoadingIndicatorView;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

/**
 * View binding for the activity_receipt_application_send layout.
 */
public final class ActivityReceiptApplicationSendBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final VmHeaderLayout vmHeader;
    @NonNull
    public final LoadingIndicatorView loadingView;
    @NonNull
    public final ImageView checkIcon;
    @NonNull
    public final ImageView failedIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView messageBody;
    @NonNull
    public final TextView photographButton;
    @NonNull
    public final TextView homeButton;
    @NonNull
    public final TextView backButton;

    /**
     * Stores the views without checking them; only bind checks that none of them is null.
     */
    public ActivityReceiptApplicationSendBinding(@NonNull LinearLayout rootView, @NonNull VmHeaderLayout vmHeader, @NonNull LoadingIndicatorView loadingView, @NonNull ImageView checkIcon, @NonNull ImageView failedIcon, @NonNull TextView titleText, @NonNull TextView messageBody, @NonNull TextView photographButton, @NonNull TextView homeButton, @NonNull TextView backButton) {
        this.rootView = rootView;
        this.vmHeader = vmHeader;
        this.loadingView = loadingView;
        this.checkIcon = checkIcon;
        this.failedIcon = failedIcon;
        this.titleText = titleText;
        this.messageBody = messageBody;
        this.photographButton = photographButton;
        this.homeButton = homeButton;
        this.backButton = backButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReceiptApplicationSendBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters from the XML have no container to be
        // resolved against, and the view stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReceiptApplicationSendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false even when attaching. The parent is used
        // only to build layout parameters, and the returned view is the layout root itself, not
        // the parent.
        View root = inflater.inflate(R.layout.activity_receipt_application_send, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReceiptApplicationSendBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes its id into id first, so a break leaves the id of the first view
        // found missing; the views after it are not searched.
        missingId: {
            id = R.id.vmHeader;
            // findChildViewById searches the views under the root and returns null when none has
            // the id.
            VmHeaderLayout vmHeader = ViewBindings.findChildViewById(rootView, id);
            if (vmHeader == null) {
                break missingId;
            }
            id = R.id.loadingView;
            LoadingIndicatorView loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }
            id = R.id.checkIcon;
            ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
            if (checkIcon == null) {
                break missingId;
            }
            id = R.id.failedIcon;
            ImageView failedIcon = ViewBindings.findChildViewById(rootView, id);
            if (failedIcon == null) {
                break missingId;
            }
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.messageBody;
            TextView messageBody = ViewBindings.findChildViewById(rootView, id);
            if (messageBody == null) {
                break missingId;
            }
            id = R.id.photographButton;
            TextView photographButton = ViewBindings.findChildViewById(rootView, id);
            if (photographButton == null) {
                break missingId;
            }
            id = R.id.homeButton;
            TextView homeButton = ViewBindings.findChildViewById(rootView, id);
            if (homeButton == null) {
                break missingId;
            }
            id = R.id.backButton;
            TextView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            // Reached only when all nine lookups succeed; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new ActivityReceiptApplicationSendBinding((LinearLayout) rootView, vmHeader, loadingView, checkIcon, failedIcon, titleText, messageBody, photographButton, homeButton, backButton);
        }
        // Reached only by a break. For example, if the header is found but loadingView is not, id
        // still holds R.id.loadingView, and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
