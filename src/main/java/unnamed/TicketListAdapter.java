/*
 * Shows a list of TicketInfo entries as ticket cards in a RecyclerView. onBindViewHolder tags each
 * row with its position and calls bindTicket, which fills the card in a fixed order: category 16
 * counters and the unavailable overlay, the background image, the ribbon and message image, the
 * action layout chosen by ticket state, and last the VM overrides. Background and message images
 * that have a URL load asynchronously through ImageLoader into Glide CustomTargets. Background
 * outcomes go to the optional ImageLoadCallback and ActionListener, and row taps go to
 * ClickListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {
    private LayoutInflater inflater;
    private final Context context;
    private ClickListener clickListener;
    /**
     * Held as passed, not copied; getItemCount and onItemClick read it directly, so the caller's
     * later edits take effect once RecyclerView is notified.
     */
    private ArrayList<TicketInfo> tickets;
    /**
     * With payEnabled, actions use the pay-mode icons and labels, and category 16 tickets can show
     * the unavailable overlay and ignore taps.
     */
    private boolean payEnabled;
    /**
     * Only VM is tested anywhere, so NONE and CVM bind the same way; the field is public and is
     * read on every bind.
     */
    public TicketType ticketType = TicketType.NONE;
    /**
     * Told about the background image only: onComplete when a bundled image is used or a load
     * fails, and onDrawableLoaded on success.
     */
    private ImageLoadCallback imageLoadListener;
    /**
     * Called only from the background load callbacks, so tickets without a background URL never
     * reach it.
     */
    private ActionListener actionListener;

    public enum TicketType {
        NONE,
        VM,
        CVM
    }

    public interface ImageLoadCallback {
        void onComplete();
        void onDrawableLoaded(Drawable image);
    }

    public interface ClickListener {
        void onItemClick(int position);
    }

    /**
     * onAction receives the position whose background load finished, after either success or
     * failure.
     */
    public interface ActionListener {
        void onAction(int position);
    }

    public TicketListAdapter(Context context) {
        this.context = context;
    }

    public TicketListAdapter(Context context, ArrayList<TicketInfo> tickets, boolean payEnabled) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.tickets = tickets;
        this.payEnabled = payEnabled;
    }

    public TicketListAdapter(Context context, ArrayList<TicketInfo> tickets, boolean payEnabled,TicketType ticketType) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.tickets = tickets;
        this.payEnabled = payEnabled;
        this.ticketType = ticketType;
    }

    public void setActionListener(ActionListener actionListener){
        this.actionListener = actionListener;
    }

    public void setImageLoadListener(ImageLoadCallback imageLoadListener) {
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * Looks up every child view once at creation, so each bind only sets values.
     */
    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout layout;
        private final ImageView background;
        private final ImageView messageImage;
        private final View singleLayout;
        private final View singlePresentLayout;
        private final View pareLayout;

        private final ImageView bottomLeftImage;
        private final ImageView bottomRightImage;
        private final ImageView bottomCenterImage;
        private final ImageView bottomCenterPresentImage;
        private final ImageView ribbonTopImage;
        private final TextView expirationDateText;
        private final TextView sendTicketText;
        private final TextView sendTicketBigText;
        private final TextView warningPresentText;
        private final TextView linkConnectText;
        private final TextView useByYourselfText;
        private final LinearLayout exchangeableLayout;
        private final TextView exchangeableCountText;
        private final TextView exchangeableLimitText;
        private final TextView notAvailableText;
        private final View notAvailableView;



        /**
         * The casts tie this holder to item_ticket_list; applyFonts must run after the lookups
         * because it uses the fields they set.
         */
        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            this.background = (ImageView) itemView.findViewById(R.id.background);
            this.messageImage = (ImageView) itemView.findViewById(R.id.image_message);
            this.singleLayout = itemView.findViewById(R.id.layout_single);
            this.singlePresentLayout = itemView.findViewById(R.id.layout_single_present);
            this.pareLayout = itemView.findViewById(R.id.layout_pare);

            this.bottomCenterImage = (ImageView) itemView.findViewById(R.id.image_bottom_center);
            this.bottomCenterPresentImage = (ImageView) itemView.findViewById(R.id.image_bottom_center_present);
            this.bottomLeftImage = (ImageView) itemView.findViewById(R.id.image_bottom_left);
            this.bottomRightImage = (ImageView) itemView.findViewById(R.id.image_bottom_right);
            this.expirationDateText = (TextView) itemView.findViewById(R.id.expiration_date_time);
            this.sendTicketText = (TextView) itemView.findViewById(R.id.send_ticket);
            this.sendTicketBigText = (TextView) itemView.findViewById(R.id.send_ticket_big);
            this.warningPresentText = (TextView) itemView.findViewById(R.id.warning_present);
            this.linkConnectText = (TextView) itemView.findViewById(R.id.link_connect);
            this.useByYourselfText = (TextView) itemView.findViewById(R.id.use_byyourself);
            this.ribbonTopImage = (ImageView) itemView.findViewById(R.id.image_ribon_top);
            this.exchangeableLayout = (LinearLayout)itemView.findViewById(R.id.layout_exchangeable);
            this.exchangeableCountText = (TextView)itemView.findViewById(R.id.text_exchangeableCount);
            this.exchangeableLimitText = (TextView)itemView.findViewById(R.id.text_exchangeableLimitCount);
            this.notAvailableText = (TextView)itemView.findViewById(R.id.text_not_available);
            this.notAvailableView = itemView.findViewById(R.id.view_not_available);
            applyFonts();
        }

        public ImageView getBackground() {
            return background;
        }

        /**
         * Only the date and the two exchangeable counts get the REGULAR style; the other texts
         * keep the layout's font.
         */
        private void applyFonts(){
            FontUtil.setFontStyle(expirationDateText, FontUtil.FontStyle.REGULAR);
            FontUtil.setFontStyle(exchangeableCountText, FontUtil.FontStyle.REGULAR);
            FontUtil.setFontStyle(exchangeableLimitText, FontUtil.FontStyle.REGULAR);
        }
    }

    @NonNull
    @Override
    public TicketListAdapter.TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root's layout params are built for it.
        View view = inflater.inflate(R.layout.item_ticket_list, parent, false);
        return new TicketListAdapter.TicketViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the held list directly, so the list must be non-null once the adapter is
        // attached.
        return tickets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TicketListAdapter.TicketViewHolder holder,final int position) {
        // Records the position this holder was last bound to; the image callbacks
        // compare against it to drop results for an old position.
        holder.itemView.setTag(position);
        // A fresh LayoutParams carries none of the XML rules or margins, and it is set again on
        // every VM bind.
        if (ticketType == TicketType.VM) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.layout.setLayoutParams(lp);
        }
        bindTicket(holder, tickets.get(position), position);
        // The lambda captures the bind-time position, which onItemClick uses to look up the
        // ticket.
        holder.itemView.setOnClickListener(v -> onItemClick(position,v));
    }

    private void onItemClick(int position,View view) {
        // Drops the tap under the same test that shows the unavailable overlay in bindTicket:
        // category 16, payEnabled, a capability present and isPay() false. With a null capability
        // the tap goes through.
        if(!(tickets.get(position).category == 16 && payEnabled && VendingMachineController.getInstance().getCapability() != null && !VendingMachineController.getInstance().getCapability().isPay())) {
            clickListener.onItemClick(position);
        }
    }

    /**
     * Only categories 0 and 16 have a default; for any other value the image is left as it is,
     * though bindTicket only calls this for those two.
     */
    private void setDefaultImage(Integer category,ImageView backgroundImage){
        if (category ==0) {
            backgroundImage.setImageResource(R.mipmap.ticket_default_sampling);
        } else if (category ==16) {
            backgroundImage.setImageResource(R.mipmap.ticket_default_exchangeable);
        }
    }

    /**
     * Most elements are set on both branches of their test, so a recycled holder shows this ticket
     * rather than the last one. The VM block runs last because it overrides the layouts the state
     * switch chose.
     */
    public void bindTicket(TicketViewHolder holder, TicketInfo ticket, int position) {
        if (ticket.category == 16) {
            holder.exchangeableLayout.setVisibility(View.VISIBLE);
            holder.exchangeableCountText.setText(String.valueOf(ticket.exchangeableCount));
            holder.exchangeableLimitText.setText(String.valueOf(ticket.exchangeableLimit));
            // The controller's capability is read at bind time, so a later change to it shows only
            // after the row is rebound.
            if(payEnabled && VendingMachineController.getInstance().getCapability() != null && !VendingMachineController.getInstance().getCapability().isPay()) {
                holder.notAvailableText.setVisibility(View.VISIBLE);
                holder.notAvailableView.setVisibility(View.VISIBLE);
                // Gives the overlay a spoken description for accessibility services.
                holder.notAvailableView.setContentDescription(context.getString(R.string.descriptionExchangeableTicket));
                holder.notAvailableText.setOnClickListener(null);
            }else {
                holder.notAvailableText.setVisibility(View.GONE);
                holder.notAvailableView.setVisibility(View.GONE);
            }
        } else {
            holder.exchangeableLayout.setVisibility(View.GONE);
            holder.notAvailableText.setVisibility(View.GONE);
            holder.notAvailableView.setVisibility(View.GONE);
        }

        // expirationDatetime is shown as given, without formatting.
        holder.expirationDateText.setText(ticket.expirationDatetime);
        // Reset to the blank background first, so while a load is pending the recycled view does
        // not show the previous ticket's image.
        holder.getBackground().setImageResource(R.mipmap.ticket_index_bg_blank);
        // Only categories 0 and 16 use ticketImage; every other category gets free_ticket_img.
        if(ticket.category == 0 || ticket.category == 16) {
            if(TextUtils.isEmpty(ticket.ticketImage)) {
                setDefaultImage(ticket.category, holder.getBackground());
                if (imageLoadListener!=null) {
                    // Called synchronously inside the bind, whereas the URL path reports from the
                    // target callbacks.
                    imageLoadListener.onComplete();
                }
            } else {
                CustomTarget target = new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Example: the holder was bound at position 2, then rebound to 7 before
                        // this load failed; the tag now reads 7, so the result is dropped and no
                        // listener hears about position 2.
                        if(holder.itemView.getTag()!=null && position!=(int) holder.itemView.getTag()){
                            return;
                        }
                        // A failed load falls back to the category default and still notifies both
                        // listeners, with onComplete rather than onDrawableLoaded.
                        setDefaultImage(ticket.category, holder.getBackground());
                        if (imageLoadListener != null) {
                            imageLoadListener.onComplete();
                        }
                        if (actionListener != null) {
                            actionListener.onAction(position);
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // skip results for a holder that has been rebound to another position
                        if(holder.itemView.getTag()!=null && position!=(int) holder.itemView.getTag()){
                            return;
                        }
                        // On success the drawable replaces the blank background, and
                        // onDrawableLoaded gets the same drawable.
                        holder.getBackground().setImageDrawable(resource);
                        if (imageLoadListener != null) {
                            imageLoadListener.onDrawableLoaded(resource);
                        }
                        if (actionListener != null) {
                            actionListener.onAction(position);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                };

                RequestOptions option = new RequestOptions();
                // Both the context and its application context are passed; the target carries this
                // bind's holder, position and ticket.
                ImageLoader.load(target, option, ticket.ticketImage, context, context.getApplicationContext());
            }
        } else {
            holder.getBackground().setImageResource(R.mipmap.free_ticket_img);
            if (imageLoadListener!=null) {
                imageLoadListener.onComplete();
            }
        }

        // INVISIBLE keeps the ribbon's space in the layout, while GONE takes the message image out
        // of it.
        if (ticket.ribbonType == 0) {
            holder.ribbonTopImage.setVisibility(View.INVISIBLE);
            holder.messageImage.setVisibility(View.GONE);
        } else {
            holder.ribbonTopImage.setVisibility(View.VISIBLE);
            // A null or empty URL uses the bundled message icon, since TextUtils.isEmpty treats
            // both as empty.
            if (TextUtils.isEmpty(ticket.messageImageUrl)) {
                holder.messageImage.setImageResource(R.mipmap.icon_defaultmessage);
            } else {
                if (TextUtils.isEmpty(ticket.messageImageUrl)) {
                    holder.messageImage.setImageResource(R.mipmap.icon_defaultmessage);
                } else {
                    // Unlike the background target, this one notifies no listener, so message
                    // image outcomes are not reported.
                    CustomTarget messageTartget = new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Like the background target, results for an old position are dropped.
                            if(holder.itemView.getTag()!=null && position!=(int) holder.itemView.getTag()){
                                return;
                            }
                            holder.messageImage.setImageResource(R.mipmap.icon_defaultmessage);
                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(holder.itemView.getTag()!=null && position!=(int) holder.itemView.getTag()){
                                return;
                            }
                            holder.messageImage.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    };
                    RequestOptions option = new RequestOptions();
                    ImageLoader.load(messageTartget, option, ticket.messageImageUrl, context, context.getApplicationContext());
                }
            }
            // Shown for every nonzero ribbon type, before any message load finishes.
            holder.messageImage.setVisibility(View.VISIBLE);
        }
        // States 3, 2 and 1 each show exactly one of the three layouts and hide the others with
        // INVISIBLE, which keeps their space.
        switch (ticket.state) {
            case (3): // present
                holder.singleLayout.setVisibility(View.INVISIBLE);
                holder.singlePresentLayout.setVisibility(View.VISIBLE);
                holder.pareLayout.setVisibility(View.INVISIBLE);
                // Pay mode switches the present action to the off icon and tabTextColor; without
                // pay it uses the normal icon and colorPrimary.
                if (payEnabled) {
                    holder.bottomCenterPresentImage.setImageResource(R.mipmap.link_present_off);
                    holder.sendTicketBigText.setText(R.string.strTicketPresent);
                    holder.sendTicketBigText.setTextColor(context.getColor(R.color.tabTextColor));
                } else {
                    holder.bottomCenterPresentImage.setImageResource(R.mipmap.link_present);
                    holder.sendTicketBigText.setText(R.string.strTicketPresent);
                    holder.sendTicketBigText.setTextColor(context.getColor(R.color.colorPrimary));
                }
                holder.warningPresentText.setText(R.string.strWarningPresent);
                holder.warningPresentText.setTextColor(context.getColor(R.color.tabTextColor));
                break;
            // Single state shows only the center action, whose icon and label depend on
            // payEnabled.
            case (2): // single
                holder.singleLayout.setVisibility(View.VISIBLE);
                holder.singlePresentLayout.setVisibility(View.INVISIBLE);
                holder.pareLayout.setVisibility(View.INVISIBLE);
                if (payEnabled) {
                    holder.bottomCenterImage.setImageResource(R.mipmap.btn_use);
                    holder.useByYourselfText.setText(R.string.strTicketUse);
                    holder.useByYourselfText.setTextColor(context.getColor(R.color.colorPrimary));
                } else {
                    holder.bottomCenterImage.setImageResource(R.mipmap.link_connect);
                    holder.useByYourselfText.setText(R.string.strLinkConnect);
                    holder.useByYourselfText.setTextColor(context.getColor(R.color.tabTextColor));
                }
                break;

            // Pare state shows two actions: present on the left, and use or connect on the right.
            case (1): // pare
                holder.singleLayout.setVisibility(View.INVISIBLE);
                holder.singlePresentLayout.setVisibility(View.INVISIBLE);
                holder.pareLayout.setVisibility(View.VISIBLE);
                // In pay mode the right-hand use action takes colorPrimary and present uses the
                // small off icon; without pay, present takes colorPrimary and connect takes
                // tabTextColor.
                if (payEnabled) {
                    holder.bottomLeftImage.setImageResource(R.mipmap.link_present_s_off);
                    holder.bottomRightImage.setImageResource(R.mipmap.btn_use);
                    holder.sendTicketText.setText(R.string.strTicketPresent);
                    holder.sendTicketText.setTextColor(context.getColor(R.color.tabTextColor));
                    holder.linkConnectText.setText(R.string.strTicketUse);
                    holder.linkConnectText.setTextColor(context.getColor(R.color.colorPrimary));
                } else {
                    holder.bottomLeftImage.setImageResource(R.mipmap.link_present_s);
                    holder.bottomRightImage.setImageResource(R.mipmap.link_connect);
                    holder.sendTicketText.setText(R.string.strTicketPresent);
                    holder.sendTicketText.setTextColor(context.getColor(R.color.colorPrimary));
                    holder.linkConnectText.setText(R.string.strLinkConnect);
                    holder.linkConnectText.setTextColor(context.getColor(R.color.tabTextColor));
                }

                break;
        }

        // VM tickets always show the single layout with the "use this ticket" label
        if (ticketType == TicketType.VM) {
            holder.singleLayout.setVisibility(View.VISIBLE);
            holder.singlePresentLayout.setVisibility(View.INVISIBLE);
            holder.pareLayout.setVisibility(View.INVISIBLE);
            holder.useByYourselfText.setText(context.getText(R.string.useThisTicket));
            holder.bottomCenterImage.setVisibility(View.GONE);
            holder.useByYourselfText.setTextColor(context.getColor(R.color.mainlyRed));
            // Sizes 16 and 13 are in sp, the unit TextView.setTextSize(float) uses.
            holder.useByYourselfText.setTextSize(16);
        } else {
            // The cast requires the label's parent to be a FrameLayout; setMargins edits the
            // existing params object in place, with DpUtil.toPx converting 28 and 10.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.useByYourselfText.getLayoutParams();
            lp.setMargins(0, DpUtil.toPx(28), 0, DpUtil.toPx(10));
            holder.useByYourselfText.setTextSize(13);
        }
    }

    public void setClickListener(final TicketListAdapter.ClickListener clickListener) {
        // Replaces any earlier listener; it receives the adapter position of a tapped row.
        this.clickListener = clickListener;
    }
}
