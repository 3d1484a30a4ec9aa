/*
 * Feeds a ListView with usage-history rows, binding each HistoryInfo to a recycled
 * list_item_history view through a cached ViewHolder. getView fills the date and title, picks one
 * of four price layouts (charge, positive, negative in red strikethrough, or none), and shows a
 * serial number, a FAQ button and an interrupted-purchase notice taken from the row's
 * ErrorTransactionInfo. It then colors the first label. Only after all visibilities are set does
 * setContentDescription join the visible texts into one accessibility description. The FAQ button
 * and the contact link both build a help URL through getUsageUrlByAppendParameter and log an
 * analytics event before opening it, while the owning screen supplies the list, tab and
 * ticket/pass listener through setters.
 */
package jp.co.galrevik.vmapp.ui.support.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.UrlRouter;
import jp.co.galrevik.vmapp.ui.WebViewActivity;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsParam;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

/**
 * Adapter that reads rows straight from the held list on every getView call, so the list must not
 * change size between notifyDataSetChanged and the redraw that follows.
 */
public class HistoryListAdapter extends BaseAdapter {

    /**
     * Used for inflating, resources, colors, analytics and starting activities from tap handlers.
     */
    private final Context context;
    private final LayoutInflater inflater;

    // リスト本体
    private List<HistoryInfo> list;
    /**
     * Receives the ticket and pass taps from the purchase header shown above the first row; it
     * stays null until setOnClickListener is called.
     */
    private OnClickListener onClickListener;
    /**
     * Selected tab; while null, the purchase header is never shown because the comparison in
     * getView fails.
     */
    private UsageHistoryActivity.HistoryTab tab;

    /**
     * Caches every child view of one inflated row so a recycled row skips the findViewById
     * lookups; it is stored as the row view's tag.
     */
    public static class ViewHolder {
        RelativeLayout layout;
        TextView createdTextView;
        TextView usageTextView;
        LinearLayout labelLayout;
        TextView sessionOpenErrorTextView;
        TextView walletLabelView;
        ImageView helpButton;
        TextView transactionSerialNumberTextView;
        TextView priceTextView;
        TextView textTotal;
        ImageView cardBrandImageView;
        LinearLayout layoutMultiPayment;
        ImageView multiPaymentCardBrandImage;
        TextView multiPaymentPrice;
        LinearLayout layoutPayment;
        ImageView paymentCardBrandImage;
        TextView paymentPrice;
        LinearLayout purchaseLayout;
        LinearLayout layoutTicket;
        LinearLayout layoutPass;
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     * @param list    リスト
     */
    public HistoryListAdapter(Context context, List<HistoryInfo> list) {
        // The same context is later used for startActivity in the tap handlers, which is why
        // moveToHelpPage adds FLAG_ACTIVITY_NEW_TASK.
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws no rows until setList supplies one.
        return (list != null) ? list.size() : 0;
    }

