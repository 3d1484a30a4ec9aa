/*
 * A count badge that shows the ticket count as text. It stays visible only while the count is
 * positive and the session does not ask for the count to be hidden.
 */
package jp.co.galrevik.vmapp.ui.cokecard.ticket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import unnamed.SessionManager;
import unnamed.FontUtil;

/**
 * チケット枚数表示用のビュー
 */
public class TicketCountView extends LinearLayout {

    public TextView countText;
    public int count;

    public TicketCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_ticket_count_view, this);

        countText = findViewById(R.id.text_count);
        // The regular font style is applied once here, so later text changes keep it.
        FontUtil.applyFont(countText, FontUtil.FontStyle.REGULAR);
    }

    public void setCount(int count) {
        this.count = count;
        countText.setText(String.valueOf(count));
        // A count of 3 requests VISIBLE and a count of 0 requests GONE. Either way, the request
        // still passes through the override below.
        if (count > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The check runs for every visibility request, including outside ones. Before setCount is
        // first called, count is 0, so the badge stays GONE.
        if (count == 0 || SessionManager.getInstance().isTicketCountHidden()) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
