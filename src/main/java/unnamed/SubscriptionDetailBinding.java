/*
 * Data binding base for the wallet ticket layout. Its constructor receives the root and five child
 * views and keeps each in a final field, so the screen reaches them by name without findViewById.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.layout_wallet_use_vm: the views the wallet screen reaches by name.
 */
public abstract class SubscriptionDetailBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout drinkTicketButton;
    @NonNull
    public final android.widget.ImageView expiryAlertIcon;
    @NonNull
    public final android.widget.TextView expiryDateText;
    @NonNull
    public final android.widget.TextView expiryLabelText;
    @NonNull
    public final android.widget.TextView ticketCountText;

    /**
     * bindingComponent, root and localFieldCount go unchanged to ViewDataBinding; the views follow
     * in alphabetical order of their field names.
     */
    public SubscriptionDetailBinding(Object bindingComponent, View root, int localFieldCount, androidx.constraintlayout.widget.ConstraintLayout drinkTicketButton, android.widget.ImageView expiryAlertIcon, android.widget.TextView expiryDateText, android.widget.TextView expiryLabelText, android.widget.TextView ticketCountText) {
        super(bindingComponent, root, localFieldCount);
        this.drinkTicketButton = drinkTicketButton;
        this.expiryAlertIcon = expiryAlertIcon;
        this.expiryDateText = expiryDateText;
        this.expiryLabelText = expiryLabelText;
        this.ticketCountText = ticketCountText;
    }
}
