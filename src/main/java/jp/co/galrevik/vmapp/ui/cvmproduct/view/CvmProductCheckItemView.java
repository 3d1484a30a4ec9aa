/*
 * Renders one coffee-machine product row on a check screen. It inflates a fixed layout, binds a
 * recipe and product to text, icons and an image, and shows either a plain use label or a single
 * or split payment panel. bindProduct is the entry point: it rebuilds the icon map, calls
 * updatePrice, which reads payMode and app-wide payment state from VmApp and writes the chosen
 * amounts back to it, then builds an accessibility description from the recipe codes. setPayMode
 * must be called before bindProduct for the payment panel to appear. Card and wallet brand images
 * load asynchronously and fall back to visible error text when the URL is empty or the load fails.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.zaltador.cokeon.R;

import java.util.HashMap;
import java.util.Map;

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.TicketCellLayout;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import unnamed.CoffeeRecipe;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import unnamed.ImageLoader;

public class CvmProductCheckItemView extends RelativeLayout {
    /**
     * View references below are null until initViews runs from the constructor, and each depends
     * on a matching id existing in the inflated layout.
     */
    public TicketCellLayout productLayout;
    public ImageView iconImage;
    public GlideImageView productImage;
    public Group payGroup;
    public TextView payPrice;
    public ImageView payImage;
    public TextView payErrorText;
    public Group multiGroup;
    public TextView textPrice;
    public ImageView multiPayImage;
    public ImageView multiWalletImage;
    public TextView multiPayErrorText;
    public TextView multiWalletErrorText;
    public TextView multiPayPrice;
    public TextView multiWalletPrice;
    public LinearLayout multiPayLayout;
    public LinearLayout multiWalletLayout;
    public TextView useText;
    public TextView brandText;
    public TextView nameText;
    public TextView volumeText;
    public ImageView coffeeIcon;
    public ImageView sugarIcon;
    public ImageView creamIcon;
    public TextView toppingText;

    /**
     * The recipe last passed to bindProduct, returned by getRecipe; null before the first bind.
     */
    public CoffeeRecipe recipe;
    /**
     * Maps a prefix plus level code to a mipmap id; rebuilt on every bindProduct call.
     */
    public Map<String, Integer> iconResources;

    /**
     * Read only by updatePrice; false keeps the payment panels hidden and the use label shown.
     */
    public boolean payMode;

    /**
     * Prefixes joined with a level code such as "3" to form iconResources keys, e.g. "sugar_3".
     */
    public final String coffeePrefix = "coffee_";
    public final String sugarPrefix = "sugar_";
    public final String creamPrefix = "cream_";

    /**
     * Only the XML-inflation constructor exists, so the view is built from a layout attribute set
     * and inflates its own children immediately.
     */
    public CvmProductCheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CoffeeRecipe getRecipe() {
        return recipe;
    }

    public void setPayMode(boolean payMode) {
        this.payMode = payMode;
    }

    /**
     * Only level codes 0, 1, 3 and 5 get entries, mapped in order to the 00 to 03 icons, so code
     * "3" shows the 02 icon.
     */
    public final void initIconResources() {
        iconResources = new HashMap<>();
        iconResources.put(coffeePrefix + "0", R.mipmap.icon_coffee00_cvmticket);
        iconResources.put(coffeePrefix + "1", R.mipmap.icon_coffee01_cvmticket);
        iconResources.put(coffeePrefix + "3", R.mipmap.icon_coffee02_cvmticket);
        iconResources.put(coffeePrefix + "5", R.mipmap.icon_coffee03_cvmticket);
        iconResources.put(sugarPrefix + "0", R.mipmap.icon_sugar00_cvmticket);
        iconResources.put(sugarPrefix + "1", R.mipmap.icon_sugar01_cvmticket);
        iconResources.put(sugarPrefix + "3", R.mipmap.icon_sugar02_cvmticket);
        iconResources.put(sugarPrefix + "5", R.mipmap.icon_sugar03_cvmticket);
        iconResources.put(creamPrefix + "0", R.mipmap.icon_cream00_cvmticket);
        iconResources.put(creamPrefix + "1", R.mipmap.icon_cream01_cvmticket);
        iconResources.put(creamPrefix + "3", R.mipmap.icon_cream02_cvmticket);
        iconResources.put(creamPrefix + "5", R.mipmap.icon_cream03_cvmticket);
    }

    /**
     * A null price or payMode false both collapse to the use label. Otherwise the app's
     * multi-payment flag picks between the split wallet-plus-card panel and the single card panel,
     * and in both cases the amounts are stored back into VmApp for later steps to read.
     */
    public final void updatePrice(Integer price){
        // Card share of the price; stays 0 unless the wallet cannot cover the whole price.
        int defaultPay = 0;

        if(!payMode || price == null) {
            payGroup.setVisibility(GONE);
            multiGroup.setVisibility(GONE);
            useText.setVisibility(VISIBLE);
        } else {
            if(VmApp.getInstance().isMultiPayment()){
                payGroup.setVisibility(GONE);
                multiGroup.setVisibility(VISIBLE);
                useText.setVisibility(GONE);

                // The total is shown before the split, so the header always reads the full price
                // even when it is divided.
                textPrice.setText(getContext().getString(R.string.pay_price_format, price));

                // Both brand images are refreshed on each price update so a changed card or wallet
                // is reflected.
                updateMultiWalletView();
                updateMultiPayView();

                // The wallet balance is used first; any remainder is paid by card
                int defaultWallet = VmApp.getInstance().getValueTotal();
                // Example: price 500, wallet 800 shows wallet 500 and card 0, storing payment
                // price 500 and multi price 0. With wallet 300 the else branch shows wallet 300
                // and card 200, storing payment price 200 and multi price 300.
                if(defaultWallet >= price) {
                    multiWalletPrice.setText(String.valueOf(price));
                    multiPayPrice.setText(String.valueOf(defaultPay));
                    VmApp.getInstance().setPaymentPrice(price);
                    VmApp.getInstance().setMultiPaymentPrice(defaultPay);
                    // Reset to the amount actually drawn so the wallet description below reports
                    // 500 rather than the full 800 balance.
                    defaultWallet = price;
                } else {
                    multiWalletPrice.setText(String.valueOf(defaultWallet));
                    defaultPay = price - defaultWallet;
                    multiPayPrice.setText(String.valueOf(defaultPay));
                    VmApp.getInstance().setPaymentPrice(defaultPay);
                    VmApp.getInstance().setMultiPaymentPrice(defaultWallet);
                }

                // Accessibility text pairs each payment source label with its formatted amount,
                // using the values settled just above.
                multiWalletLayout.setContentDescription(getContext().getString(R.string.productMultiWalletDescription) + getContext().getString(R.string.payHistoryPriceFormat, defaultWallet));
                multiPayLayout.setContentDescription(VmApp.getInstance().getCardTypeLabel() + getContext().getString(R.string.payHistoryPriceFormat, defaultPay));
            } else {
                payGroup.setVisibility(VISIBLE);
                multiGroup.setVisibility(GONE);
                useText.setVisibility(GONE);

                // Single-payment mode: the whole price goes to the card and the stored multi price
                // is cleared to 0.
                payPrice.setText(getContext().getString(R.string.pay_price_format, price));
                payImage.setContentDescription(VmApp.getInstance().getCardTypeLabel());
                updatePayView();

                VmApp.getInstance().setPaymentPrice(price);
                VmApp.getInstance().setMultiPaymentPrice(defaultPay);
            }
        }
    }

    /**
     * Error text is hidden first so a fallback from an earlier bind does not stay visible once a
     * new image loads.
     */
    public final void updatePayView(){
        String url = VmApp.getInstance().getAuthorizeCardTypeImage();
        payErrorText.setVisibility(GONE);

        // An empty URL skips loading and shows the card type text in place of the image, the same
        // result as a failed load.
        if(TextUtils.isEmpty(url)){
            payImage.setVisibility(GONE);
            payErrorText.setVisibility(VISIBLE);
            payErrorText.setText(VmApp.getInstance().getCardTypeText());
        } else {
            // The anonymous target updates payImage only when the load finishes, so the image
            // appears later than the rest of the row.
            ImageLoader.load(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    payImage.setImageDrawable(resource);
                    payImage.setVisibility(VISIBLE);
                }

                // Nothing is done on clear, so the last drawable and visibility stay as they were.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                // A failed load hides the image and shows the card type text, matching the
                // empty-URL path.
                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    payImage.setVisibility(GONE);
                    payErrorText.setVisibility(VISIBLE);
                    payErrorText.setText(VmApp.getInstance().getCardTypeText());
                }
            }, new RequestOptions(), url, this.getContext(), VmApp.getAppContext());
        }
    }

    /**
     * Same pattern as updatePayView but for the wallet image, using the multi-payment brand URL.
     * The error text is only made visible here; its wording comes from the layout, not from code.
     */
    public final void updateMultiWalletView(){
        String url = VmApp.getInstance().getMultiPaymentCardBrandImageUrl();
        multiWalletErrorText.setVisibility(View.GONE);

        if(TextUtils.isEmpty(url)){
            multiWalletImage.setVisibility(View.GONE);
            multiWalletErrorText.setVisibility(View.VISIBLE);
        } else {
            // On success the wallet image becomes visible; on failure it is hidden and the error
            // text shown; clearing changes nothing.
            ImageLoader.load(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    multiWalletImage.setImageDrawable(resource);
                    multiWalletImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    multiWalletImage.setVisibility(View.GONE);
                    multiWalletErrorText.setVisibility(View.VISIBLE);
                }
            }, new RequestOptions(), url, this.getContext(), VmApp.getAppContext());
        }
    }

    /**
     * Mirror of updatePayView for the split panel's card slot: same URL source and card type
     * fallback text, applied to the multi views.
     */
    public final void updateMultiPayView(){
        String url = VmApp.getInstance().getAuthorizeCardTypeImage();
        multiPayErrorText.setVisibility(GONE);

        if(TextUtils.isEmpty(url)){
            multiPayImage.setVisibility(GONE);
            multiPayErrorText.setVisibility(VISIBLE);
            multiPayErrorText.setText(VmApp.getInstance().getCardTypeText());
        } else {
            // Results arrive asynchronously and touch only multiPayImage and multiPayErrorText.
            ImageLoader.load(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    multiPayImage.setImageDrawable(resource);
                    multiPayImage.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    multiPayImage.setVisibility(GONE);
                    multiPayErrorText.setVisibility(VISIBLE);
                    multiPayErrorText.setText(VmApp.getInstance().getCardTypeText());
                }
            }, new RequestOptions(), url, this.getContext(), VmApp.getAppContext());
        }
    }

    /**
     * Sets both axes in one call, leaving layout position and touch bounds unchanged.
     */
    public void setTranslation(float transX, float transY) {
        this.setTranslationX(transX);
        this.setTranslationY(transY);
    }

    /**
     * Binding order matters: the recipe and icon map are set before any icon lookup, and the price
     * is applied first so payment state is in VmApp before the description is built. Recipe values
     * are string codes that select icons, labels and description fragments.
     */
    public void bindProduct(CoffeeRecipe recipe, CvmProductVO product, Integer price, ConnectedTabItemView.TabMode tabMode){
        this.recipe = recipe;
        initIconResources();

        updatePrice(price);

        String temperature = "";
        // Temperature code "1" means cold and "2" hot; any other code hides the icon and adds
        // nothing to the description.
        if(TextUtils.equals(recipe.getTemperature(), "1")) {
            temperature = getContext().getString(R.string.descriptionICE);
            iconImage.setImageResource(R.mipmap.product_exchange_cold);
            iconImage.setVisibility(VISIBLE);
        } else if(TextUtils.equals(recipe.getTemperature(), "2")) {
            temperature = getContext().getString(R.string.descriptionHOT);
            iconImage.setImageResource(R.mipmap.product_exchange_hot);
            iconImage.setVisibility(VISIBLE);
        } else {
            iconImage.setVisibility(GONE);
        }

        // Both overrides return false. The onLoadFailed override swaps in the blank product image.
        productImage.loadImageWithCallback(recipe.getTemperatureImage(), new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                productImage.setImageResource(R.mipmap.btn_product_blank_cvmticket);
                return false;
            }
        });

        // The brand comes from the product object while the visible name comes from the recipe.
        brandText.setVisibility(VISIBLE);
        brandText.setText(product.getBrand());
        nameText.setVisibility(VISIBLE);
        nameText.setText(recipe.getProductName());

        // Only cup codes "0" and "1" set text; any other code leaves volumeText's visibility and
        // text untouched and adds no size to the description.
        String capacity = "";
        if(TextUtils.equals(recipe.getCupSize(), "0")){
            capacity = getContext().getString(R.string.cvm_cupsize_regular);
            volumeText.setVisibility(VISIBLE);
            volumeText.setText(R.string.cvm_cupsize_regular);
        } else if (TextUtils.equals(recipe.getCupSize(), "1")) {
            capacity = getContext().getString(R.string.cvm_cupsize_large);
            volumeText.setVisibility(VISIBLE);
            volumeText.setText(R.string.cvm_cupsize_large);
        }

        // Levels "6" and "7" fall back to the "0" icon and add no description
        String topping = "";
        // For coffee, codes "0" and "3" show an icon but add no description text, unlike sugar and
        // cream, where "0" adds the "none" wording.
        if(TextUtils.equals(recipe.getCoffee(), "7") || TextUtils.equals(recipe.getCoffee(), "6")){
            coffeeIcon.setImageResource(iconResources.get(coffeePrefix + "0"));
        } else {
            // The icon key is built from the raw code, so "5" looks up "coffee_5" and the icon03
            // mipmap.
            coffeeIcon.setImageResource(iconResources.get(coffeePrefix + recipe.getCoffee()));
            if(recipe.getCoffee().equals("1")) {
                topping += getContext().getString(R.string.cvm_coffee) + getContext().getString(R.string.descriptionToppingMinor);
            } else if(recipe.getCoffee().equals("5")) {
                topping += getContext().getString(R.string.cvm_coffee) + getContext().getString(R.string.descriptionToppingPoly);
            }
        }

        // Sugar follows the coffee pattern, adding a fragment for codes 0, 1 and 5 to the running
        // description.
        if(TextUtils.equals(recipe.getSugar(), "7") || TextUtils.equals(recipe.getSugar(), "6")){
            sugarIcon.setImageResource(iconResources.get(sugarPrefix + "0"));
        } else {
            sugarIcon.setImageResource(iconResources.get(sugarPrefix + recipe.getSugar()));
            if(recipe.getSugar().equals("0")){
                topping += getContext().getString(R.string.cvm_sugar) + getContext().getString(R.string.descriptionToppingNo);
            } else if(recipe.getSugar().equals("1")) {
                topping += getContext().getString(R.string.cvm_sugar) + getContext().getString(R.string.descriptionToppingMinor);
            } else if(recipe.getSugar().equals("5")) {
                topping += getContext().getString(R.string.cvm_sugar) + getContext().getString(R.string.descriptionToppingPoly);
            }
        }

        // Cream uses the same rules as sugar; fragments append in coffee, sugar, cream order.
        if(TextUtils.equals(recipe.getCream(), "7") || TextUtils.equals(recipe.getCream(), "6")){
            creamIcon.setImageResource(iconResources.get(creamPrefix + "0"));
        } else {
            creamIcon.setImageResource(iconResources.get(creamPrefix + recipe.getCream()));
            if(recipe.getCream().equals("0")){
                topping += getContext().getString(R.string.cvm_cream) + getContext().getString(R.string.descriptionToppingNo);
            } else if(recipe.getCream().equals("1")) {
                topping += getContext().getString(R.string.cvm_cream) + getContext().getString(R.string.descriptionToppingMinor);
            } else if(recipe.getCream().equals("5")) {
                topping += getContext().getString(R.string.cvm_cream) + getContext().getString(R.string.descriptionToppingPoly);
            }
        }

        // coffeeInfo becomes the visible topping text and toppingInfo the spoken topping text;
        // only toppingInfo feeds the description.
        StringBuilder coffeeInfo = new StringBuilder();
        StringBuilder toppingInfo = new StringBuilder();
        String deviceName;

        // Cocoa and caramel codes "1" mean selected. Both selected, each alone, or neither pick
        // what is appended. With neither, coffeeInfo stays empty, so toppingText is cleared.
        if(TextUtils.equals(recipe.getCocoa(), "1") && TextUtils.equals(recipe.getCaramel(), "1")){
            // A fixed literal joining both topping names, separated by two full-width spaces.
            coffeeInfo.append("\u30b3\u30b3\u30a2\u3000\u3000\u30ad\u30e3\u30e9\u30e1\u30eb");
            toppingInfo.append(getContext().getString(R.string.cvm_topping)).append(getContext().getString(R.string.cvm_topping_cocoa_soldout));
            toppingInfo.append("\u3000\u3000");
            toppingInfo.append(getContext().getString(R.string.cvm_topping_caramel_soldout));
            // The description is built as product name, temperature, cup-size label, size, recipe
            // fragments, then topping text. The product name here comes from the product, not the
            // recipe.
            deviceName = product.getProductName() + temperature + getContext().getString(R.string.descriptionCupSize) + capacity + topping + toppingInfo;
        } else if(TextUtils.equals(recipe.getCocoa(), "1") && TextUtils.equals(recipe.getCaramel(), "0")){
            // Example: cocoa "1" and caramel "0" puts one literal in the visible text and the
            // topping label plus the cocoa string in the description.
            coffeeInfo.append("\u30b3\u30b3\u30a2");
            toppingInfo.append(getContext().getString(R.string.cvm_topping)).append(getContext().getString(R.string.cvm_topping_cocoa_soldout));
            deviceName = product.getProductName() + temperature + getContext().getString(R.string.descriptionCupSize) + capacity + topping + toppingInfo;
        } else if(TextUtils.equals(recipe.getCocoa(), "0") && TextUtils.equals(recipe.getCaramel(), "1")){
            coffeeInfo.append("\u30ad\u30e3\u30e9\u30e1\u30eb");
            toppingInfo.append(getContext().getString(R.string.cvm_topping)).append(getContext().getString(R.string.cvm_topping_caramel_soldout));
            deviceName = product.getProductName() + temperature + getContext().getString(R.string.descriptionCupSize) + capacity + topping + toppingInfo;
        } else {
            // Neither topping selected, so nothing topping-related is appended.
            deviceName = product.getProductName() + temperature + getContext().getString(R.string.descriptionCupSize) + capacity + topping;
        }

        // The tab mode decides the wrapper: PAY appends the formatted price, while PASS and TICKET
        // embed the description in their own format strings. Any other mode leaves the previous
        // content description unchanged.
        if(ConnectedTabItemView.TabMode.PAY == tabMode){
            productLayout.setContentDescription(deviceName + getContext().getString(R.string.payHistoryPriceFormat, price));
        } else if(ConnectedTabItemView.TabMode.PASS == tabMode){
            productLayout.setContentDescription(getContext().getString(R.string.descriptionProductCheckPass, deviceName));
        } else if(ConnectedTabItemView.TabMode.TICKET == tabMode){
            productLayout.setContentDescription(getContext().getString(R.string.descriptionProductCheckTicket, deviceName));
        }
        // Set last, after every branch above has filled coffeeInfo.
        toppingText.setText(coffeeInfo);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly, so every lookup
     * below searches that inflated tree.
     */
    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_cvm_product_on_check_view, this);

        productLayout = view.findViewById(R.id.product_layout);
        iconImage = view.findViewById(R.id.image_icon);
        productImage = view.findViewById(R.id.image_product);
        payGroup = view.findViewById(R.id.btn_use_pay_group);
        payPrice = view.findViewById(R.id.btn_use_pay_price);
        payImage = view.findViewById(R.id.btn_use_pay_image);
        payErrorText = view.findViewById(R.id.btn_pay_error_text);
        multiGroup = view.findViewById(R.id.btn_use_multi_group);
        textPrice = view.findViewById(R.id.btn_use_text_price);
        multiWalletImage = view.findViewById(R.id.btn_use_multi_wallet_image);
        multiPayImage = view.findViewById(R.id.btn_use_multi_pay_image);
        multiWalletErrorText = view.findViewById(R.id.btn_multi_wallet_error_text);
        multiPayErrorText = view.findViewById(R.id.btn_multi_pay_error_text);
        multiWalletPrice = view.findViewById(R.id.btn_use_multi_wallet_price);
        multiPayPrice = view.findViewById(R.id.btn_use_multi_pay_price);
        multiWalletLayout = view.findViewById(R.id.layout_multi_wallet);
        multiPayLayout = view.findViewById(R.id.layout_multi_pay);
        useText = view.findViewById(R.id.btn_use_text);

        // The second block holds the product detail views that bindProduct fills.
        brandText = view.findViewById(R.id.text_brand);
        nameText = view.findViewById(R.id.text_name);
        volumeText = view.findViewById(R.id.text_volume);
        coffeeIcon = view.findViewById(R.id.icon_coffee);
        sugarIcon = view.findViewById(R.id.icon_sugar);
        creamIcon = view.findViewById(R.id.icon_cream);
        toppingText = view.findViewById(R.id.text_topping);
    }

}
