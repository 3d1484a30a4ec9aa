/*
 * Fills one list row per PurchaseHistoryItem with the platform's two-line list layout: datetime on
 * the first line, description on the second, both shown as given.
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
 * 購入履歴の一覧（1 行に日時と商品）。
 */
public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistoryItem> {

    public PurchaseHistoryAdapter(Context context, int resource, List<PurchaseHistoryItem> items) {
        super(context, resource, items);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; new rows always inflate simple_list_item_2, whatever
        // resource the constructor was given.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        PurchaseHistoryItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getDatetime());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescription());
        return view;
    }
}
