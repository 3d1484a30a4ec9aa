package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.ui.support.history.UtilizationHistoryActivity;

/**
 * One tab of the usage history: the entries of its kind (0: all, 1: ticket, 2: purchase,
 * 3: campaign) that the activity has loaded, each as its date and text.
 */
public class HistoryFragment extends Fragment {

    private static final String ARG_TYPE = "type";

    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    public static HistoryFragment newInstance(int type) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1,
                new ArrayList<String>());
        ((ListView) view.findViewById(R.id.historyList)).setAdapter(adapter);
        emptyText = view.findViewById(R.id.emptyText);
        refresh();
        return view;
    }

    /**
     * Shows the activity's current entries of this tab's kind; does nothing before the view exists.
     */
    public void refresh() {
        if (adapter == null || !(getActivity() instanceof UtilizationHistoryActivity)) {
            return;
        }
        UtilizationHistoryActivity activity = (UtilizationHistoryActivity) getActivity();
        List<UsageHistoryItem> items;
        switch (getArguments().getInt(ARG_TYPE)) {
            case 1:
                items = activity.getTicketItems();
                break;
            case 2:
                items = activity.getPurchaseItems();
                break;
            case 3:
                items = activity.getCampaignItems();
                break;
            default:
                items = activity.getAllItems();
                break;
        }
        adapter.clear();
        if (items != null) {
            for (UsageHistoryItem item : items) {
                adapter.add(item.getCreated() + "\n" + item.getUsageText());
            }
        }
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
