/*
 * Binds the receipt history header layout, whose root is a LinearLayout holding an empty-state
 * text view. Both inflate methods create the layout and pass it to bind, which finds the text view
 * by id and builds the binding; getRoot returns that root.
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

public final class ReceiptHistoryHeaderBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView emptyText;

    public ReceiptHistoryHeaderBinding(@NonNull LinearLayout linearLayout, @NonNull TextView textView) {
        this.rootView = linearLayout;
        this.emptyText = textView;
    }

    @NonNull
    public static ReceiptHistoryHeaderBinding bind(@NonNull View view) {
        // Looks among the view's children for the empty-text id.
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.empty_text);
        if (textView != null) {
            // The root is cast from the given view, so bind needs a LinearLayout or throws
            // ClassCastException.
            return new ReceiptHistoryHeaderBinding((LinearLayout) view, textView);
        }
        // A missing child fails at once with the full resource name in the message rather than
        // giving a partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.empty_text)));
    }

    @NonNull
    public static ReceiptHistoryHeaderBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent and nothing attached.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ReceiptHistoryHeaderBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflates detached so viewGroup only supplies layout params, then attaches it only when
        // attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.layout_receipt_history_header, viewGroup, false);
        // Passing true with a null viewGroup throws NullPointerException here.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
