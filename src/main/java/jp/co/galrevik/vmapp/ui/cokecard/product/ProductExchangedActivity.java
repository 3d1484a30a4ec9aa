/*
 * Shows the screen that follows a vended product: it plays a celebration that depends on the
 * payment type, then leaves for the next screen once the machine's results are in. onCreate reads
 * the payment type, product and ticket from the intent and registers purchase and delay listeners
 * on the shared VendingMachineController. For PAY it also requests a receipt, which showPayDetail
 * renders. Three static flags record that purchase info arrived, that the delay result arrived and
 * that the exchange is on screen, and whichever event completes the set calls closeAfterDelay,
 * which posts onBackPressed. onBackPressed acts only once canClose is true; it resets the flags
 * and then routes by payment type to the stamp, delay or card screen, or just finishes.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.zaltador.cokeon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.vmapp.api.model.general.PurchaseInfoVO;
import jp.co.galrevik.vmapp.api.model.pay.PurchaseReceiptVO;
import jp.co.galrevik.vmapp.common.RoundFooterButton60dpLayout;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.CokeCardActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.ThankYouHeaderView;
import jp.co.galrevik.vmapp.ui.cokecard.stamp.GetStampActivity;
import jp.co.galrevik.vmapp.ui.vending.PurchaseDelayActivity;

import unnamed.VendingMachineController;
import unnamed.StatusBarHelper;
import unnamed.CollectionUtils;
import unnamed.ExchangeConfig;
import unnamed.Logger2;
import unnamed.AnalyticsLogger;
import com.google.gson.Gson;
import unnamed.VibrateUtil;
import unnamed.PaymentReporter;
import unnamed.HapticViewKt;
import unnamed.ConfettiBuilder;
import unnamed.DpUtil;
import unnamed.PayAuthorizeManager;
import unnamed.ImageLoader;
import unnamed.ProductInfo;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class ProductExchangedActivity extends BaseActivity {
    /**
     * These flags are static, so every instance shares them and they outlive this screen. Only
     * onBackPressed sets them back to false, and only after passing its canClose check, so a
     * screen left any other way hands its values on to the next instance.
     */
    public static boolean isPurchaseInfoReceived;
    public static boolean isExchangeShown;
    public static boolean isDelayResultReceived;
    public TextView multiErrorText;
    public TextView multiPaymentErrorText;
    public LinearLayout multiLayout;
    public ProductInfo selectedProduct;
    public ImageView multiImage;
    public CCDTicket selectedTicket;
    public ImageView paymentImage;
    public TextView multiPriceText;
    public TextView paymentPriceText;
    public LinearLayout multiWalletLayout;
    public LinearLayout multiPaymentLayout;
    public ImageView effectsImage;
    public RoundFooterButton60dpLayout closeButton;
    public RelativeLayout connectingLayout;
    public VendingMachineController.PaymentType paymentType;
    public ImageView payImage;
    public TextView payErrorText;
    public TextView multiTotalText;
    /**
     * Stays null until the PAY receipt request answers, and showPayDetail treats null the same as
     * a failed result.
     */
    public PurchaseReceiptVO purchaseReceipt = null;
    /**
     * Starts from the intent and can be replaced by the delay callback. When true it counts as
     * ready in isReadyToClose, and onBackPressed sends PAY, SUBSCRIPTION and PACK_TICKET users to
     * PurchaseDelayActivity.
     */
    public boolean isStampDelay = false;
    /**
     * Read from the intent. It counts as ready for closing, and for PAY, SUBSCRIPTION and
     * PACK_TICKET it makes onBackPressed finish without opening the stamp screen.
     */
    public boolean isSkipGetStamp = false;
    /**
     * Gate for onBackPressed: the back button, the close button and the header arrow do nothing
     * until showDetailAfterDelay, onAutoCloseTimeout or closeAfterDelay sets it.
     */
    public boolean canClose = false;
    /**
     * Created during field initialisation, which for an activity runs on the main thread. It
     * carries only autoCloseRunnable, so finish can cancel exactly that.
     */
    public final Handler autoCloseHandler = new Handler();
    /**
     * Both listeners are kept as fields so onDestroy can check by identity whether the controller
     * still holds this screen's instances.
     */
    public final VendingMachineController.PurchaseCallback purchaseCallback = (purchaseInfo, i) -> onPurchaseInfoReceived(purchaseInfo, i);
    public final VendingMachineController.BooleanCallback purchaseDelayCallback = delayed -> onPurchaseDelayResult(delayed);
    /**
     * The 33 frame images handed to the frame animation in startTicketEffect.
     */
    public final int[] ticketEffectFrames = new int[]{R.mipmap.useticket_001, R.mipmap.useticket_002, R.mipmap.useticket_003, R.mipmap.useticket_004, R.mipmap.useticket_005, R.mipmap.useticket_006, R.mipmap.useticket_007, R.mipmap.useticket_008, R.mipmap.useticket_009, R.mipmap.useticket_010, R.mipmap.useticket_011, R.mipmap.useticket_012, R.mipmap.useticket_013, R.mipmap.useticket_014, R.mipmap.useticket_015, R.mipmap.useticket_016, R.mipmap.useticket_017, R.mipmap.useticket_018, R.mipmap.useticket_019, R.mipmap.useticket_020, R.mipmap.useticket_021, R.mipmap.useticket_022, R.mipmap.useticket_023, R.mipmap.useticket_024, R.mipmap.useticket_025, R.mipmap.useticket_026, R.mipmap.useticket_027, R.mipmap.useticket_028, R.mipmap.useticket_029, R.mipmap.useticket_030, R.mipmap.useticket_031, R.mipmap.useticket_032, R.mipmap.useticket_033};
    /**
     * Cleared by the close button. It only stops onAutoCloseTimeout from calling closeAfterDelay;
     * delayed onBackPressed calls that are already posted are not affected.
     */
    public volatile boolean autoCloseEnabled = true;
    public final Runnable autoCloseRunnable = () -> onAutoCloseTimeout();

    /**
     * Runs once, 1500 ms after showPayDetail. If nothing is ready yet it does nothing and is not
     * reposted. Closing then waits for onPurchaseInfoReceived or onPurchaseDelayResult, which find
     * isExchangeShown already true.
     */
    public final void onAutoCloseTimeout() {
        if (isReadyToClose()) {
            this.connectingLayout.setVisibility(View.GONE);
            this.closeButton.setVisibility(View.VISIBLE);
            Logger2.debug("Auto close");
            this.canClose = true;
            if (autoCloseEnabled) {
                closeAfterDelay();
            }
        }
    }

    /**
     * Auto close is turned off first so a later timeout won't schedule another close. The back
     * press itself still needs canClose to be true.
     */
    public final void onCloseClick(View view) {
        Logger2.info("onClick : close");
        this.autoCloseEnabled = false;
        onBackPressed();
    }

    // True once the purchase info or the delay result has arrived, or the stamp step is delayed or skipped.
    public final boolean isReadyToClose() {
        return isPurchaseInfoReceived || isDelayResultReceived || isStampDelay || isSkipGetStamp;
    }

    /**
     * This override and the five after it only log. The base screen's button-availability
     * handling, must-buy dialog, news dialog, dormant-user dialog, ticket-expiry dialog and
     * connected-screen launch are therefore all skipped here.
     */
    @Override
    public void didChangeButtonAvailable(boolean available) {
        Logger2.debug("製品交換完了画面では処理をスキップする。");
    }

    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        Logger2.debug("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger2.debug("チケット獲得案内ではMustBuyダイアログを表示しない");
    }

    @Override
    public void showVmNewsDialogFragment(String newsId) {
        Logger2.info("新着ニュースを知らせるダイアログは表示させない");
    }

    @Override
    public void showVmDormantUserDialogFragment(String message) {
        Logger2.info("休眠ユーザー向けの案内ダイアログは表示させない");
    }

    @Override
    public void showVmTicketExpirationReminderDialogFragment(String message) {
        Logger2.info("チケット有効期限の案内ダイアログは表示させない");
    }

    @Override
    public void showVendingConnectedActivity() {
        Logger2.debug("showVendingConnectedActivity.");
        Logger2.debug(getClass().getSimpleName() + "では呼ばない。");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VmApp.getInstance().setAuthorizedFlag(true);
        StatusBarHelper.setStatusBarColor(this, "#32c462");
        setContentView(R.layout.activity_product_exchanged);
        ImageLoader.loadResource((ImageView) findViewById(R.id.loading_image), R.drawable.purchase_loading);
        this.connectingLayout = (RelativeLayout) findViewById(R.id.connecting_layout);
        this.closeButton = (RoundFooterButton60dpLayout) findViewById(R.id.btn_close);
        setupCloseButton();
        // Set only after connectingLayout and closeButton have been found, since those are the
        // views its callback changes.
        VendingMachineController.getInstance().setPurchaseListener(this.purchaseCallback);
        this.payImage = (ImageView) findViewById(R.id.pay_image);
        this.payErrorText = (TextView) findViewById(R.id.pay_error_text);
        this.multiTotalText = (TextView) findViewById(R.id.multi_text_total);
        this.multiLayout = (LinearLayout) findViewById(R.id.multi_layout);
        this.multiImage = (ImageView) findViewById(R.id.multi_image);
        this.multiErrorText = (TextView) findViewById(R.id.multi_error_text);
        this.paymentImage = (ImageView) findViewById(R.id.payment_image);
        this.multiPaymentErrorText = (TextView) findViewById(R.id.multi_payment_error_text);
        this.multiPriceText = (TextView) findViewById(R.id.multi_price);
        this.paymentPriceText = (TextView) findViewById(R.id.payment_price);
        this.multiWalletLayout = (LinearLayout) findViewById(R.id.multi_wallet_layout);
        this.multiPaymentLayout = (LinearLayout) findViewById(R.id.multi_payment_layout);
        ((ThankYouHeaderView) findViewById(R.id.product_header)).setProductHeaderListener(() -> onArrowClick());
        Intent intent = getIntent();
        if (intent != null) {
            // Enum.valueOf throws when the extra is missing or names no constant, so the intent
            // must carry a valid paymentType.
            this.paymentType = VendingMachineController.PaymentType.valueOf(intent.getStringExtra("paymentType"));
            this.isStampDelay = intent.getBooleanExtra("isStampDelay", false);
            this.isSkipGetStamp = intent.getBooleanExtra("isSkipGetStamp", false);
            // Both extras are JSON strings. Gson gives null for a missing string, which leaves the
            // product or ticket null when sendExchangeLog passes them on.
            this.selectedProduct = new Gson().fromJson(intent.getStringExtra("selectedProduct"), ProductInfo.class);
            this.selectedTicket = new Gson().fromJson(intent.getStringExtra("selectedTicket"), CCDTicket.class);
        }
        if (this.paymentType == VendingMachineController.PaymentType.PAY) {
            // When the answer comes, onReceiptReceived stores it and calls showPayDetail, which
            // for PAY is what sets isExchangeShown.
            PayAuthorizeManager.INSTANCE.requestPurchaseReceipt(this, purchaseReceiptVO -> onReceiptReceived(purchaseReceiptVO));
        }
        // With the stamp step already delayed no delay result is awaited, because isStampDelay
        // alone already makes isReadyToClose true.
        if (!this.isStampDelay) {
            VendingMachineController.getInstance().setConnectionListener(this.purchaseDelayCallback);
        }
        if (this.paymentType == VendingMachineController.PaymentType.PAY) {
            ((TextView) findViewById(R.id.pay_exchanged_title_text)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.image_exchanged)).setVisibility(View.GONE);
            LottieAnimationView lottieAnimationView = (LottieAnimationView) findViewById(R.id.pay_animation);
            // The layout is adjusted before the animation view becomes visible and starts playing.
            adjustAnimationLayout();
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.playAnimation();
        } else {
            // Every non-PAY type gets the frame effect. Its end leads to showExchangedTitle and
            // from there to isExchangeShown.
            startTicketEffect();
        }
        new AnalyticsLogger().sendEvent("app_action-show-productExchangedView", "4", VendingMachineController.getInstance().transactionId, null);
        ExchangeConfig.Companion companion = ExchangeConfig.Companion;
        // A configured delay acts as a fallback that shows the close button even if no result ever
        // arrives. For example, a value of 5 posts showDetailAfterDelay after 5 × 1000 = 5000 ms;
        // a null value means no fallback is scheduled.
        if (companion.getInstance().getCloseButtonDelaySeconds() != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showDetailAfterDelay(), companion.getInstance().getCloseButtonDelaySeconds().intValue() * 1000L);
        }
    }

    /**
     * Unlike closeAfterDelay, this only reveals the close button and allows closing; nothing is
     * posted, so the user still has to press the button.
     */
    public final void showDetailAfterDelay() {
        this.canClose = true;
        this.connectingLayout.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Names the screen for the data store according to payment type. CASH and any other type
        // attach nothing.
        switch (this.paymentType) {
            case PAY:
                VmApp.getInstance().attachDataStore(this, "DrinkApp PAY - 交換完了");
                break;
            case SUBSCRIPTION:
                VmApp.getInstance().attachDataStore(this, "DrinkApp PASS - 交換完了");
                break;
            case TICKET:
                VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 交換完了");
                break;
            case PACK_TICKET:
                VmApp.getInstance().attachDataStore(this, "DrinkApp 回数券 - 交換完了");
                break;
            default:
                break;
        }
        // Runs on every resume, not only the first, so returning to this screen reports the
        // exchange again.
        sendExchangeLog(this.selectedProduct, this.selectedTicket);
        // The confirm haptic feedback is available from API 30, and older versions fall back to a
        // plain vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            HapticViewKt.performHapticWhenAttached(getWindow().getDecorView().getRootView(), HapticFeedbackConstants.CONFIRM);
        } else {
            VibrateUtil.vibrate(this, 1, 0L, 0);
        }
    }

    /**
     * Called from onCreate and again from closeAfterDelay. It resets the description, icon, title,
     * enabled state and click handler but does not touch visibility.
     */
    public final void setupCloseButton() {
        this.closeButton.setContentDescription(getString(R.string.strVendingGuideCloseBtn) + getString(R.string.descriptionButton));
        this.closeButton.setLeftIcon(R.mipmap.btn_close);
        this.closeButton.setTitle(getString(R.string.strVendingGuideCloseBtn));
        this.closeButton.setEnabled(true);
        this.closeButton.setOnclick(view -> onCloseClick(view));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics are flushed on pause only for TICKET.
        if (this.paymentType == VendingMachineController.PaymentType.TICKET) {
            new AnalyticsLogger().flush();
        }
    }

    @Override
    public void onDestroy() {
        // The controller outlives this screen, so its listeners are dropped here unless a newer
        // screen has already set its own.
        VendingMachineController controller = VendingMachineController.getInstance();
        if (VendingMachineController.getPurchaseCallback(controller) == this.purchaseCallback) {
            controller.setPurchaseListener(null);
        }
        if (VendingMachineController.getBoolCallback(controller) == this.purchaseDelayCallback) {
            controller.setConnectionListener(null);
        }
        super.onDestroy();
    }

    /**
     * Copies the purchase result into this screen's own intent. onBackPressed reads obtainNumber
     * and specialStamps from it, and openGetStampScreen forwards all of its extras to
     * GetStampActivity. The int argument is stored under wallet_point_key.
     */
    public final void onPurchaseInfoReceived(PurchaseInfoVO.PurchaseInfo purchaseInfo, int i) {
        this.connectingLayout.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
        isPurchaseInfoReceived = true;
        Intent intent = getIntent();
        intent.putExtra("isGettingTicket", purchaseInfo.isGetGrantReward());
        intent.putExtra("obtainNumber", purchaseInfo.getStampGrantCount());
        intent.putExtra("brandStampId", purchaseInfo.getBrandStampId());
        intent.putExtra("brandName", purchaseInfo.getBrandName());
        intent.putExtra("reason", purchaseInfo.getReason());
        intent.putExtra("acquisitionDate", purchaseInfo.getPurchaseDatetime());
        intent.putExtra("isGrantCampaignPoints", purchaseInfo.isGetGrantOlympicPoints());
        intent.putExtra("wallet_point_key", i);
        ArrayList<PurchaseInfoVO.SpecialStamp> specialStamps = purchaseInfo.getSpecialStamps();
        // A null list is stored as an empty one so the extra is always a list. For example,
        // obtainNumber 0 with an empty list makes onBackPressed finish instead of opening the
        // stamp screen.
        if (specialStamps == null) {
            specialStamps = new ArrayList<>();
        }
        intent.putExtra("specialStamps", specialStamps);
        setIntent(intent);
        // Closes now only if the exchange is already on screen. Otherwise the end of
        // showExchangedTitle or the auto-close timeout checks readiness later.
        if (isExchangeShown) {
            closeAfterDelay();
        }
    }

    /**
     * stampDelay replaces isStampDelay, which decides in onBackPressed whether PurchaseDelayActivity opens.
     */
    public final void onPurchaseDelayResult(boolean stampDelay) {
        isDelayResultReceived = true;
        this.connectingLayout.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.isStampDelay = stampDelay;
        if (isExchangeShown) {
            closeAfterDelay();
        }
    }

    /**
     * Several triggers can each post one delayed onBackPressed. Once the first one has started
     * finishing the screen, later ones return early on isFinishing.
     */
    public final void closeAfterDelay() {
        this.canClose = true;
        setupCloseButton();
        new Handler(getMainLooper()).postDelayed(this::onBackPressed, 1500L);
    }

    /**
     * The header arrow goes through the same canClose gate as the back button.
     */
    public final void onArrowClick() {
        Logger2.info("onArrowClick");
        onBackPressed();
    }

    public final void onReceiptReceived(PurchaseReceiptVO purchaseReceiptVO) {
        this.purchaseReceipt = purchaseReceiptVO;
        showPayDetail();
    }

    /**
     * The detail block is made visible whatever the receipt says. A null or unsuccessful receipt
     * only changes the headline to the default text and hides the price area.
     */
    public final void showPayDetail() {
        View payDetail = findViewById(R.id.pay_detail);
        TextView headlineText = (TextView) findViewById(R.id.pay_detail_headline);
        View priceArea = findViewById(R.id.pay_price_area);
        TextView priceText = (TextView) findViewById(R.id.pay_price_text);
        payDetail.setVisibility(View.VISIBLE);
        String headline;
        PurchaseReceiptVO purchaseReceiptVO = this.purchaseReceipt;
        if (purchaseReceiptVO != null && purchaseReceiptVO.result == PurchaseReceiptVO.ResultAPICode.API_CODE_SUCCESS) {
            // Both prices are shown only when multi payment is on, multiPaymentPrice is not 0 and
            // the multi card brand URL is not empty. For example, a receipt with multiPaymentPrice
            // 0 takes the single-card branch even with multi payment on.
            boolean showMultiPayment = VmApp.getInstance().isMultiPayment() && this.purchaseReceipt.multiPaymentPrice != 0 && !TextUtils.isEmpty(this.purchaseReceipt.multiPaymentCardBrandImageUrl);
            if (showMultiPayment) {
                this.payImage.setVisibility(View.GONE);
                this.multiTotalText.setVisibility(View.VISIBLE);
                this.multiLayout.setVisibility(View.VISIBLE);
                loadMultiPaymentImage(this.purchaseReceipt.multiPaymentCardBrandImageUrl);
                loadPaymentImage(this.purchaseReceipt.cardBrandImageUrl);
                this.multiPriceText.setText(String.valueOf(this.purchaseReceipt.multiPaymentPrice));
                this.paymentPriceText.setText(String.valueOf(this.purchaseReceipt.paymentPrice));
                this.multiWalletLayout.setContentDescription(getString(R.string.productMultiWalletDescription) + getString(R.string.payHistoryPriceFormat, Integer.valueOf(this.purchaseReceipt.multiPaymentPrice)));
                this.multiPaymentLayout.setContentDescription(VmApp.getInstance().getCardTypeNameById(this.purchaseReceipt.cardType) + getString(R.string.payHistoryPriceFormat, Integer.valueOf(this.purchaseReceipt.paymentPrice)));
            } else {
                this.payImage.setVisibility(View.VISIBLE);
                this.payImage.setContentDescription(VmApp.getInstance().getCardTypeNameById(this.purchaseReceipt.cardType));
                loadPayImage(this.purchaseReceipt.cardBrandImageUrl);
                this.multiTotalText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the multi block's space in the layout.
                this.multiLayout.setVisibility(View.INVISIBLE);
            }
            headline = formatPurchaseDate(this.purchaseReceipt);
            // Replaces the description set on payImage in the single-card branch, and is also
            // applied in the multi branch, where payImage is hidden.
            this.payImage.setContentDescription(getString(R.string.descriptionCardType, VmApp.getInstance().getCardTypeNameById(this.purchaseReceipt.cardType)));
            priceText.setText(getString(R.string.pay_price_format, Integer.valueOf(this.purchaseReceipt.purchasePrice)));
            priceText.setContentDescription(getString(R.string.pay_price_format_read_aloud, Integer.valueOf(this.purchaseReceipt.purchasePrice)));
            priceArea.setVisibility(View.VISIBLE);
        } else {
            headline = getString(R.string.pay_detail_default_text);
            priceArea.setVisibility(View.INVISIBLE);
        }
        headlineText.setText(headline);
        // Marks the exchange as shown for PAY and schedules the one auto-close check 1500 ms
        // later, whether or not the receipt succeeded.
        isExchangeShown = true;
        this.autoCloseHandler.postDelayed(this.autoCloseRunnable, 1500L);
    }

    /**
     * The pattern gives a zero-padded year, month and day with 24-hour hours and minutes. No time
     * zone is set on the formatter, so the default one applies.
     */
    public final String formatPurchaseDate(PurchaseReceiptVO purchaseReceiptVO) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(purchaseReceiptVO.purchaseDatetime);
    }

    /**
     * An empty or null URL skips loading and shows the card type text instead of the image, and a
     * failed load does the same later. Only the error text is reset to hidden at the start.
     */
    public final void loadPayImage(String imageUrl) {
        this.payErrorText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(imageUrl)) {
            this.payImage.setVisibility(View.GONE);
            this.payErrorText.setVisibility(View.VISIBLE);
            this.payErrorText.setText(VmApp.getInstance().getCardTypeText());
            return;
        }
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                ProductExchangedActivity.this.payImage.setVisibility(View.GONE);
                ProductExchangedActivity.this.payErrorText.setVisibility(View.VISIBLE);
                ProductExchangedActivity.this.payErrorText.setText(VmApp.getInstance().getCardTypeText());
            }

            // Nothing is cleared here, so the last drawable set stays on the view.
            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                ProductExchangedActivity.this.payImage.setImageDrawable(drawable);
            }
        }, new RequestOptions(), imageUrl, this, VmApp.getAppContext());
    }

    /**
     * Same fallback as loadPayImage, except the error text is only made visible and never given
     * text, so it keeps whatever the layout set.
     */
    public final void loadMultiPaymentImage(String imageUrl) {
        this.multiErrorText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(imageUrl)) {
            this.multiImage.setVisibility(View.GONE);
            this.multiErrorText.setVisibility(View.VISIBLE);
            return;
        }
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                ProductExchangedActivity.this.multiImage.setVisibility(View.GONE);
                ProductExchangedActivity.this.multiErrorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                ProductExchangedActivity.this.multiImage.setImageDrawable(drawable);
            }
        }, new RequestOptions(), imageUrl, this, VmApp.getAppContext());
    }

    /**
     * Same fallback as loadPayImage, applied to the card part of a multi payment.
     */
    public final void loadPaymentImage(String imageUrl) {
        this.multiPaymentErrorText.setVisibility(View.GONE);
        if (TextUtils.isEmpty(imageUrl)) {
            this.paymentImage.setVisibility(View.GONE);
            this.multiPaymentErrorText.setVisibility(View.VISIBLE);
            this.multiPaymentErrorText.setText(VmApp.getInstance().getCardTypeText());
            return;
        }
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                ProductExchangedActivity.this.paymentImage.setVisibility(View.GONE);
                ProductExchangedActivity.this.multiPaymentErrorText.setVisibility(View.VISIBLE);
                ProductExchangedActivity.this.multiPaymentErrorText.setText(VmApp.getInstance().getCardTypeText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                ProductExchangedActivity.this.paymentImage.setImageDrawable(drawable);
            }
        }, new RequestOptions(), imageUrl, this, VmApp.getAppContext());
    }

    /**
     * The effect view is looked up here rather than in onCreate, and onEffectFinished relies on
     * this call having set effectsImage.
     */
    public final void startTicketEffect() {
        this.effectsImage = (ImageView) findViewById(R.id.image_effects);
        ConfettiBuilder.FrameAnimation animation = ConfettiBuilder.getInstance().create(this.effectsImage, this.ticketEffectFrames);
        // The value 10 is handed to the frame animation as the rate for the 33 frames.
        animation.setFps(10);
        animation.setOnFinishListener(() -> onEffectFinished());
        animation.start();
    }

    public final void onEffectFinished() {
        this.effectsImage.setVisibility(View.GONE);
        showExchangedTitle();
    }

    /**
     * SUBSCRIPTION shows the pass title and every other type the generic title. In both cases the
     * title and the exchanged image fade in together while the title slides up.
     */
    public final void showExchangedTitle() {
        View titleView;
        switch (this.paymentType) {
            case SUBSCRIPTION:
                titleView = findViewById(R.id.pass_exchanged_title_text);
                break;
            default:
                titleView = findViewById(R.id.image_text);
                break;
        }
        final TextView textView = (TextView) titleView;
        // Appends the headline description to the title's own text for accessibility readers.
        textView.setContentDescription(textView.getText() + getString(R.string.descriptionHeadline));
        textView.setVisibility(View.VISIBLE);
        final ImageView imageView = (ImageView) findViewById(R.id.image_exchanged);
        imageView.setVisibility(View.VISIBLE);
        // Alpha runs from 0 to 1 over 1000 ms and is applied to both the title and the image.
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(1000L);
        fadeAnimator.addUpdateListener(valueAnimator -> applyFadeAlpha(textView, imageView, valueAnimator));
        fadeAnimator.start();
        // translationY runs from 50 to 0 px over 1000 ms, so the title ends at its layout
        // position.
        ValueAnimator slideAnimator = ValueAnimator.ofFloat(50.0f, 0.0f);
        slideAnimator.setDuration(1000L);
        slideAnimator.addUpdateListener(valueAnimator -> applySlideTranslation(textView, valueAnimator));
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                ProductExchangedActivity.isExchangeShown = true;
                if (isReadyToClose()) {
                    closeAfterDelay();
                }
            }
        });
        slideAnimator.start();
    }

    public static void applyFadeAlpha(TextView textView, ImageView imageView, ValueAnimator valueAnimator) {
        float alpha = (Float) valueAnimator.getAnimatedValue();
        textView.setAlpha(alpha);
        imageView.setAlpha(alpha);
    }

    public static void applySlideTranslation(TextView textView, ValueAnimator valueAnimator) {
        textView.setTranslationY((Float) valueAnimator.getAnimatedValue());
    }

    @Override
    public void onBackPressed() {
        // Stops delayed onBackPressed calls that are still posted after the screen has started
        // finishing.
        if (isFinishing()) {
            return;
        }
        if (!this.canClose) {
            return;
        }
        // The flags are reset before routing, including in the CASH case, which leaves the screen
        // open.
        isDelayResultReceived = false;
        isPurchaseInfoReceived = false;
        isExchangeShown = false;
        switch (this.paymentType) {
            case PAY:
            case SUBSCRIPTION:
            case PACK_TICKET:
                // isStampDelay is checked before isSkipGetStamp, so when both are true the delay
                // screen wins.
                if (this.isStampDelay) {
                    startActivity(new Intent(this, PurchaseDelayActivity.class));
                    finish();
                    return;
                } else if (this.isSkipGetStamp) {
                    finish();
                    return;
                } else {
                    // Missing extras read as 0 and null. For example, obtainNumber 2 opens the
                    // stamp screen, while 0 with an empty specialStamps list just finishes.
                    int obtainNumber = getIntent().getIntExtra("obtainNumber", 0);
                    List specialStamps = (List) getIntent().getSerializableExtra("specialStamps");
                    if (obtainNumber != 0 || !CollectionUtils.isEmpty(specialStamps)) {
                        openGetStampScreen();
                        return;
                    } else {
                        finish();
                        return;
                    }
                }
            case TICKET:
                // TICKET always goes to the card screen and ignores both stamp flags.
                openCokeCardScreen();
                return;
            case CASH:
                // CASH neither finishes nor navigates, so the screen stays open with canClose
                // still true.
                return;
            default:
                finish();
                return;
        }
    }

    /**
     * Reports PAY, SUBSCRIPTION, TICKET and PACK_TICKET exchanges, passing null as the second
     * argument. CASH and any other type report nothing.
     */
    public final void sendExchangeLog(ProductInfo product, CCDTicket cCDTicket) {
        switch (this.paymentType) {
            case PAY:
            case SUBSCRIPTION:
            case TICKET:
            case PACK_TICKET:
                PaymentReporter.report(product, null, this.paymentType, cCDTicket);
                return;
            default:
                return;
        }
    }

    public final void openGetStampScreen() {
        Intent intent = new Intent(VmApp.getAppContext(), GetStampActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Forwards every extra, both the original launch extras and the purchase results that
        // onPurchaseInfoReceived copied in.
        intent.putExtras(getIntent());
        VmApp.getAppContext().startActivity(intent);
        finish();
    }

    public final void openCokeCardScreen() {
        // Started through the application context like the stamp screen, hence NEW_TASK, and no
        // extras are passed along.
        Intent intent = new Intent(VmApp.getAppContext(), CokeCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // Removes a pending auto-close check so onAutoCloseTimeout can't run after leaving.
        // Delayed onBackPressed posts are not removed; the isFinishing check stops those instead.
        this.autoCloseHandler.removeCallbacks(this.autoCloseRunnable);
        super.finish();
    }

    /**
     * When DpUtil's display ratio is above 0.6081, the animation gets a 10 px top margin, and with
     * multi payment also a 300 by 300 px size; at or below that ratio nothing changes. Any
     * exception, such as layout params that are not margin params, is logged and leaves the layout
     * unchanged.
     */
    public final void adjustAnimationLayout() {
        try {
            double displayRatio = DpUtil.getDisplayRatio(this);
            Logger2.debug("displayRatio" + displayRatio);
            View animationView = findViewById(R.id.pay_animation);
            if (displayRatio > 0.6081d) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) animationView.getLayoutParams();
                marginLayoutParams.topMargin = 10;
                animationView.setLayoutParams(marginLayoutParams);
                if (VmApp.getInstance().isMultiPayment()) {
                    ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
                    layoutParams.width = 300;
                    layoutParams.height = 300;
                    animationView.setLayoutParams(layoutParams);
                }
            }
        } catch (Exception e) {
            Logger2.debug("縦幅が短い端末の場合Pay交換完了アニメーションのレイアウト変更中に例外：" + e);
        }
    }
}
