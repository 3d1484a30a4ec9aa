/*
 * The constructor inflates the ticket layout into this RelativeLayout and adds no behaviour, so
 * the layout file alone decides what is shown.
 */
package jp.co.galrevik.vmapp.ui.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

public class HowToUseTicketView extends RelativeLayout {


    public HowToUseTicketView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.layout_ticket_view, this);
    }
}
