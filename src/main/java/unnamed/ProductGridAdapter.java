/*
 * Grid adapter for the product list: each cell shows one ProductInfo from the list given at
 * construction, and a tap on it is passed to the listener. The price appears only when showPrice
 * is set, and points appear only after updateItems supplies point data. A cell shows the sold-out
 * mark unless its machine product exists with state 0. Neither setter refreshes the grid, so
 * changes appear the next time getView runs.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.vmapp.api.model.wallet.ProductPointInfo;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;

/**
 * 製品一覧のグリッド。One cell per product in the tab's item layout: image (or brand and name
 * when it has none), temperature icon, the price on the Pay tab, the points the purchase earns
 * once they are known, and the sold-out mark. A tap on a cell goes to the listener.
 */
public final class ProductGridAdapter extends BaseAdapter {

    /** 製品がタップされたときのリスナー。 */
    public interface Listener {
        void onProductSelected(ProductInfo info);
    }

    private final Context context;
    private final int layoutResourceId;
    /**
     * Used as given, not copied; the caller's list defines the count and positions.
     */
    private final List<ProductInfo> items;
    private final boolean showPrice;
    @Nullable
    private List<ProductPointInfo> pointInfos;
    @Nullable
    private Listener listener;

    public ProductGridAdapter(Context context, int layoutResourceId, List<ProductInfo> items, boolean showPrice) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
        this.showPrice = showPrice;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** The points each product earns (matched by product code and temperature); null clears them. */
    public void updateItems(@Nullable List<ProductPointInfo> pointInfos) {
        // Stored as is; a later getView looks products up in it through pointsOf.
        this.pointInfos = pointInfos;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
        ProductInfo info = items.get(position);
        CCVMProduct product = info.product;

        GlideImageView image = view.findViewById(R.id.item_image);
        TextView name = view.findViewById(R.id.item_name);
        ImageView temperature = view.findViewById(R.id.item_temperature);
        TextView price = view.findViewById(R.id.item_price);
        TextView point = view.findViewById(R.id.item_point);
        View soldOut = view.findViewById(R.id.item_sold_out);

        // The placeholder depends on availability: an available item without an image gets
        // third_products_no_image, an unavailable one gets products_no_image.
        image.loadImage(info.image, info.available ? R.mipmap.third_products_no_image : R.mipmap.products_no_image);
        // Without a brand only the name shows; otherwise the brand comes first, separated by a
        // space.
        name.setText(info.brand == null ? info.name : info.brand + " " + info.name);
        Integer temp = info.temperature;
        // Only 1 (cold icon) and 2 (hot icon) get a mark; null or any other value hides it.
        if (temp != null && (temp == 1 || temp == 2)) {
            temperature.setImageResource(temp == 1 ? R.mipmap.product_exchange_cold : R.mipmap.product_exchange_hot);
            temperature.setVisibility(View.VISIBLE);
        } else {
            temperature.setVisibility(View.GONE);
        }
        // A product with no machine product has no price to show, even on a grid that shows
        // prices.
        if (showPrice && product != null) {
            price.setText(context.getString(R.string.vendingProductPrice, product.getPrice()));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        Integer points = pointsOf(product);
        // Zero or missing points hide the label, so a product earning 0 points looks the same as
        // one not yet matched.
        if (points != null && points > 0) {
            point.setText(context.getString(R.string.vendingProductPoint, points));
            point.setVisibility(View.VISIBLE);
        } else {
            point.setVisibility(View.GONE);
        }
        // A missing machine product also shows as sold out, not only a non-zero state.
        boolean available = product != null && product.getState() == 0;
        soldOut.setVisibility(available ? View.GONE : View.VISIBLE);
        // Lets screen readers read the cell as the product name it just displays.
        view.setContentDescription(name.getText());
        view.setOnClickListener(v -> {
            // Taps before setListener, or after it is set to null, are ignored.
            if (listener != null) {
                listener.onProductSelected(info);
            }
        });
        return view;
    }

    @Nullable
    private Integer pointsOf(@Nullable CCVMProduct product) {
        // Returns null when there is no product or no point data yet.
        if (product == null || pointInfos == null) {
            return null;
        }
        for (ProductPointInfo each : pointInfos) {
            // Matches on both bottler product code and temperature, and the first match wins: the
            // same code hot and cold can carry different points.
            if (each.getBottlerProductCode() == product.getBottlerProductCode() && each.getTemperature() == product.getTemperature()) {
                return each.getPoint();
            }
        }
        return null;
    }
}