    @Override
    public HistoryInfo getItem(int position) {
        // Returns null for positions past the end instead of throwing; for example, size 3 and
        // position 3 gives null.
        return (!list.isEmpty() && list.size() > position) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers cannot tell rows apart by id.
        return 0;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A new row is inflated only when the ListView has no scrapped view to reuse; otherwise
        // the tagged holder is taken back.
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.list_item_history, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.createdTextView = convertView.findViewById(R.id.created);
            holder.usageTextView = convertView.findViewById(R.id.usageText);
            holder.labelLayout = convertView.findViewById(R.id.labelLayout);
            holder.sessionOpenErrorTextView = convertView.findViewById(R.id.sessionOpenErrorText);
            holder.walletLabelView = convertView.findViewById(R.id.usageLabel);
            holder.helpButton = convertView.findViewById(R.id.help_button);
            holder.transactionSerialNumberTextView = convertView.findViewById(R.id.transactionSerialNumber);
            holder.cardBrandImageView = convertView.findViewById(R.id.cardBrandImage);
            holder.textTotal = convertView.findViewById(R.id.text_total);
            holder.priceTextView = convertView.findViewById(R.id.price);
            holder.layoutMultiPayment = convertView.findViewById(R.id.layout_multi_payment);
            holder.multiPaymentCardBrandImage = convertView.findViewById(R.id.multiPaymentCardBrandImage);
            holder.multiPaymentPrice = convertView.findViewById(R.id.multiPaymentPrice);
            holder.layoutPayment = convertView.findViewById(R.id.layout_payment);
            holder.paymentCardBrandImage = convertView.findViewById(R.id.paymentCardBrandImage);
            holder.paymentPrice = convertView.findViewById(R.id.paymentPrice);
            holder.purchaseLayout = convertView.findViewById(R.id.purchase_layout);
            holder.layoutTicket = convertView.findViewById(R.id.layout_ticket);
            holder.layoutPass = convertView.findViewById(R.id.layout_pass);
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the previous row's state, so these views are reset to
            // their default visibility before binding; the price-area views are not reset here
            // because every price branch below sets them.
            holder = (ViewHolder) convertView.getTag();
            holder.layout.setVisibility(View.VISIBLE);
            holder.createdTextView.setVisibility(View.VISIBLE);
            holder.usageTextView.setVisibility(View.VISIBLE);
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.sessionOpenErrorTextView.setVisibility(View.GONE);
            holder.priceTextView.setVisibility(View.VISIBLE);
            holder.cardBrandImageView.setVisibility(View.VISIBLE);
            holder.walletLabelView.setVisibility(View.VISIBLE);
            holder.helpButton.setVisibility(View.GONE);
            holder.transactionSerialNumberTextView.setVisibility(View.GONE);
        }

        // 日時
        holder.createdTextView.setText(list.get(position).getCreated());

        // 利用内容
        holder.usageTextView.setText(list.get(position).getTitle());

