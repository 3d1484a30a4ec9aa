/*
 * A floating button that inflates the coupon ticket layout into itself, adding that content to
 * what FloatButtonView provides.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zaltador.cokeon.R;

public final class TicketCouponButton extends FloatButtonView {

    public TicketCouponButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_ticket_from_coupon, this);
    }
}
