/*
 * Binds the views of the ticket list dialog's layout to typed fields. The inflate methods build
 * the layout and hand its root to bind. bind looks the five child views up by id, one after
 * another, and either returns a binding holding them all or throws, naming the first id it could
 * not find. The fields are final and set once in the private constructor, so a binding only comes
 * from bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;

/**
 * View binding for R.layout.dialog_ticket_list, the ticket chooser dialog: the card list, the count and its badge, and the expiration text.
 */
public final class TicketDialogBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final ImageView badgeCount;
    @NonNull
    public final TextView expiredText;
    @NonNull
    public final FrameLayout ticketBadge;
    @NonNull
    public final TextView ticketCount;
    @NonNull
    public final RecyclerView ticketList;

    private TicketDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView badgeCount, @NonNull TextView expiredText, @NonNull FrameLayout ticketBadge, @NonNull TextView ticketCount, @NonNull RecyclerView ticketList) {
        this.root = rootView;
        this.badgeCount = badgeCount;
        this.expiredText = expiredText;
        this.ticketBadge = ticketBadge;
        this.ticketCount = ticketCount;
        this.ticketList = ticketList;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static TicketDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TicketDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for its layout parameters; attaching is done separately by
        // addView, so the view handed to bind is the layout's own root either way.
        View root = inflater.inflate(R.layout.dialog_ticket_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TicketDialogBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // Each lookup stores its id before searching, so breaking out of this block leaves id at
        // the first missing view; for example, with badgeCount present and expiredText absent, the
        // exception names expiredText and the later views are never looked up.
        missingId: {
            id = R.id.badgeCount;
            ImageView badgeCount = ViewBindings.findChildViewById(rootView, id);
            if (badgeCount == null) {
                break missingId;
            }
            id = R.id.expiredText;
            TextView expiredText = ViewBindings.findChildViewById(rootView, id);
            if (expiredText == null) {
                break missingId;
            }
            id = R.id.ticketBadge;
            FrameLayout ticketBadge = ViewBindings.findChildViewById(rootView, id);
            if (ticketBadge == null) {
                break missingId;
            }
            id = R.id.ticketCount;
            TextView ticketCount = ViewBindings.findChildViewById(rootView, id);
            if (ticketCount == null) {
                break missingId;
            }
            id = R.id.ticketList;
            RecyclerView ticketList = ViewBindings.findChildViewById(rootView, id);
            if (ticketList == null) {
                break missingId;
            }
            // The root must be the layout's ConstraintLayout; any other root type fails this cast.
            return new TicketDialogBinding((ConstraintLayout) rootView, badgeCount, expiredText, ticketBadge, ticketCount, ticketList);
        }
        // getResourceName gives the full resource name, so the message says which id of the layout
        // is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
