/*
 * A floating button that inflates the friend-ticket layout into itself, laying that content over
 * what FloatButtonView already provides.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

public class TicketFromFriendView extends FloatButtonView {

    public TicketFromFriendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_ticket_from_friend_view, this);
    }
}
