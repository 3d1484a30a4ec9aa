/*
 * Popup that explains why a tab item cannot be used. show makes exactly one badge visible for the
 * item's tab mode, puts the item's invalid message in the text, and makes a tap on the content
 * dismiss the window. A mode outside the four known ones throws NoWhenBranchMatchedException. The
 * window is set to be non-focusable and touchable outside, full width and as tall as its content.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltador.cokeon.R;

import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import unnamed.PopupTicketBinding;

public final class TicketPopup extends PopupWindow {
    public final PopupTicketBinding binding;

    public TicketPopup(Context context) {
        super();
        LayoutInflater inflater = LayoutInflater.from(context);
        this.binding = PopupTicketBinding.inflate(inflater);
        this.setContentView(this.binding.getRoot());
    }

    public static final void dismissOnClick(TicketPopup popup, View v) {
        popup.dismiss();
    }

    public final void show(ConnectedTabItemView.ItemConfig config) {
        // All four badges go to INVISIBLE first, so a badge from an earlier show does not stay
        // visible. INVISIBLE keeps their space in the layout.
        this.hideAll();
        switch(config.getTabMode()) {
            case CASH:
                this.binding.cashBadge.setVisibility(View.VISIBLE);
                break;
            case PASS:
                this.binding.passBadge.setVisibility(View.VISIBLE);
                break;
            case PAY:
                this.binding.payBadge.setVisibility(View.VISIBLE);
                break;
            case TICKET:
                this.binding.ticketBadge.setVisibility(View.VISIBLE);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        this.binding.getRoot().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                TicketPopup.dismissOnClick(TicketPopup.this, it);
            }
        }));
        // The message also serves as the default spoken text.
        this.binding.amountText.setText((CharSequence)config.getInvalidMessage());
        this.binding.amountText.setContentDescription((CharSequence)config.getInvalidMessage());

        // For the pass-amount-unavailable message, the pass page title is put in front of the
        // spoken text.
        if (Objects.equals(this.binding.amountText.getText(), this.binding.getRoot().getContext().getString(R.string.ngPassAmountUnavailable))) {
            this.binding.amountText.setContentDescription((CharSequence) (this.binding.getRoot().getContext().getString(R.string.passTopWebViewTitle) + config.getInvalidMessage()));
        }

        this.setFocusable(false);
        this.setOutsideTouchable(true);
        this.setWidth(-1);
        this.setHeight(-2);
    }

    public final void hideAll() {
        this.binding.cashBadge.setVisibility(View.INVISIBLE);
        this.binding.passBadge.setVisibility(View.INVISIBLE);
        this.binding.payBadge.setVisibility(View.INVISIBLE);
        this.binding.ticketBadge.setVisibility(View.INVISIBLE);
    }
}
