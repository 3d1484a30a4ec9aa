/*
 * Binds the popup ticket layout to typed fields: a LinearLayout root, four ImageView badges and
 * one TextView. inflate builds the layout and hands it to bind, which looks up every child by id
 * and fails at once if any is missing, so each field is non-null once construction succeeds.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.popup_ticket: one badge per tab mode and the label text.
 */
public final class PopupTicketBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView cashBadge;
    @NonNull
    public final ImageView passBadge;
    @NonNull
    public final ImageView payBadge;
    @NonNull
    public final ImageView ticketBadge;
    @NonNull
    public final TextView amountText;

    private PopupTicketBinding(@NonNull LinearLayout rootView, @NonNull ImageView cashBadge, @NonNull ImageView passBadge,
            @NonNull ImageView payBadge, @NonNull ImageView ticketBadge, @NonNull TextView amountText) {
        this.rootView = rootView;
        this.cashBadge = cashBadge;
        this.passBadge = passBadge;
        this.payBadge = payBadge;
        this.ticketBadge = ticketBadge;
        this.amountText = amountText;
    }

    @NonNull
    public static PopupTicketBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's layout params from the XML are
        // not applied until the caller adds it to a parent.
        return bind(inflater.inflate(R.layout.popup_ticket, null, false));
    }

    @NonNull
    public static PopupTicketBinding bind(@NonNull View view) {
        // The view passed in must be the layout's LinearLayout root; any other root type fails
        // with a ClassCastException.
        return new PopupTicketBinding((LinearLayout) view,
                find(view, R.id.cashBadge), find(view, R.id.passBadge), find(view, R.id.payBadge),
                find(view, R.id.ticketBadge), find(view, R.id.amountText));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws a NullPointerException naming the missing id's resource name, instead of returning
     * null.
     */
    private static <T extends View> T find(View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: " + view.getResources().getResourceName(id));
        }
        return child;
    }
}
