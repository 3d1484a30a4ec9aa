/*
 * Fills each notice row from a NoticeItem, reusing the recycled row view the list passes in and
 * inflating list_item_announce only when there is none.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.List;

/**
 * お知らせ一覧のアダプター。各行に公開日時と本文を表示します。
 */
public class AnnounceAdapter extends ArrayAdapter<NoticeItem> {

    public AnnounceAdapter(Context context, int resource, List<NoticeItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot false lets the ListView add the row itself while the parent still
            // supplies the layout params.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_announce, parent, false);
        }
        NoticeItem item = getItem(position);
        ((TextView) view.findViewById(R.id.announceDate)).setText(item.date);
        ((TextView) view.findViewById(R.id.announceText)).setText(item.text);
        return view;
    }
}
