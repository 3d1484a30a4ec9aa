/*
 * List adapter for the walk top campaigns with two view types, so a recycled row is only reused
 * for its own kind of row: the total campaign, or any other campaign. New row views are built with
 * the adapter's context cast to an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.galrevik.vmapp.ui.walk.view.WalkCampaignChallengeView;
import jp.co.galrevik.vmapp.ui.walk.view.WalkTotalChallengeView;

/**
 * ウォークトップのキャンペーン一覧。総合キャンペーンは WalkTotalChallengeView、その他の種別は
 * WalkCampaignChallengeView で表示する。context は画面の Activity であること。
 */
public class CampaignAdapter extends ArrayAdapter<CampaignBase> {

    /**
     * ListView requires each view type to lie between 0 and getViewTypeCount() minus one, so these
     * two values must stay 0 and 1.
     */
    private static final int VIEW_TYPE_TOTAL = 0;
    private static final int VIEW_TYPE_CAMPAIGN = 1;

    private static final String INACTIVE_IMAGE_URL = "https://contents.example/images/walk/top/walk_top_not_1.png";

    public CampaignAdapter(Context context, int resource, List<CampaignBase> items) {
        super(context, resource, items);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only type TOTAL selects the total view, and the three other types share the campaign
        // view. A null item throws here.
        return getItem(position).type == CampaignBase.CampaignType.TOTAL ? VIEW_TYPE_TOTAL : VIEW_TYPE_CAMPAIGN;
    }

    /**
     * A card counts up only while ChallengeActivity still reports its item as not yet animated;
     * afterwards it shows its values directly.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CampaignBase item = getItem(position);
        if (getItemViewType(position) == VIEW_TYPE_TOTAL) {
            // A recycled view is reused only when it is already the right class; otherwise a new
            // one is built, and that cast throws if the context is not an Activity.
            WalkTotalChallengeView view = convertView instanceof WalkTotalChallengeView
                    ? (WalkTotalChallengeView) convertView : new WalkTotalChallengeView((Activity) getContext());
            // When on is false, the total row shows the inactive image instead of the item's
            // figures.
            if (item.on) {
                view.showActiveMode();
                view.bind(item, view.isChallengeSelected(item.id));
            } else {
                view.setInactiveMode(INACTIVE_IMAGE_URL);
            }
            return view;
        }
        WalkCampaignChallengeView view = convertView instanceof WalkCampaignChallengeView
                ? (WalkCampaignChallengeView) convertView : new WalkCampaignChallengeView((Activity) getContext());
        // Campaign rows are bound whatever their on flag is.
        view.bindData(item, view.isChallengeSelected(item.id));
        return view;
    }
}
