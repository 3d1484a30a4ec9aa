/*
 * View binding for a receipt-history list row. inflate loads the row layout and passes its root to
 * bind, which looks up ten child views by id and keeps them, with the root, in final fields. bind
 * checks the ids in field order, and the first lookup that comes back null leaves the labeled
 * block. The resource name of that id then goes into a NullPointerException, so a caller gets
 * either every view or an exception naming the first one missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for the list_item_receipt_history layout.
 */
public final class ListItemReceiptHistoryBinding implements ViewBinding {
    /**
     * Also returned by getRoot; bind casts the passed view to LinearLayout, so a root of any other
     * type fails with ClassCastException.
     */
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final LinearLayout mainInfoArea;
    @NonNull
    public final TextView applyDateText;
    @NonNull
    public final TextView storeNameText;
    @NonNull
    public final LinearLayout subInfoArea;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final LinearLayout pointArea;
    @NonNull
    public final TextView pointDetailText;
    @NonNull
    public final LinearLayout extraInfoArea;
    @NonNull
    public final TextView extraMessageText;
    @NonNull
    public final TextView extraNoteText;

    public ListItemReceiptHistoryBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mainInfoArea, @NonNull TextView applyDateText, @NonNull TextView storeNameText, @NonNull LinearLayout subInfoArea, @NonNull TextView statusText, @NonNull LinearLayout pointArea, @NonNull TextView pointDetailText, @NonNull LinearLayout extraInfoArea, @NonNull TextView extraMessageText, @NonNull TextView extraNoteText) {
        this.rootView = rootView;
        this.mainInfoArea = mainInfoArea;
        this.applyDateText = applyDateText;
        this.storeNameText = storeNameText;
        this.subInfoArea = subInfoArea;
        this.statusText = statusText;
        this.pointArea = pointArea;
        this.pointDetailText = pointDetailText;
        this.extraInfoArea = extraInfoArea;
        this.extraMessageText = extraMessageText;
        this.extraNoteText = extraNoteText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListItemReceiptHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListItemReceiptHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is always false here so that adding can be decided below; the parent still
        // supplies layout params when it is not null. With attachToParent true the parent must be
        // non-null, or addView is called on null.
        View root = inflater.inflate(R.layout.list_item_receipt_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListItemReceiptHistoryBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so after a break it still names the view that
        // was missing.
        int id;
        // Each lookup that returns null breaks out of this block. The block's last statement
        // returns, so the code after it runs only on a break.
        missingId: {
            id = R.id.mainInfoArea;
            // findChildViewById searches the root's children and their descendants, not the root
            // itself.
            LinearLayout mainInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (mainInfoArea == null) {
                break missingId;
            }
            id = R.id.applyDateText;
            TextView applyDateText = ViewBindings.findChildViewById(rootView, id);
            if (applyDateText == null) {
                break missingId;
            }
            id = R.id.storeNameText;
            TextView storeNameText = ViewBindings.findChildViewById(rootView, id);
            if (storeNameText == null) {
                break missingId;
            }
            id = R.id.subInfoArea;
            LinearLayout subInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (subInfoArea == null) {
                break missingId;
            }
            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }
            id = R.id.pointArea;
            LinearLayout pointArea = ViewBindings.findChildViewById(rootView, id);
            if (pointArea == null) {
                break missingId;
            }
            id = R.id.pointDetailText;
            TextView pointDetailText = ViewBindings.findChildViewById(rootView, id);
            if (pointDetailText == null) {
                break missingId;
            }
            id = R.id.extraInfoArea;
            LinearLayout extraInfoArea = ViewBindings.findChildViewById(rootView, id);
            if (extraInfoArea == null) {
                break missingId;
            }
            id = R.id.extraMessageText;
            TextView extraMessageText = ViewBindings.findChildViewById(rootView, id);
            if (extraMessageText == null) {
                break missingId;
            }
            id = R.id.extraNoteText;
            TextView extraNoteText = ViewBindings.findChildViewById(rootView, id);
            if (extraNoteText == null) {
                break missingId;
            }
            // Reached only when all ten lookups found a view.
            return new ListItemReceiptHistoryBinding((LinearLayout) rootView, mainInfoArea, applyDateText, storeNameText, subInfoArea, statusText, pointArea, pointDetailText, extraInfoArea, extraMessageText, extraNoteText);
        }
        // getResourceName gives the full package:type/entry form, so a missing statusText is
        // reported by its full id name rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is a NullPointerException, so callers who catch it by type must catch that
        // class.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
