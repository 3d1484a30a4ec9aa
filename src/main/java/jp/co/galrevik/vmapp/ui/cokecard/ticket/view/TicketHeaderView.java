/*
 * Inflates the ticket header layout into this view and sends taps on its menu image to
 * onHumMenuClick.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltador.cokeon.R;

public class TicketHeaderView extends RelativeLayout {

    public TicketHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_ticket_header, this);
        ImageView humMenuImage = view.findViewById(R.id.image_hum_menu);
        humMenuImage.setOnClickListener(this::onHumMenuClick);
    }

    public final void onHumMenuClick(View v) {
    }
}
