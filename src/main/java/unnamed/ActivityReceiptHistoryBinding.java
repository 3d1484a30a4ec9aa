/*
 * Binds the receipt history layout. inflate creates the view tree and passes its root to bind.
 * bind finds the list view and header by id, wraps them with the root in a new binding, and throws
 * if either child is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

public final class ActivityReceiptHistoryBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ListView listView;

    @NonNull
    public final VmHeaderLayout headerView;

    public ActivityReceiptHistoryBinding(@NonNull LinearLayout rootView, @NonNull ListView listView, @NonNull VmHeaderLayout headerView) {
        this.rootView = rootView;
        this.listView = listView;
        this.headerView = headerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReceiptHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReceiptHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and then adds the root itself, so parent only supplies layout
        // parameters here. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_receipt_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReceiptHistoryBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so a break leaves id holding the first id
        // not found, which becomes the resource name in the exception.
        missingId: {
            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.vmHeader;
            VmHeaderLayout headerView = ViewBindings.findChildViewById(rootView, id);
            if (headerView == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a layout with another root type fails here with
            // ClassCastException.
            return new ActivityReceiptHistoryBinding((LinearLayout) rootView, listView, headerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
