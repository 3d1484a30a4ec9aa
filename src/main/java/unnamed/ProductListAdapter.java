/*
 * RecyclerView adapter that shows the products of a favourite vending machine, one item_vm_product
 * row each. onBindViewHolder loads the product image, sets its name as the content description and
 * shows a temperature icon only for 1 (cold) and 2 (hot). The list is used as given, and a null
 * list shows no rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.general.VmFavoriteVO;

/**
 * The products a favourite vending machine has now, one small image each with its temperature
 * mark (1 cold, 2 hot).
 */
public final class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    private final Context context;
    private final List<VmFavoriteVO.MyvmBean.ProductsBean> products;

    public ProductListAdapter(Context context, List<VmFavoriteVO.MyvmBean.ProductsBean> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vm_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VmFavoriteVO.MyvmBean.ProductsBean product = products.get(position);
        // Loads with default request options, using the adapter's context and its application
        // context.
        ImageLoader.load(holder.image, new com.bumptech.glide.request.RequestOptions(), product.getImageUrl(), context,
                context.getApplicationContext());
        // Makes the image readable to screen readers, since the row shows no text.
        holder.image.setContentDescription(product.getName());
        // Any value other than 1 or 2 hides the icon, so a recycled row does not keep the previous
        // product's mark.
        if (product.getTemperature() == 1 || product.getTemperature() == 2) {
            holder.temperature.setImageResource(product.getTemperature() == 1 ? R.mipmap.product_exchange_cold : R.mipmap.product_exchange_hot);
            holder.temperature.setVisibility(View.VISIBLE);
        } else {
            holder.temperature.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 rows, so onBindViewHolder is never called on it.
        return products == null ? 0 : products.size();
    }

    /**
     * Looks the two image views up once per row, not on every bind.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView temperature;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            temperature = view.findViewById(R.id.item_temperature);
        }
    }
}
