/*
 * View binding for the detail row of a receipt-history list. inflate loads the layout and passes
 * its root to bind, which finds five child views by id and stores them, with the root, in final
 * fields. The lookups run in field order. The first one that returns null leaves the labeled
 * block, and its resource name is thrown in a NullPointerException, so a binding is built only
 * when all five views exist.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for the list_item_receipt_history_detail layout.
 */
public final class ListItemReceiptHistoryDetailBinding implements ViewBinding {
    /**
     * bind casts the passed root to LinearLayout, so a root of another type fails with
     * ClassCastException before any field is set.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView pointMessageText;
    @NonNull
    public final TextView usageLabel;
    @NonNull
    public final TextView historyMessageText;
    @NonNull
    public final FrameLayout statusMessageFrame;
    @NonNull
    public final TextView statusMessageText;

    public ListItemReceiptHistoryDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView pointMessageText, @NonNull TextView usageLabel, @NonNull TextView historyMessageText, @NonNull FrameLayout statusMessageFrame, @NonNull TextView statusMessageText) {
        this.rootView = rootView;
        this.pointMessageText = pointMessageText;
        this.usageLabel = usageLabel;
        this.historyMessageText = historyMessageText;
        this.statusMessageFrame = statusMessageFrame;
        this.statusMessageText = statusMessageText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemReceiptHistoryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemReceiptHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the next step; the parent, when not null, still supplies layout
        // params, and with attachToParent true it must not be null.
        View root = inflater.inflate(R.layout.list_item_receipt_history_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemReceiptHistoryDetailBinding bind(@NonNull View rootView) {
        // After a break this still holds the id whose lookup failed, which the exception below
        // reports.
        int id;
        // Every null lookup breaks out of this block; only a complete set of five views reaches
        // the return.
        missingId: {
            id = R.id.pointMessageText;
            TextView pointMessageText = ViewBindings.findChildViewById(rootView, id);
            if (pointMessageText == null) {
                break missingId;
            }
            id = R.id.usageLabel;
            TextView usageLabel = ViewBindings.findChildViewById(rootView, id);
            if (usageLabel == null) {
                break missingId;
            }
            id = R.id.historyMessageText;
            TextView historyMessageText = ViewBindings.findChildViewById(rootView, id);
            if (historyMessageText == null) {
                break missingId;
            }
            id = R.id.statusMessageFrame;
            FrameLayout statusMessageFrame = ViewBindings.findChildViewById(rootView, id);
            if (statusMessageFrame == null) {
                break missingId;
            }
            id = R.id.statusMessageText;
            TextView statusMessageText = ViewBindings.findChildViewById(rootView, id);
            if (statusMessageText == null) {
                break missingId;
            }
            // statusMessageFrame is a FrameLayout and the other four children are TextViews,
            // matching the lookups above.
            return new ListItemReceiptHistoryDetailBinding((LinearLayout) rootView, pointMessageText, usageLabel, historyMessageText, statusMessageFrame, statusMessageText);
        }
        // The full package:type/entry name of the missing id makes the message identify the view
        // without looking up the number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