        // 価格
        int price = list.get(position).getPrice();
        // Charge rows fold the amount into the title text, for example a title followed by the
        // formatted price, and hide the separate price column and both split-payment rows.
        if (list.get(position).getHistoryType() == HistoryInfo.HISTORY_TYPE_VM_CHARGE) {
            holder.usageTextView.setText(list.get(position).getTitle() + " " + VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, price));
            String cardBrandImageUrl = list.get(position).getCardBrandImageUrl();
            // An empty URL keeps the brand slot's space with INVISIBLE rather than GONE, so the
            // row layout does not shift.
            if (cardBrandImageUrl.isEmpty()) {
                holder.cardBrandImageView.setVisibility(View.INVISIBLE);
            } else {
                // Clears any brand image left over from the row this view showed before, so it is
                // not seen while the new one loads.
                holder.cardBrandImageView.setImageResource(0);
                holder.cardBrandImageView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(
                        holder.cardBrandImageView,
                        new RequestOptions(),
                        cardBrandImageUrl,
                        context,
                        context
                );
            }
            holder.textTotal.setVisibility(View.GONE);
            holder.priceTextView.setVisibility(View.GONE);
            holder.layoutMultiPayment.setVisibility(View.GONE);
            holder.layoutPayment.setVisibility(View.GONE);
        } else if (price > 0) {
            // The single-card layout is used unless both split amounts are nonzero; for example,
            // price 300 with payment 200 and multiPayment 100 takes the split branch, while
            // payment 300 with multiPayment 0 stays here.
            if (list.get(position).getPaymentPrice() == 0 || list.get(position).getMultiPaymentPrice() == 0) {
                String cardBrandImageUrl = list.get(position).getCardBrandImageUrl();
                if (cardBrandImageUrl.isEmpty()) {
                    holder.cardBrandImageView.setVisibility(View.INVISIBLE);
                } else {
                    holder.cardBrandImageView.setImageResource(0);
                    holder.cardBrandImageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.cardBrandImageView,
                            new RequestOptions(),
                            cardBrandImageUrl,
                            context,
                            context
                    );
                }
                holder.textTotal.setVisibility(View.GONE);
                holder.layoutMultiPayment.setVisibility(View.GONE);
                holder.layoutPayment.setVisibility(View.GONE);
            } else {
                // Split layout: the main brand icon is hidden and a total label appears, with one
                // row for the multi-payment part and one for the card part.
                holder.cardBrandImageView.setVisibility(View.GONE);
                holder.textTotal.setVisibility(View.VISIBLE);
                holder.layoutMultiPayment.setVisibility(View.VISIBLE);
                String multiPaymentCardBrandImageUrl = list.get(position).getMultiPaymentCardBrandImageUrl();
                if (multiPaymentCardBrandImageUrl.isEmpty()) {
                    holder.multiPaymentCardBrandImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.multiPaymentCardBrandImage.setImageResource(0);
                    holder.multiPaymentCardBrandImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.multiPaymentCardBrandImage,
                            new RequestOptions(),
                            multiPaymentCardBrandImageUrl,
                            context,
                            context
                    );
                }
                holder.multiPaymentPrice.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, list.get(position).getMultiPaymentPrice()));
                holder.multiPaymentPrice.setTextColor(context.getColor(R.color.neutral_gray60));
                // Clearing all paint flags removes a strikethrough a negative row may have left on
                // this recycled view, but it also clears anti-aliasing, so that is switched back
                // on in the next line.
                holder.multiPaymentPrice.getPaint().setFlags(0);
                holder.multiPaymentPrice.getPaint().setAntiAlias(true);
                holder.layoutPayment.setVisibility(View.VISIBLE);
                String cardBrandImageUrl = list.get(position).getCardBrandImageUrl();
                if (cardBrandImageUrl.isEmpty()) {
                    holder.paymentCardBrandImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.paymentCardBrandImage.setImageResource(0);
                    holder.paymentCardBrandImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.paymentCardBrandImage,
                            new RequestOptions(),
                            cardBrandImageUrl,
                            context,
                            context
                    );
                }
                holder.paymentPrice.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, list.get(position).getPaymentPrice()));
                holder.paymentPrice.setTextColor(context.getColor(R.color.neutral_gray60));
                holder.paymentPrice.getPaint().setFlags(0);
                holder.paymentPrice.getPaint().setAntiAlias(true);
            }
            // The overall price is shown in black for positive amounts whichever layout was chosen
            // above.
            holder.priceTextView.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, price));
            holder.priceTextView.setTextColor(context.getColor(R.color.text_black));
            holder.priceTextView.getPaint().setFlags(0);
            holder.priceTextView.getPaint().setAntiAlias(true);
            holder.priceTextView.setVisibility(View.VISIBLE);
        } else if (price < 0) {
            // Negative amounts take the same single or split choice as positive ones, based on
            // whether either part is zero.
            if (list.get(position).getPaymentPrice() == 0 || list.get(position).getMultiPaymentPrice() == 0) {
                String cardBrandImageUrl = list.get(position).getCardBrandImageUrl();
                if (cardBrandImageUrl.isEmpty()) {
                    holder.cardBrandImageView.setVisibility(View.INVISIBLE);
                } else {
                    holder.cardBrandImageView.setImageResource(0);
                    holder.cardBrandImageView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.cardBrandImageView,
                            new RequestOptions(),
                            cardBrandImageUrl,
                            context,
                            context
                    );
                }
                holder.textTotal.setVisibility(View.GONE);
                holder.layoutMultiPayment.setVisibility(View.GONE);
                holder.layoutPayment.setVisibility(View.GONE);
            } else {
                holder.cardBrandImageView.setVisibility(View.GONE);
                holder.textTotal.setVisibility(View.VISIBLE);
                holder.layoutMultiPayment.setVisibility(View.VISIBLE);
                String multiPaymentCardBrandImageUrl = list.get(position).getMultiPaymentCardBrandImageUrl();
                if (multiPaymentCardBrandImageUrl.isEmpty()) {
                    holder.multiPaymentCardBrandImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.multiPaymentCardBrandImage.setImageResource(0);
                    holder.multiPaymentCardBrandImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.multiPaymentCardBrandImage,
                            new RequestOptions(),
                            multiPaymentCardBrandImageUrl,
                            context,
                            context
                    );
                }
                // Parts are shown as absolute values in red with strikethrough; for example, a
                // multiPayment of -100 appears as the formatted 100 crossed out.
                holder.multiPaymentPrice.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, Math.abs(list.get(position).getMultiPaymentPrice())));
                holder.multiPaymentPrice.setTextColor(context.getColor(R.color.redText));
                holder.multiPaymentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.multiPaymentPrice.getPaint().setAntiAlias(true);
                holder.layoutPayment.setVisibility(View.VISIBLE);
                String cardBrandImageUrl = list.get(position).getCardBrandImageUrl();
                if (cardBrandImageUrl.isEmpty()) {
                    holder.paymentCardBrandImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.paymentCardBrandImage.setImageResource(0);
                    holder.paymentCardBrandImage.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(
                            holder.paymentCardBrandImage,
                            new RequestOptions(),
                            cardBrandImageUrl,
                            context,
                            context
                    );
                }
                holder.paymentPrice.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, Math.abs(list.get(position).getPaymentPrice())));
                holder.paymentPrice.setTextColor(context.getColor(R.color.redText));
                holder.paymentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.paymentPrice.getPaint().setAntiAlias(true);
            }
            // The total is likewise shown as its absolute value, red and crossed out; for example,
            // -300 appears as the formatted 300 struck through.
            holder.priceTextView.setText(VmApp.getAppContext().getString(R.string.payHistoryPriceFormat, Math.abs(price)));
            holder.priceTextView.setTextColor(context.getColor(R.color.redText));
            holder.priceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceTextView.getPaint().setAntiAlias(true);
            holder.priceTextView.setVisibility(View.VISIBLE);
        } else {
            // Zero price: no brand icon, total, price or payment rows are shown.
            holder.cardBrandImageView.setVisibility(View.GONE);
            holder.textTotal.setVisibility(View.GONE);
            holder.priceTextView.setVisibility(View.GONE);
            holder.layoutMultiPayment.setVisibility(View.GONE);
            holder.layoutPayment.setVisibility(View.GONE);
        }

        String transactionSerialNumber = list.get(position).getTransactionSerialNumber();
        // The serial number line appears only when the number is non-empty, and it is formatted
        // through a string resource.
        if (transactionSerialNumber.isEmpty()) {
            holder.transactionSerialNumberTextView.setVisibility(View.GONE);
        } else {
            holder.transactionSerialNumberTextView.setVisibility(View.VISIBLE);
            holder.transactionSerialNumberTextView.setText(VmApp.getAppContext().getString(R.string.transactionSerialNumber, transactionSerialNumber));
        }

        TextView walletLabelView = holder.walletLabelView;
        int historyType = list.get(position).getHistoryType();

        // ボタン
        ErrorTransactionInfo errorTransactionInfo = list.get(position).getErrorTransactionInfo();
        // Error details decide two things separately: whether the FAQ button shows, from the stamp
        // status, and whether the interrupted-purchase notice replaces the label row.
        if (errorTransactionInfo != null) {
            int stampsStatus = errorTransactionInfo.getStampsStatus();
            // Statuses 2 and 3 both show the FAQ button; moveToHelpPage later tells them apart by
            // the anchor and analytics value it picks.
            if (stampsStatus == 2) { // 対応中のスタンプ回収に不備
                holder.helpButton.setVisibility(View.VISIBLE);
                // A fresh listener is set on every bind, so a recycled button always opens help
                // for the current row's error info.
                holder.helpButton.setOnClickListener(v -> {
                    moveToHelpPage(errorTransactionInfo);
                });
                holder.helpButton.setContentDescription(context.getString(R.string.descriptionFAQ));
            } else if (stampsStatus == 3) { // 回収済みのスタンプ回収に不備
                holder.helpButton.setVisibility(View.VISIBLE);
                holder.helpButton.setOnClickListener(v -> {
                    moveToHelpPage(errorTransactionInfo);
                });
                holder.helpButton.setContentDescription(context.getString(R.string.descriptionFAQ));
            } else {
                holder.helpButton.setVisibility(View.GONE);
            }

            // An interrupted purchase (value 1) shows the notice with a tappable contact link and
            // hides the label row, which the label step below keeps hidden.
            if (errorTransactionInfo.isInterruptedPurchase() == 1) {
                holder.sessionOpenErrorTextView.setVisibility(View.VISIBLE);
                holder.labelLayout.setVisibility(View.GONE);
                String linkText = context.getString(R.string.strContactUsLinkText);
                createSpannable(holder.sessionOpenErrorTextView, linkText, errorTransactionInfo);
                holder.sessionOpenErrorTextView.setContentDescription(context.getString(R.string.strSessionOpenErrorText));
            } else {
                holder.sessionOpenErrorTextView.setVisibility(View.GONE);
            }
        } else {
            holder.helpButton.setVisibility(View.GONE);
            holder.sessionOpenErrorTextView.setVisibility(View.GONE);
        }

        // 以降ラベルの表示処理
        List<HistoryLabels> labels = list.get(position).getLabels();
        if (labels != null && labels.size() > 0) {
            // When the interrupted-purchase notice is showing, the label row stays hidden even if
            // labels exist.
            holder.labelLayout.setVisibility(holder.sessionOpenErrorTextView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            walletLabelView.setVisibility(View.VISIBLE);
            // リスト表示の際は最初の１つを使う
            HistoryLabels label = labels.get(0);
            // Colors depend on both the row's history type and the label type, so the same label
            // type can be styled differently under different history types.
            setLabelsColor(historyType, label, walletLabelView);
            walletLabelView.setText(label.getTitle());
        } else {
            walletLabelView.setVisibility(View.GONE);
            holder.labelLayout.setVisibility(View.GONE);
        }

        // Must run after every visibility above is final, because it reads visibility to decide
        // which texts to include.
        setContentDescription(holder);

        // Only the first row on the purchase tab carries the ticket/pass header;
        // setOnClickListener must have been called before these taps, since the lambdas call the
        // listener without a null check.
        if (position == 0 && tab == UsageHistoryActivity.HistoryTab.PURCHASE) {
            holder.purchaseLayout.setVisibility(View.VISIBLE);
            holder.layoutTicket.setOnClickListener(v -> onClickListener.onTicketClickListener());
            holder.layoutPass.setOnClickListener(v -> onClickListener.onPassClickListener());
        } else {
            // Hidden on all other rows, so a recycled first-row view does not carry the header to
            // another position.
            holder.purchaseLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Turns part of the notice text into an underlined link that opens the contact section of the
     * help site for this transaction.
     */
    @SuppressLint("DefaultLocale")
    private void createSpannable(TextView textView, String linkText, ErrorTransactionInfo errorTransactionInfo) {
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
        // Starts from the text already on the view, as set by the layout, and only adds a click
        // span over it.
        ssBuilder.append(textView.getText());

        // On tap: log the inquiry event, build the help URL with the inquiry id, add the contact
        // fragment, and open it through UrlRouter.
        final View.OnClickListener onContactUsClickListener = v -> {
            AnalyticsTracker.track(context, AnalyticsEvent.HISTORY_TAP_INQUIRY, null);
            Uri.Builder uriBuilder = getUsageUrlByAppendParameter("https://help.example/spn/app/help/", errorTransactionInfo.getVmUsageInquiryId());
            // String concatenation uses the builder's toString, which yields the built URI, so the
            // fragment is appended to the full URL with its query.
            Intent intent = UrlRouter.buildIntent(context, uriBuilder + "#contact", UrlRouter.UrlType.NORMAL_MUST_CAMPAIGN_KEY);
            context.startActivity(intent);
        };

        // リンク文字列は20文字目から
        AppUtils.setUnderlinedClickSpan(ssBuilder, onContactUsClickListener, 20, linkText.length() + 20);
        textView.setText(ssBuilder);
        // LinkMovementMethod is needed for the click span to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds the app id and version name as query parameters to the given base URL, plus
     * transactionid only when the passed id is non-empty.
     */
    private Uri.Builder getUsageUrlByAppendParameter(String usageUrl, String transactionId) {
        Uri.Builder uriBuilder = Uri.parse(usageUrl).buildUpon();
        uriBuilder.appendQueryParameter("appid", VmApp.getInstance().getAppId());
        uriBuilder.appendQueryParameter("version", AppUtils.getAppVersionName());

        // An empty id leaves out the transactionid parameter entirely rather than sending it
        // empty.
        if (!transactionId.isEmpty()) {
            uriBuilder.appendQueryParameter("transactionid", transactionId);
        }

        uriBuilder.build();

        // Returns the builder rather than a Uri; callers turn it into a string by concatenation.
        return uriBuilder;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "ResourceAsColor"})
    private void setLabelsColor(int historyType, HistoryLabels label, TextView walletLabelView) {
        if (historyType == HistoryInfo.HISTORY_TYPE_BUY) {
            switch (label.getType()) {
                case HistoryLabels.STAMP_STATUS_FINISHED:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_cyan_blue));
                    walletLabelView.setTextColor(context.getColor(R.color.semantic_positive_dell_green));
                    break;
                case HistoryLabels.PURCHASE_EXCLUDE_ELIGIBLE_STAMP:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_gray));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_gray60));
                    break;
                default:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_black));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_black));
            }
        } else if (historyType == HistoryInfo.HISTORY_TYPE_WALLET) {
            switch (label.getType()) {
                case HistoryLabels.WALLET_STATUS_RIGHT:
                // Both wallet statuses share the yellow style through case fall-through.
                case HistoryLabels.WALLET_STATUS_SUBMITTED:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_yellow));
                    walletLabelView.setTextColor(context.getColor(R.color.accent_yellow_dull));
                    break;
                case HistoryLabels.WALLET_STATUS_FINISHED:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_cyan_blue));
                    walletLabelView.setTextColor(context.getColor(R.color.semantic_positive_dell_green));
                    break;
                default:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_black));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_black));
            }
        } else if (historyType == HistoryInfo.HISTORY_TYPE_VM_CHARGE) {
            switch (label.getType()) {
                case HistoryLabels.CHARGE_PROGRESS:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_yellow));
                    walletLabelView.setTextColor(context.getColor(R.color.accent_yellow_dull));
                    break;
                case HistoryLabels.CHARGE_CANCEL:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_gray));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_gray60));
                    break;
                case HistoryLabels.CHARGE_COMPLETE:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_cyan_blue));
                    walletLabelView.setTextColor(context.getColor(R.color.semantic_positive_dell_green));
                    break;
                default:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_black));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_black));
            }
        } else if (historyType == HistoryInfo.HISTORY_TYPE_PURCHASE_ERROR) {
            switch (label.getType()) {
                case HistoryLabels.STAMP_COMPLETE:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_cyan_blue));
                    walletLabelView.setTextColor(context.getColor(R.color.semantic_positive_dell_green));
                    break;
                case HistoryLabels.REFUND_PROGRESS:
                // Refund in progress and refund complete share the red style.
                case HistoryLabels.REFUND_COMPLETE:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_red));
                    walletLabelView.setTextColor(context.getColor(R.color.uiRed));
                    break;
                case HistoryLabels.STAMP_PROGRESS:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_yellow));
                    walletLabelView.setTextColor(context.getColor(R.color.accent_yellow_dull));
                    break;
                case HistoryLabels.ERROR_EXCLUDE_GRANTED_STAMP:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_gray));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_gray60));
                    break;
                default:
                    walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_black));
                    walletLabelView.setTextColor(context.getColor(R.color.neutral_black));
            }
        } else {
            walletLabelView.setBackground(AppCompatResources.getDrawable(context, R.drawable.text_bg_white_round_black));
            walletLabelView.setTextColor(context.getColor(R.color.neutral_black));
        }
    }

    /**
     * Opens the stamp help page in an in-app web view, choosing the anchor and analytics value
     * from the stamp status. Status 2 maps to "process" with the process anchor, and any other
     * status, including 3, maps to "complete" with the processed anchor.
     */
    public void moveToHelpPage(ErrorTransactionInfo errorTransactionInfo) {
        Map<AnalyticsParam, String> parameters = new HashMap<>();
        String anchor;
        if (errorTransactionInfo.getStampsStatus() == 2) {
            parameters.put(AnalyticsParam.STAMP_STATUS, "process");
            anchor = "#st_history_process";
        } else {
            parameters.put(AnalyticsParam.STAMP_STATUS, "complete");
            anchor = "#st_history_processed";
        }
        // The analytics event is sent before the page opens, with the chosen status as its
        // parameter.
        AnalyticsTracker.track(context, AnalyticsEvent.HISTORY_TAP_FAQ, parameters);

        // The base URL gets the app id, version and inquiry id from getUsageUrlByAppendParameter,
        // then the chosen anchor is appended.
        Intent intent = WebViewActivity.createWebViewIntent(getUsageUrlByAppendParameter("https://help.example/spn/app/help/stamp_ticket/", errorTransactionInfo.getVmUsageInquiryId()) + anchor);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds one spoken description for the whole row by joining the texts with no separator, in
     * the order date, title, label, notice, price, then the FAQ wording. A part is included only
     * when its view is visible; for the label, the check is on the label row, not the label view.
     */
    public void setContentDescription(ViewHolder holder) {
        String description = "";
        description += holder.createdTextView.getText().toString();
        description += holder.usageTextView.getText().toString();
        if (holder.labelLayout.getVisibility() == View.VISIBLE) {
            description += holder.walletLabelView.getText().toString();
        }
        if (holder.sessionOpenErrorTextView.getVisibility() == View.VISIBLE) {
            description += holder.sessionOpenErrorTextView.getText().toString();
        }
        if (holder.priceTextView.getVisibility() == View.VISIBLE) {
            description += holder.priceTextView.getText().toString();
        }
        if (holder.helpButton.getVisibility() == View.VISIBLE) {
            description += context.getString(R.string.descriptionFAQ);
        }
        // Clears any click listener on the price text so it does not take taps on its own.
        holder.priceTextView.setOnClickListener(null);
        holder.layout.setContentDescription(description);
    }

    /**
     * Replaces the backing list without notifying the ListView, so callers must call
     * notifyDataSetChanged for the change to show.
     */
    public void setList(List<HistoryInfo> list){
        this.list = list;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Tab selection affects only whether the first row shows the purchase header; the list is not
     * redrawn here.
     */
    public void setTabSelect(UsageHistoryActivity.HistoryTab tab) {
        this.tab = tab;
    }

    /**
     * Implemented by the owning screen to handle taps on the ticket and pass entries in the
     * purchase header.
     */
    public interface OnClickListener {
        void onTicketClickListener();

        void onPassClickListener();
    }
}
