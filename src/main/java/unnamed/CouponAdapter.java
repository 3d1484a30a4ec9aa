/*
 * Shows coupons in a RecyclerView from a private copy of the last list given to setCoupons.
 * Binding fills each row from its coupon and sets a click handler. The handler records the
 * coupon's channel in a static field shared by every adapter, then hands the coupon to the
 * listener, so getSourceId afterwards returns the channel of the last tapped coupon.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;

import jp.co.galrevik.vmapp.api.model.news.V3CouponsListInfo;

/**
 * ホームのニュース一覧の中の横に並ぶクーポン。channel -99 の行は「すべて見る」。
 * クーポンがなくなったら onEmpty を呼ぶ（一覧からクーポンの行を外す）。
 */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    /** クーポンをタップしたときに呼ばれる画面。 */
    public interface CouponClickListener {
        void onCouponItemClick(V3CouponsListInfo item);
    }

    /** 最後にタップしたクーポンの経路（channel）。記事詳細の計測で送る。 */
    private static int sourceId;

    private final Context context;
    private final CouponClickListener listener;
    private final Runnable onEmpty;
    private final List<V3CouponsListInfo> coupons = new ArrayList<>();

    public CouponAdapter(Context context, CouponClickListener listener, Runnable onEmpty) {
        this.context = context;
        this.listener = listener;
        this.onEmpty = onEmpty;
    }

    public static int getSourceId() {
        return sourceId;
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter; null is
     * treated as empty. onEmpty runs on every call that leaves the list empty, after the views are
     * told to refresh.
     */
    public void setCoupons(List<V3CouponsListInfo> list) {
        coupons.clear();
        if (list != null) {
            coupons.addAll(list);
        }
        notifyDataSetChanged();
        if (coupons.isEmpty() && onEmpty != null) {
            onEmpty.run();
        }
    }

    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        V3CouponsListInfo item = coupons.get(position);
        if (item.getChannel() == -99) {
            holder.title.setText(R.string.strWebViewCouponListTitle);
            // Rows are recycled, so the image is cleared explicitly; otherwise the image of a
            // coupon bound earlier would stay.
            holder.image.setImageDrawable(null);
        } else {
            holder.title.setText(item.getTitle());
            ImageLoader.loadInto(holder.image, item.getImageUrl(), R.mipmap.stamp_loading, null, context);
        }
        // Set on every bind because the holder may have shown another coupon before; the lambda
        // captures this row's item.
        holder.itemView.setOnClickListener(v -> {
            // Recorded before the listener runs so the listener can already read it through
            // getSourceId.
            sourceId = item.getChannel();
            listener.onCouponItemClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    static final class CouponViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CouponViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.home_item_image);
            title = view.findViewById(R.id.home_item_title);
        }
    }
}
