/*
 * Binds the footer of the connected screens: fourteen child views plus the root ConstraintLayout,
 * read into public fields. There is only bind and no inflate, so callers pass a footer view that
 * already exists. bind looks every child up by id in a fixed order and stops at the first one
 * missing, throwing with its name.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zaltador.cokeon.R;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

/**
 * View binding for R.layout.include_connected_footer, the footer buttons of the connected screens (disconnect, payment change, tickets, next and charge), included with the id footer_buttons.
 */
public final class ProgressBinding implements ViewBinding {
    /**
     * Private and reached through getRoot, which returns it typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final ImageView certificationIcon;
    @NonNull
    public final LinearLayout changeContainer;
    @NonNull
    public final ImageView changeIcon;
    @NonNull
    public final TextView changeText;
    /**
     * chargeButton and buttonNext are the two TouchScaleLayout fields; every other clickable area
     * here is a LinearLayout or ImageView.
     */
    @NonNull
    public final TouchScaleLayout chargeButton;
    @NonNull
    public final TouchScaleLayout buttonNext;
    @NonNull
    public final LinearLayout disconnectButton;
    @NonNull
    public final ImageView payStatusIcon;
    @NonNull
    public final ImageView ticketBadge;
    @NonNull
    public final LinearLayout ticketContainer;
    @NonNull
    public final TextView ticketCount;
    @NonNull
    public final ImageView ticketExpiryIcon;
    @NonNull
    public final TextView ticketHint;

    /**
     * Private; only bind calls it, after all fourteen lookups found a view.
     */
    private ProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backIcon, @NonNull ImageView certificationIcon, @NonNull LinearLayout changeContainer, @NonNull ImageView changeIcon, @NonNull TextView changeText, @NonNull TouchScaleLayout chargeButton, @NonNull TouchScaleLayout buttonNext, @NonNull LinearLayout disconnectButton, @NonNull ImageView payStatusIcon, @NonNull ImageView ticketBadge, @NonNull LinearLayout ticketContainer, @NonNull TextView ticketCount, @NonNull ImageView ticketExpiryIcon, @NonNull TextView ticketHint) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.certificationIcon = certificationIcon;
        this.changeContainer = changeContainer;
        this.changeIcon = changeIcon;
        this.changeText = changeText;
        this.chargeButton = chargeButton;
        this.buttonNext = buttonNext;
        this.disconnectButton = disconnectButton;
        this.payStatusIcon = payStatusIcon;
        this.ticketBadge = ticketBadge;
        this.ticketContainer = ticketContainer;
        this.ticketCount = ticketCount;
        this.ticketExpiryIcon = ticketExpiryIcon;
        this.ticketHint = ticketHint;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Needs every one of the fourteen ids somewhere under rootView. If rootView is not a
     * ViewGroup, the first lookup already yields null and the exception names backIcon.
     */
    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        // The id of the view being looked up, named in the exception when it is missing.
        int id;
        // A failed lookup breaks out of this labeled block; the code after it builds the message
        // from whatever id was tried last.
        missingId: {
            id = R.id.backIcon;
            // findChildViewById searches the root's children and their descendants, never the root
            // view itself, and finds views that are GONE or INVISIBLE as well.
            ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }
            // Each lookup stores its own id first, so the message names the view that failed: if
            // changeIcon is missing, id holds its id, the nine lookups after it never run and the
            // message names changeIcon.
            id = R.id.certificationIcon;
            ImageView certificationIcon = ViewBindings.findChildViewById(rootView, id);
            if (certificationIcon == null) {
                break missingId;
            }
            id = R.id.changeContainer;
            LinearLayout changeContainer = ViewBindings.findChildViewById(rootView, id);
            if (changeContainer == null) {
                break missingId;
            }
            id = R.id.changeIcon;
            ImageView changeIcon = ViewBindings.findChildViewById(rootView, id);
            if (changeIcon == null) {
                break missingId;
            }
            id = R.id.changeText;
            TextView changeText = ViewBindings.findChildViewById(rootView, id);
            if (changeText == null) {
                break missingId;
            }
            id = R.id.chargeButton;
            // The generic lookup returns whatever view has this id cast to the declared type, so a
            // view of another class under this id throws ClassCastException here instead of
            // breaking out.
            TouchScaleLayout chargeButton = ViewBindings.findChildViewById(rootView, id);
            if (chargeButton == null) {
                break missingId;
            }
            id = R.id.buttonNext;
            TouchScaleLayout buttonNext = ViewBindings.findChildViewById(rootView, id);
            if (buttonNext == null) {
                break missingId;
            }
            id = R.id.disconnectButton;
            LinearLayout disconnectButton = ViewBindings.findChildViewById(rootView, id);
            if (disconnectButton == null) {
                break missingId;
            }
            id = R.id.payStatusIcon;
            ImageView payStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (payStatusIcon == null) {
                break missingId;
            }
            // The five ticket views (badge, container, count, expiry icon, hint) are all required;
            // a layout that hides some of them must still contain them.
            id = R.id.ticketBadge;
            ImageView ticketBadge = ViewBindings.findChildViewById(rootView, id);
            if (ticketBadge == null) {
                break missingId;
            }
            id = R.id.ticketContainer;
            LinearLayout ticketContainer = ViewBindings.findChildViewById(rootView, id);
            if (ticketContainer == null) {
                break missingId;
            }
            id = R.id.ticketCount;
            TextView ticketCount = ViewBindings.findChildViewById(rootView, id);
            if (ticketCount == null) {
                break missingId;
            }
            id = R.id.ticketExpiryIcon;
            ImageView ticketExpiryIcon = ViewBindings.findChildViewById(rootView, id);
            if (ticketExpiryIcon == null) {
                break missingId;
            }
            id = R.id.ticketHint;
            TextView ticketHint = ViewBindings.findChildViewById(rootView, id);
            if (ticketHint == null) {
                break missingId;
            }
            // The cast needs the footer's root to be a ConstraintLayout; any other root type
            // throws ClassCastException.
            return new ProgressBinding((ConstraintLayout) rootView, backIcon, certificationIcon, changeContainer, changeIcon, changeText, chargeButton, buttonNext, disconnectButton, payStatusIcon, ticketBadge, ticketContainer, ticketCount, ticketExpiryIcon, ticketHint);
        }
        // getResourceName turns the int id into its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
