/*
 * Shows bargain entries in a RecyclerView with the item_home_coupon layout: title text plus an
 * image loaded through imageContext. The adapter keeps its own list, which setBargains replaces
 * whole. Taps go to context only when it implements BargainClickListener.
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

import jp.co.galrevik.vmapp.api.model.news.V3BargainsListInfo;

/**
 * ホームのニュース一覧の中の横に並ぶおトク情報。タップは画面（BargainClickListener）に伝える。
 */
public class BargainAdapter extends RecyclerView.Adapter<BargainAdapter.BargainViewHolder> {

    /** おトク情報をタップしたときに呼ばれる画面。 */
    public interface BargainClickListener {
        void onBargainItemClick(V3BargainsListInfo item);
    }

    private final Context context;
    private final Context imageContext;
    private final List<V3BargainsListInfo> bargains = new ArrayList<>();

    /** context: 画面（BargainClickListener なら tap を受け取る）、imageContext: 画像の読み込みに使う。 */
    public BargainAdapter(Context context, Context imageContext) {
        this.context = context;
        this.imageContext = imageContext;
    }

    public void setBargains(List<V3BargainsListInfo> list) {
        // Copies the entries, so later changes to the caller's list do not affect the adapter;
        // null leaves it empty.
        bargains.clear();
        if (list != null) {
            bargains.addAll(list);
        }
        // The whole list is rebound, since no item-level change is worked out.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BargainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BargainViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BargainViewHolder holder, int position) {
        V3BargainsListInfo item = bargains.get(position);
        holder.title.setText(item.getText());
        ImageLoader.loadInto(holder.image, item.getImageUrl(), R.mipmap.stamp_loading, null, imageContext);
        // Set on every bind, so a recycled holder reports its current item.
        holder.itemView.setOnClickListener(v -> {
            // With any other context, the tap does nothing.
            if (context instanceof BargainClickListener) {
                ((BargainClickListener) context).onBargainItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bargains.size();
    }

    static final class BargainViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        BargainViewHolder(View view) {
            super(view);
            // Both views must exist in item_home_coupon, or binding throws.
            image = view.findViewById(R.id.home_item_image);
            title = view.findViewById(R.id.home_item_title);
        }
    }
}
