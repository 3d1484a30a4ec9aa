/*
 * Lists special-stamp groups in a ListView, one row per group holding the group name and one child
 * view per stamp. Each stamp shows its image through ImageLoader with a loading placeholder,
 * dimmed when it has no first-grant time. Tapping a stamp calls showStampDetail, which builds
 * StampDetailArgs and shows a StampDetailDialogFragment. The adapter reads the group list it was
 * given and never modifies it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.ui.mypage.bean.GroupStampsBean;
import jp.co.galrevik.vmapp.ui.mypage.bean.MyPageStampBean;

/**
 * スペシャルスタンプのグループ一覧。1行に1グループのスタンプを並べ、スタンプのタップで詳細ダイアログを表示します。
 */
public class OlympicStampAdapter extends BaseAdapter {

    public final Context context;
    public final List<GroupStampsBean> groups;

    public OlympicStampAdapter(Context context, List<GroupStampsBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null group list counts as empty, so getItem is never asked for a position.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public GroupStampsBean getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is not reused. Stamps are appended
        // with addView, so a reused row would still hold its old stamps.
        View row = inflater.inflate(R.layout.list_item_stamp_group, parent, false);
        GroupStampsBean group = getItem(position);
        ((TextView) row.findViewById(R.id.textGroupName)).setText(group.getGroupName());
        LinearLayout stampsLayout = row.findViewById(R.id.groupStampsLayout);
        // A group whose stamp list is null shows only its name.
        if (group.getGroupList() != null) {
            for (MyPageStampBean stamp : group.getGroupList()) {
                View item = inflater.inflate(R.layout.list_item_special_stamp, stampsLayout, false);
                ImageView image = item.findViewById(R.id.imageStamp);
                ImageLoader.load(image, new RequestOptions().placeholder(R.mipmap.stamp_loading), stamp.getImageUrl(), context,
                        context.getApplicationContext());
                // 未獲得のスタンプは薄く表示する
                image.setAlpha(TextUtils.isEmpty(stamp.getFirstGrantDatetime()) ? 0.3f : 1.0f);
                ((TextView) item.findViewById(R.id.textStampName)).setText(stamp.getName());
                // Each lambda captures its own stamp, so a tap opens that stamp's details.
                item.setOnClickListener(v -> showStampDetail(stamp));
                stampsLayout.addView(item);
            }
        }
        return row;
    }

    /**
     * スタンプ詳細ダイアログを表示します。
     */
    public void showStampDetail(MyPageStampBean stamp) {
        // The fragment manager comes from a FragmentActivity; with any other context the tap does
        // nothing.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        StampDetailArgs args;
        // An acquired stamp (non-empty first-grant time) gets mode 0 with a total line and a
        // grant-date line, each built as label + "：" + value. An unacquired stamp gets mode 1 with
        // both lines null.
        if (!TextUtils.isEmpty(stamp.getFirstGrantDatetime())) {
            String total = context.getString(R.string.strTotalSpecial) + "：" + stamp.getTotal();
            String grantDate = context.getString(R.string.firstGrantDatetime) + "：" + stamp.getFirstGrantDatetime();
            args = new StampDetailArgs(0, total, stamp.getId(), stamp.getName(), stamp.getText(), stamp.getImageUrl(), grantDate);
        } else {
            args = new StampDetailArgs(1, null, stamp.getId(), stamp.getName(), stamp.getText(), stamp.getImageUrl(), null);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(StampDetailArgs.ARGS_KEY, args);
        bundle.putSerializable("StampDetailFromMyPage", Boolean.TRUE);
        StampDetailDialogFragment fragment = new StampDetailDialogFragment();
        fragment.setArguments(bundle);
        // Shown under the tag "SpecialStampDetailFragment" through the activity's support fragment
        // manager.
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "SpecialStampDetailFragment");
    }
}
