/*
 * Binds Pay usage history entries to list rows, filling in the date and time, the product name, a
 * price formatted with payHistoryPriceFormat, and the card brand image loaded through ImageLoader.
 * The row layout id given to the constructor is passed to ArrayAdapter and is also used here to
 * inflate new rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.pay.UsageHistInfo;

/**
 * Rows of the Pay usage history: purchase date and time, product, price and the card brand used.
 */
public class PayHistoryAdapter extends ArrayAdapter<UsageHistInfo> {

    private final int resource;

    public PayHistoryAdapter(@NonNull Context context, int resource, @NonNull List<UsageHistInfo> histories) {
        super(context, resource, histories);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is; every field is rewritten below, so no text from an
        // earlier entry remains.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        UsageHistInfo history = getItem(position);
        ((TextView) row.findViewById(R.id.purchaseDatetime)).setText(history.purchaseDatetime);
        ((TextView) row.findViewById(R.id.productName)).setText(history.productName);
        ((TextView) row.findViewById(R.id.price)).setText(getContext().getString(R.string.payHistoryPriceFormat, String.valueOf(history.price)));
        // The brand image is loaded from the entry's URL with default RequestOptions and no
        // placeholder.
        ImageView brand = row.findViewById(R.id.cardBrandImage);
        ImageLoader.load(brand, new RequestOptions(), history.cardBrandImageUrl, getContext(), getContext().getApplicationContext());
        return row;
    }
}
