/*
 * Shows ticket history items in a list, one two-line row per item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * チケット利用履歴の一覧（1 行に利用日時と交換した商品）。
 */
public class TicketHistoryAdapter extends ArrayAdapter<TicketHistoryItem> {

    public TicketHistoryAdapter(Context context, int resource, List<TicketHistoryItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A row the list passes back for reuse is refilled; otherwise the platform's two-line row
        // layout is inflated.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        // getItem reads the list the adapter was built with, so text1 gets the use time and text2
        // the description of the item at this position.
        TicketHistoryItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getUseDatetime());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescription());
        return view;
    }
}
