/*
 * Feeds a RecyclerView with at most four wallet slots. The first three show IC cards from
 * cardList, each as a remote card image or as its brand name in text, and the fourth slot shows a
 * dots icon. Each bind of a card slot also rebuilds a text of the first three brand names and
 * passes it to finishListener, and a tap on any slot goes to CardActionListener, so both listeners
 * must be set before binding. pendingTargets links each reused binding to its latest image
 * request, so an older load cannot land on a recycled row.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.api.model.ic.IcCard;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.wallet.WalletActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class WalletCardAdapter extends RecyclerView.Adapter<CardViewHolder> {
    public static final Companion Companion = new Companion(null);
    public final WalletActivity activity;
    public final List<IcCard> cardList;
    public StringCallback finishListener;
    public CardActionListener listener;
    public String brandsText;
    /**
     * Keyed by binding because a ViewHolder's binding is reused for different positions;
     * onBindViewHolder removes the old entry before adding a new one, so each binding has at most
     * one target here.
     */
    private final Map<ListItemBinding, CardImageTarget> pendingTargets = new HashMap<>();

    public WalletCardAdapter(WalletActivity activity, List<IcCard> card) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(card, "cardList");
        this.activity = activity;
        this.cardList = card;
        // Starts as a single newline; onBindViewHolder rebuilds it from this same prefix.
        brandsText = "" + "\n";
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        ListItemBinding binding = (ListItemBinding) DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.layout_wallet_ic_card_item,
                parent,
                false
        );
        Intrinsics.checkNotNull(binding);
        return new CardViewHolder(binding);
    }

    public final void setSelectionListener(StringCallback listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.finishListener = listener;
    }

    public final void setCardListener(CardActionListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(
            CardViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        final ListItemBinding binding = holder.getBinding();
        // Removing and clearing the previous target cancels a load started for the card this row
        // showed before. Clearing also fires onLoadCleared, and the branches below then overwrite
        // what it set.
        CardImageTarget pendingTarget = pendingTargets.remove(binding);
        if (pendingTarget != null) {
            Glide.with(activity).clear(pendingTarget);
        }
        // With five or more cards this slot stands for the rest. With exactly four cards it still
        // shows the dots, not the fourth card.
        if (3 == position) {
            // The fourth slot shows an overflow indicator instead of a card
            binding.icon.setVisibility(View.VISIBLE);
            binding.icon.setImageResource(R.mipmap.osaifu_over3_dots);
            binding.title.setVisibility(View.GONE);
        } else {
            final IcCard card = cardList.get(position);
            // Reset before appending so repeated binds do not pile up text. For example, cards
            // named A and B give "\n \n A \n B".
            brandsText = "" + "\n";
            for (int i = 0; i < Math.min(cardList.size(), 3); i++) {
                brandsText += (" \n ");
                brandsText += (cardList.get(i).getCardBrandName());
            }
            // Called on every bind of a card slot, so the callback may get the same text several
            // times.
            finishListener.onResult(brandsText);

            String cardImageUrl = card.getCardImageUrl();
            // With no URL no image request is made, so the brand name is shown as text and no
            // target is recorded.
            if (cardImageUrl == null || cardImageUrl.length() == 0) {
                binding.icon.setVisibility(View.GONE);
                binding.title.setVisibility(View.VISIBLE);
                binding.title.setText(card.getCardBrandName());
            } else {
                Logger2.log("cardImageUrl: " + card.getCardImageUrl());
                CardImageTarget target = new CardImageTarget(binding, card);
                // Recorded before the load starts so that the next bind of this row can clear it.
                pendingTargets.put(binding, target);
                ImageLoader.load(target, new RequestOptions(), card.getCardImageUrl(), activity, VmApp.getAppContext());
            }
        }

        // Set for every slot, including the dots slot, so all of them call the same action and
        // pass no position.
        holder.getBinding().getRoot().setOnClickListener(v -> {
            listener.onCardActionRequested();
        });
    }

    @Override
    public int getItemCount() {
        // Caps the list at four slots; for example, 2 cards give 2 and 7 cards give 4.
        return cardList.size() < 4 ? cardList.size() : 4;
    }

    /**
     * Glide target tied to one row and one card. Both failure and clearing fall back to showing
     * the brand name, and success shows the image and hides the text.
     */
    private static final class CardImageTarget extends CustomTarget<Drawable> {
        private final ListItemBinding binding;
        private final IcCard card;

        CardImageTarget(ListItemBinding binding, IcCard card) {
            this.binding = binding;
            this.card = card;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            Logger2.log("onLoadFailed");

            this.binding.icon.setVisibility(View.GONE);
            this.binding.title.setVisibility(View.VISIBLE);
            this.binding.title.setText(this.card.getCardBrandName());

        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            Logger2.log("onLoadCleared");

            this.binding.icon.setVisibility(View.GONE);
            this.binding.title.setVisibility(View.VISIBLE);
            this.binding.title.setText(this.card.getCardBrandName());
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            Intrinsics.checkNotNullParameter(resource, "resource");
            Logger2.log("onResourceReady");
            // The brand name becomes the image's content description because the title text that
            // carries it is hidden.
            this.binding.icon.setContentDescription(this.card.getCardBrandName());
            this.binding.icon.setVisibility(View.VISIBLE);
            this.binding.icon.setImageDrawable(resource);
            this.binding.title.setVisibility(View.GONE);
        }
    }

    /**
     * Holder with no members; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
