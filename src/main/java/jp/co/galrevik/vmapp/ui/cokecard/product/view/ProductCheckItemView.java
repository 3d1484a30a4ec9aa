/*
 * A product card that shows a product's image, temperature icon and text details, and a payment
 * area with one of three layouts: single card payment, a wallet-plus-card split, or a plain use
 * label. Callers call setPayMode first and then setProduct. setProduct stores the product, redraws
 * the payment area through updatePayLayout, then loads the product image. updatePayLayout both
 * fills the views and writes the chosen payment amounts back to the VmApp singleton, so showing a
 * card also updates that app-wide payment state. The three load*Image methods each fetch a card
 * image from a URL held by VmApp, and show a text fallback when the URL is empty or the load
 * fails.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product.view;

import android.content.Context;
import android.graphics.Typeface;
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

import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.common.GlideImageView;

import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ProductInfo;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ProductCheckItemView extends RelativeLayout {

	public ImageView icon;
	public GlideImageView productImage;
	public TextView sampleText;
	public ProductInfo product;
	public Group payGroup;
	public TextView payPrice;
	public ImageView payImage;
	public TextView payErrorText;
	public Group multiGroup;
	public TextView multiPrice;
	public ImageView multiWalletImage;
	public ImageView multiPayImage;
	public TextView multiWalletErrorText;
	public TextView multiPayErrorText;
	public TextView multiWalletPrice;
	public TextView multiPayPrice;
	public LinearLayout multiWalletLayout;
	public LinearLayout multiPayLayout;
	public TextView useText;
	public Group descriptionGroup;

	public TextView excludeStampLabel;
	public TextView brandText;
	public TextView nameText;
	public TextView volumeText;
	/**
	 * Read only by updatePayLayout: false shows useText alone, and true shows one of the two
	 * payment groups.
	 */
	public boolean payMode;

	/**
	 * This is the only constructor and it needs an AttributeSet, so the view is built from XML.
	 * All child references are filled here, before any setter can run.
	 */
	public ProductCheckItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ProductInfo getProduct() {
		return product;
	}

	/**
	 * Moves the view by translation, which offsets it from its laid-out position without a new
	 * layout pass.
	 */
	public void moveTo(float x, float y) {
		setTranslationX(x);
		setTranslationY(y);
	}

	public void initViews() {
		// Inflating with this as the root attaches the layout's children directly to this
		// RelativeLayout, so every findViewById below searches this view's own tree.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_product_on_check_view, this);
		icon = view.findViewById(R.id.image_icon);
		productImage = view.findViewById(R.id.image_product);
		sampleText = view.findViewById(R.id.image_sample);
		// A new Typeface is created from the asset each time a view is built; only sampleText uses
		// it.
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Oswald-Regular.ttf");
		sampleText.setTypeface(typeface);

		payGroup = view.findViewById(R.id.btn_use_pay_group);
		payPrice = view.findViewById(R.id.btn_use_pay_price);
		payImage = view.findViewById(R.id.btn_use_pay_image);
		payErrorText = view.findViewById(R.id.btn_pay_error_text);

		multiGroup = view.findViewById(R.id.btn_use_multi_group);
		multiPrice = view.findViewById(R.id.btn_use_text_price);
		multiWalletImage = view.findViewById(R.id.btn_use_multi_wallet_image);
		multiPayImage = view.findViewById(R.id.btn_use_multi_pay_image);

		multiWalletErrorText = view.findViewById(R.id.btn_multi_wallet_error_text);
		multiPayErrorText = view.findViewById(R.id.btn_multi_pay_error_text);
		multiWalletPrice = view.findViewById(R.id.btn_use_multi_wallet_price);
		multiPayPrice = view.findViewById(R.id.btn_use_multi_pay_price);

		multiWalletLayout = view.findViewById(R.id.layout_multi_wallet);
		multiPayLayout = view.findViewById(R.id.layout_multi_pay);

		useText = view.findViewById(R.id.btn_use_text);

		descriptionGroup = view.findViewById(R.id.product_description_group);
		excludeStampLabel = view.findViewById(R.id.excludeStampLabel);
		brandText = view.findViewById(R.id.text_brand);
		nameText = view.findViewById(R.id.text_name);
		volumeText = view.findViewById(R.id.text_volume);
	}

	/**
	 * Needs product to be set. Each of brand, name and volume is shown only when non-empty, and
	 * hidden (GONE) when empty or null, so missing text leaves no gap.
	 */
	public final void bindProductInfo() {
		if (!TextUtils.isEmpty(product.brand)) {
			brandText.setVisibility(View.VISIBLE);
			brandText.setText(product.brand);
		} else {
			brandText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(product.name)) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(product.name);
		} else {
			nameText.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(product.volume)) {
			volumeText.setVisibility(View.VISIBLE);
			volumeText.setText(product.volume);
		} else {
			volumeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads product and payMode, so product must already be set. It is called from setProduct,
	 * which means a later setPayMode call has no visible effect until setProduct runs again.
	 */
	public final void updatePayLayout() {
		if (payMode) {
			if (VmApp.getInstance().isMultiPayment()) {
				payGroup.setVisibility(GONE);
				multiGroup.setVisibility(VISIBLE);
				useText.setVisibility(GONE);
				// product.sequence is used as the price in both payment layouts.
				multiPrice.setText(getContext().getString(R.string.pay_price_format, product.sequence));
				int pay = 0;
				loadMultiWalletImage();
				loadMultiPayImage();

				// Split the price between the wallet balance and the payment card
				int value = VmApp.getInstance().getValueTotal();
				// The wallet covers the whole price. The wallet line shows the full price, the
				// card line shows 0, and VmApp gets the full price as payment price and 0 as multi
				// payment price, the same values as single mode.
				if (value >= product.sequence) {
					multiWalletPrice.setText(String.valueOf(product.sequence));
					multiPayPrice.setText(String.valueOf(0));
					// value is reset to the price so that the wallet content description below
					// states the amount actually taken from the wallet, not the whole balance.
					value = product.sequence;
					VmApp.getInstance().setPaymentPrice(product.sequence);
					VmApp.getInstance().setMultiPaymentPrice(0);
				} else {
					// Example: a wallet total of 100 and a price of 150 give a card part of 50.
					// The wallet shows 100 and the card shows 50, and VmApp records payment 50 and
					// multi payment 100.
					pay = product.sequence - value;
					multiWalletPrice.setText(String.valueOf(value));
					multiPayPrice.setText(String.valueOf(pay));

					VmApp.getInstance().setPaymentPrice(pay);
					VmApp.getInstance().setMultiPaymentPrice(value);
				}
				// Screen readers get each side's label plus its amount. pay stays 0 when the
				// wallet covers everything.
				multiWalletLayout
						.setContentDescription(getContext().getString(R.string.productMultiWalletDescription)
						+ getContext().getString(R.string.payHistoryPriceFormat, value));

				multiPayLayout.setContentDescription(VmApp.getInstance().getCardTypeLabel()
						+ getContext().getString(R.string.payHistoryPriceFormat, pay));

			} else {
				payGroup.setVisibility(VISIBLE);
				multiGroup.setVisibility(GONE);
				useText.setVisibility(GONE);
				payPrice.setText(getContext().getString(R.string.pay_price_format, product.sequence));
				payImage.setContentDescription(VmApp.getInstance().getCardTypeLabel());
				loadPayImage();
				VmApp.getInstance().setPaymentPrice(product.sequence);
				VmApp.getInstance().setMultiPaymentPrice(0);
			}
		} else {
			payGroup.setVisibility(GONE);
			multiGroup.setVisibility(GONE);
			useText.setVisibility(VISIBLE);
		}

	}

	/**
	 * Only stores the flag and redraws nothing itself.
	 */
	public void setPayMode(boolean payMode) {
		this.payMode = payMode;
	}

	/**
	 * The error text is hidden before the load starts so that an earlier failure does not stay on
	 * screen. When the URL is empty, or the load fails, the image is hidden and the card type text
	 * is shown in its place.
	 */
	public final void loadMultiPayImage() {

		String url = VmApp.getInstance().getAuthorizeCardTypeImage();
		multiPayErrorText.setVisibility(GONE);
		if (TextUtils.isEmpty(url)) {
			multiPayImage.setVisibility(GONE);
			multiPayErrorText.setVisibility(VISIBLE);
			multiPayErrorText.setText(VmApp.getInstance().getCardTypeText());
		} else {
			ImageLoader.load(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable drawable,
							  @Nullable Transition<? super Drawable> propertyAnimation) {
					multiPayImage.setImageDrawable(drawable);
					multiPayImage.setVisibility(VISIBLE);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable error) {
					multiPayImage.setVisibility(GONE);
					multiPayErrorText.setVisibility(VISIBLE);
					multiPayErrorText.setText(VmApp.getInstance().getCardTypeText());
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			}, new RequestOptions(), url, getContext(), VmApp.getAppContext());
		}
	}

	/**
	 * Same flow as the card image, but uses the wallet brand URL. On failure it sets no text, so
	 * the error view shows whatever text it already holds.
	 */
	public final void loadMultiWalletImage() {

		String url = VmApp.getInstance().getMultiPaymentCardBrandImageUrl();
		multiWalletErrorText.setVisibility(GONE);
		if (TextUtils.isEmpty(url)) {
			multiWalletImage.setVisibility(GONE);
			multiWalletErrorText.setVisibility(VISIBLE);
		} else {
			ImageLoader.load(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable drawable,
							  @Nullable Transition<? super Drawable> propertyAnimation) {
					multiWalletImage.setImageDrawable(drawable);
					multiWalletImage.setVisibility(VISIBLE);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable error) {
					multiWalletImage.setVisibility(GONE);
					multiWalletErrorText.setVisibility(VISIBLE);
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			}, new RequestOptions(), url, getContext(), VmApp.getAppContext());
		}
	}

	/**
	 * Single-payment version of the card image load, with the same URL and fallback text as the
	 * multi-payment card image.
	 */
	public final void loadPayImage() {
		String url = VmApp.getInstance().getAuthorizeCardTypeImage();
		payErrorText.setVisibility(GONE);
		if (TextUtils.isEmpty(url)) {
			payImage.setVisibility(GONE);
			payErrorText.setVisibility(VISIBLE);
			payErrorText.setText(VmApp.getInstance().getCardTypeText());
		} else {
			ImageLoader.load(new CustomTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable drawable,
							  @Nullable Transition<? super Drawable> propertyAnimation) {
					payImage.setImageDrawable(drawable);
					payImage.setVisibility(VISIBLE);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable error) {
					payImage.setVisibility(GONE);
					payErrorText.setVisibility(VISIBLE);
					payErrorText.setText(VmApp.getInstance().getCardTypeText());
				}

				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {

				}
			}, new RequestOptions(), url, getContext(), VmApp.getAppContext());
		}
	}

	/**
	 * Calls updatePayLayout first, so the payment amounts in VmApp are written before any image
	 * work begins.
	 */
	public void setProduct(final ProductInfo productItem) {
		product = productItem;
		updatePayLayout();

		// A temperature of 1 shows the cold icon and 2 shows the hot icon. Any other value hides
		// the icon.
		switch (productItem.temperature) {
			case 1:
				icon.setImageResource(R.mipmap.product_exchange_cold);
				icon.setVisibility(VISIBLE);
				break;
			case 2:
				icon.setImageResource(R.mipmap.product_exchange_hot);
				icon.setVisibility(VISIBLE);
				break;
			default:
				icon.setVisibility(GONE);
				break;
		}

		// The literal "DUMMY_IMAGE" skips loading. It shows a bundled image with the sample label,
		// and leaves the description group and stamp label as they were.
		if ("DUMMY_IMAGE".equals(product.image)) {
			productImage.setImageResource(R.mipmap.cc_img);
			productImage.setVisibility(VISIBLE);
			sampleText.setVisibility(VISIBLE);
		} else {
			// The placeholder resource depends on product.available. If the load fails, the
			// listener shows the text details, even when the file-name check below has just hidden
			// them.
			productImage.loadImageWithListener(productItem.image, product.available ? R.mipmap.third_products_no_image : R.mipmap.products_no_image, new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target,
								 boolean isFirstResource) {
					descriptionGroup.setVisibility(View.VISIBLE);
					bindProductInfo();
					// Returning false leaves Glide's normal failure handling in place, so the
					// placeholder still appears.
					return false;
				}

				@Override
				public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model, Target<Drawable> target,
								 @NonNull DataSource dataSource, boolean isFirstResource) {
					return false;
				}
			});

			// An image whose last path segment is NO_IMAGE.png shows the text details at once
			// instead of waiting for the load to fail.
			if ("NO_IMAGE.png".equals(AppUtils.lastPathSegment(product.image))) {
				descriptionGroup.setVisibility(View.VISIBLE);
				bindProductInfo();
			} else {
				descriptionGroup.setVisibility(View.GONE);
			}

			// INVISIBLE rather than GONE keeps the sample label's space in the layout.
			excludeStampLabel.setVisibility(product.available ? VISIBLE : GONE);
			sampleText.setVisibility(View.INVISIBLE);
		}

	}

}
