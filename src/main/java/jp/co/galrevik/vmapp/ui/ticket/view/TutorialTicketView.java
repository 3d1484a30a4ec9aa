/*
 * Custom RelativeLayout that, when built from XML, inflates the ticket how-to-use layout into
 * itself and applies the regular font to its expiration date-time text. It offers only the
 * two-argument constructor used by layout inflation.
 */
package jp.co.galrevik.vmapp.ui.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import unnamed.FontUtil;

public class TutorialTicketView extends RelativeLayout {

    public TutorialTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_how_to_use_ticket_view, this);
        TextView dateTimeText = findViewById(R.id.expiration_date_time);
        FontUtil.applyFont(dateTimeText, FontUtil.FontStyle.REGULAR);
    }

}
