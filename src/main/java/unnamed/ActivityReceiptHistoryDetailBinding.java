/*
 * Typed references to the views of the activity_receipt_history_detail layout: store and purchase
 * text fields, a list of detail rows and a re-scan area under a LinearLayout root. Screens get an
 * instance from inflate or bind. bind checks the eight child views one by one in a fixed order and
 * throws on the first one it cannot find, so a returned binding never holds a null view. The
 * fields are final, and the binding only points at views that the layout created.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.common.VmHeaderLayout;

/**
 * View binding for the activity_receipt_history_detail layout.
 */
public final class ActivityReceiptHistoryDetailBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final VmHeaderLayout vmHeader;
    @NonNull
    public final TextView storeNameText;
    @NonNull
    public final TextView storeTelText;
    @NonNull
    public final TextView purchaseDateText;
    @NonNull
    public final TextView totalAmountText;
    @NonNull
    public final TextView usageText;
    @NonNull
    public final ListView historyDetailList;
    @NonNull
    public final LinearLayout reScanArea;

    /**
     * The constructor is public and does no checking; a binding made here directly has none of
     * bind's guarantees.
     */
    public ActivityReceiptHistoryDetailBinding(@NonNull LinearLayout rootView, @NonNull VmHeaderLayout vmHeader, @NonNull TextView storeNameText, @NonNull TextView storeTelText, @NonNull TextView purchaseDateText, @NonNull TextView totalAmountText, @NonNull TextView usageText, @NonNull ListView historyDetailList, @NonNull LinearLayout reScanArea) {
        this.rootView = rootView;
        this.vmHeader = vmHeader;
        this.storeNameText = storeNameText;
        this.storeTelText = storeTelText;
        this.purchaseDateText = purchaseDateText;
        this.totalAmountText = totalAmountText;
        this.usageText = usageText;
        this.historyDetailList = historyDetailList;
        this.reScanArea = reScanArea;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReceiptHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root's XML layout parameters are not resolved and the
        // caller must attach the view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReceiptHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout root rather than the
        // parent, and that root is what bind expects.
        View root = inflater.inflate(R.layout.activity_receipt_history_detail, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReceiptHistoryDetailBinding bind(@NonNull View rootView) {
        int id;
        // A break leaves the block with id still holding the id of the view that was just found
        // missing, and the code below turns that id into the error message.
        missingId: {
            id = R.id.vmHeader;
            // Returns null when no view under the root has this id, and the next check turns that
            // null into a break.
            VmHeaderLayout vmHeader = ViewBindings.findChildViewById(rootView, id);
            if (vmHeader == null) {
                break missingId;
            }
            id = R.id.storeNameText;
            TextView storeNameText = ViewBindings.findChildViewById(rootView, id);
            if (storeNameText == null) {
                break missingId;
            }
            id = R.id.storeTelText;
            TextView storeTelText = ViewBindings.findChildViewById(rootView, id);
            if (storeTelText == null) {
                break missingId;
            }
            id = R.id.purchaseDateText;
            TextView purchaseDateText = ViewBindings.findChildViewById(rootView, id);
            if (purchaseDateText == null) {
                break missingId;
            }
            id = R.id.totalAmountText;
            TextView totalAmountText = ViewBindings.findChildViewById(rootView, id);
            if (totalAmountText == null) {
                break missingId;
            }
            id = R.id.usageText;
            TextView usageText = ViewBindings.findChildViewById(rootView, id);
            if (usageText == null) {
                break missingId;
            }
            id = R.id.historyDetailList;
            ListView historyDetailList = ViewBindings.findChildViewById(rootView, id);
            if (historyDetailList == null) {
                break missingId;
            }
            id = R.id.reScanArea;
            // reScanArea must be a LinearLayout in the layout; the assignment relies on that type.
            LinearLayout reScanArea = ViewBindings.findChildViewById(rootView, id);
            if (reScanArea == null) {
                break missingId;
            }
            // Reached only after all eight children were found; the root must itself be a
            // LinearLayout or the cast throws.
            return new ActivityReceiptHistoryDetailBinding((LinearLayout) rootView, vmHeader, storeNameText, storeTelText, purchaseDateText, totalAmountText, usageText, historyDetailList, reScanArea);
        }
        // For example, a layout without purchaseDateText stops at that check, and the message
        // carries that id's resource name; the views checked after it are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
