/*
 * List adapter over the registered cards it is given. Each row is filled from the card's CardInfo
 * and DeviceInfo, and each of these may be null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.zaltador.cokeon.R;

import java.util.List;

import jp.co.galrevik.vmapp.api.model.pay.Card;
import jp.co.galrevik.vmapp.api.model.pay.CardInfo;
import jp.co.galrevik.vmapp.api.model.pay.DeviceInfo;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity;

/**
 * Rows of the payment change dialog: one registered card each, with its brand image, its issuer
 * name (or the name of its card type) and a mark on the current payment method.
 */
public final class CardListAdapter extends BaseAdapter {

    private final WalletActivity activity;
    private final List<Card> cardList;

    public CardListAdapter(WalletActivity activity, List<Card> cardList) {
        this.activity = activity;
        this.cardList = cardList;
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Card getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow its card if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and visibilities, so every view below is set again on
        // each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment_card, parent, false);
        ImageView brandImage = row.findViewById(R.id.cardBrandImage);
        TextView nameText = row.findViewById(R.id.cardNameText);
        ImageView currentMark = row.findViewById(R.id.currentMark);

        Card card = getItem(position);
        CardInfo cardInfo = card == null ? null : card.getCardInfo();
        DeviceInfo deviceInfo = card == null ? null : card.getDeviceInfo();
        String name = cardInfo == null ? null : cardInfo.getCardIssurName();
        // Fallback when the issuer name is null or empty and a card type is set: the type indexes
        // payTextCardType, so type 1 gives the second entry. A negative type, or one at or past
        // the array's length, gives an empty name.
        if ((name == null || name.isEmpty()) && cardInfo != null && cardInfo.getCardType() != null) {
            String[] typeNames = row.getResources().getStringArray(R.array.payTextCardType);
            int type = cardInfo.getCardType();
            name = type >= 0 && type < typeNames.length ? typeNames[type] : "";
        }
        // If cardInfo is null, name stays null and the text is set to null.
        nameText.setText(name);
        String imageUrl = cardInfo == null ? null : cardInfo.getCardBrandImageUrl();
        if (imageUrl == null || imageUrl.isEmpty()) {
            // GONE takes the image out of the layout when the card has no brand image URL.
            brandImage.setVisibility(View.GONE);
        } else {
            brandImage.setVisibility(View.VISIBLE);
            ImageLoader.load(brandImage, new RequestOptions(), imageUrl, activity, VmApp.getAppContext());
        }
        Integer current = deviceInfo == null ? null : deviceInfo.getCurrentPayMethod();
        // Only current pay method 1 shows the mark, and null is checked before the value is
        // unboxed. INVISIBLE keeps the mark's space in the row.
        currentMark.setVisibility(current != null && current == 1 ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
