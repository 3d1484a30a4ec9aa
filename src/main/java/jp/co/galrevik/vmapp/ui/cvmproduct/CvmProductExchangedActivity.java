/*
 * Shows the completion screen after a vending machine exchange, plays a completion animation and,
 * once the machine reports back, moves the user on to the next screen. onCreate reads the payment
 * type, product and ticket from the launching intent, registers two vending machine controller
 * callbacks and, for PAY, requests a receipt that showPayDetail draws. The first window focus
 * starts either the Lottie pay animation, which hands off to the frame animation after 3 s, or the
 * frame animation directly. Either controller callback shows the close button and posts
 * navigateRunnable 1.5 s later. The isNavigated latch makes navigateAfterExchange run at most
 * once, whether it is reached from a delayed post, the close button or finish().
 */
package jp.co.galrevik.vmapp.ui.cvmproduct;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import unnamed.HapticViewKt;
import unnamed.ConfettiBuilder;
import unnamed.DpUtil;
import unnamed.ImageLoader;
import com.bumptech.glide.request.target.CustomTarget;
import com.google.gson.Gson;
import unnamed.AnalyticsLogger;
import unnamed.Logger2;
import unnamed.PaymentReporter;
import unnamed.PayAuthorizeManager;
import com.bumptech.glide.request.RequestOptions;
import unnamed.StatusBarHelper;
import com.bumptech.glide.request.transition.Transition;
import unnamed.VibrateUtil;
import unnamed.VendingMachineController;
import unnamed.VendingMachineController.PaymentType;
import unnamed.CollectionUtils;
import unnamed.ProductInfo;

/**
 * 商品交換完了画面
 *
 */
public class CvmProductExchangedActivity extends BaseActivity {

    /**
     * Set on the first window focus so the animation starts only once. clearShownFlag, the frame
     * animation's finish listener, clears it again, which lets a later focus gain restart the
     * animation.
     */
    public boolean isAnimationStarted = false;
    public TextView multiPriceText;
    public TextView paymentPriceText;
    public TextView multiErrorText;
    public LinearLayout multiPaymentLayout;
    public LinearLayout multiLayout;
    public LinearLayout multiWalletLayout;
    public TextView multiPaymentErrorText;
    public TextView payErrorText;
    public TextView multiTotalText;
    public ImageView paymentImage;
    public ImageView multiImage;
    public ImageView payImage;
    /**
     * Stays null unless the "paymentType" extra is present. When it is null, onResume skips
     * analytics, reporting, delayed navigation and haptics, and navigateAfterExchange sets the
     * latch but opens no screen.
     */
    public VendingMachineController.PaymentType paymentType = null;
    /**
     * Decoded from the "selectedProduct" JSON extra with Gson, together with ticket below. Both
     * are passed only to reportPayment.
     */
    public ProductInfo selectedProduct;
    public CCDTicket ticket;
    /**
     * Starts from the "isStampDelay" extra and is overwritten by the controller's connection
     * callback. When true, onResume posts navigation, and the PAY, SUBSCRIPTION and PACK_TICKET
     * path goes to PurchaseDelayActivity.
     */
    public boolean isStampDelay = false;
    /**
     * Read once from the intent. It picks the status bar and header colour in onCreate and the
     * analytics screen name in onResume.
     */
    public boolean isPouring;
    public RelativeLayout connectingLayout;
    public RoundFooterButton60dpLayout closeButton;
    /**
     * Created on the main looper in onCreate. Every delayed post goes through this handler, so
     * onDestroy can cancel all of them with one call.
     */
    public Handler handler;
    /**
     * From the "isSkipGetStamp" extra. When true, onResume posts navigation, and the PAY,
     * SUBSCRIPTION and PACK_TICKET path finishes without opening the stamp screen.
     */
    public boolean isSkipGetStamp = false;
    /**
     * Latch set on entry to navigateAfterExchange. It stops a second navigation when a delayed
     * post, the close button and finish() overlap.
     */
    public boolean isNavigated = false;
    /**
     * Makes onResume report the payment only once per instance, even though onResume runs on every
     * return to the screen.
     */
    private boolean isPaymentReported = false;
    /**
     * One final instance, so removeCallbacks can cancel exactly the posts made from onResume and
     * from both controller callbacks.
     */
    public final Runnable navigateRunnable = () -> navigateAfterExchange();
    /**
     * 自販機処理進行状況更新リスナー
     */
    public final VendingMachineController.PurchaseCallback purchaseListener = (purchaseInfo, walletPoint) -> onPurchaseInfoReceived(purchaseInfo, walletPoint);
    /**
     * Connection callback from the controller. Its boolean becomes isStampDelay before navigation
     * is posted. Like purchaseListener, it is a final field so that onDestroy can compare it by
     * identity.
     */
    public final VendingMachineController.BooleanCallback stampDelayListener = isDelay -> onPouringStateChanged(isDelay);
    /**
     * 51 frames played by the frame animation in showExchangedAnimation at 10 fps, so one pass
     * takes about 5.1 s.
     */
    public final int[] ticketAnimationFrames = { R.mipmap.complete_cvmticket_01, R.mipmap.complete_cvmticket_02,
            R.mipmap.complete_cvmticket_03, R.mipmap.complete_cvmticket_04, R.mipmap.complete_cvmticket_05,
            R.mipmap.complete_cvmticket_06, R.mipmap.complete_cvmticket_07, R.mipmap.complete_cvmticket_08,
            R.mipmap.complete_cvmticket_09, R.mipmap.complete_cvmticket_10, R.mipmap.complete_cvmticket_11,
            R.mipmap.complete_cvmticket_12, R.mipmap.complete_cvmticket_13, R.mipmap.complete_cvmticket_14,
            R.mipmap.complete_cvmticket_15, R.mipmap.complete_cvmticket_16, R.mipmap.complete_cvmticket_17,
            R.mipmap.complete_cvmticket_18, R.mipmap.complete_cvmticket_19, R.mipmap.complete_cvmticket_20,
            R.mipmap.complete_cvmticket_21, R.mipmap.complete_cvmticket_22, R.mipmap.complete_cvmticket_23,
            R.mipmap.complete_cvmticket_24, R.mipmap.complete_cvmticket_25, R.mipmap.complete_cvmticket_26,
            R.mipmap.complete_cvmticket_27, R.mipmap.complete_cvmticket_28, R.mipmap.complete_cvmticket_29,
            R.mipmap.complete_cvmticket_30, R.mipmap.complete_cvmticket_31, R.mipmap.complete_cvmticket_32,
            R.mipmap.complete_cvmticket_33, R.mipmap.complete_cvmticket_34, R.mipmap.complete_cvmticket_35,
            R.mipmap.complete_cvmticket_36, R.mipmap.complete_cvmticket_37, R.mipmap.complete_cvmticket_38,
            R.mipmap.complete_cvmticket_39, R.mipmap.complete_cvmticket_40, R.mipmap.complete_cvmticket_41,
            R.mipmap.complete_cvmticket_42, R.mipmap.complete_cvmticket_43, R.mipmap.complete_cvmticket_44,
            R.mipmap.complete_cvmticket_45, R.mipmap.complete_cvmticket_46, R.mipmap.complete_cvmticket_47,
            R.mipmap.complete_cvmticket_48, R.mipmap.complete_cvmticket_49, R.mipmap.complete_cvmticket_50,
            R.mipmap.complete_cvmticket_51 };

    /**
     * Runs from both controller callbacks; the button stays GONE from onCreate until then. The
     * content description joins the close label with the button suffix so screen readers announce
     * it as a button. A click goes to onCloseClicked.
     */
    private void showCloseButton() {
        connectingLayout.setVisibility(View.GONE);
        closeButton.setContentDescription(getString(R.string.strVendingGuideCloseBtn)
                + getString(R.string.descriptionButton));
        closeButton.setLeftIcon(R.mipmap.btn_close);
        closeButton.setTitle(getString(R.string.strVendingGuideCloseBtn));
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setEnabled(true);
        closeButton.setOnclick(CvmProductExchangedActivity.this::onCloseClicked);
    }

    /**
     * Acts only when the extra exists, then removes it from the held intent. Later reads of
     * getIntent, including the extras that openGetStampScreen copies, no longer carry it.
     */
    private void readPouringExtra() {
        Intent intent = getIntent();
        if (intent.hasExtra("isPouring")) {
            isPouring = intent.getBooleanExtra("isPouring", false);
            Logger2.info("intent has INTENT_KEY_IS_IN_PROCESS_OF_POUR. isPurchased=" + isPouring);
            intent.removeExtra("isPouring");
        }
    }

    /**
     * Formats the receipt time as year/month/day hour:minute, zero-padded on a 24-hour clock. A
     * new formatter is built for each call.
     */
    private String formatPurchaseDate(PurchaseReceiptVO purchaseReceiptVO) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN);
        return f.format(purchaseReceiptVO.purchaseDatetime);
    }

    /**
     * Connection callback. It records whether the delay applies before the navigation it posts
     * reads isStampDelay.
     */
    private void onPouringStateChanged(boolean isPourInProcess) {
        showCloseButton();
        closeButton.setVisibility(View.VISIBLE);
        isStampDelay = isPourInProcess;

        // 取出完了
        long THANK_YOU_TIME = 1500L; // 感謝の意を表す時間
        // If onResume has also posted navigateRunnable, both posts may fire. The isNavigated latch
        // turns the second into a no-op.
        handler.postDelayed(navigateRunnable,
                THANK_YOU_TIME);

    }

    /**
     * Only the four listed types reach PaymentReporter. CASH and any other type fall through the
     * switch with no action, and a null type returns early.
     */
    private void reportPayment(ProductInfo product, CCDTicket selectedTicket) {
        if (this.paymentType == null) {
            return;
        }
        switch (paymentType) {
            case PAY:
            case SUBSCRIPTION:
            case TICKET:
            case PACK_TICKET:
                PaymentReporter.report(product, null, this.paymentType, selectedTicket);
                break;
        }
    }

    /**
     * Purchase callback. It copies the reward results into this activity's own intent, where
     * navigateAfterExchange reads them and openGetStampScreen forwards them to GetStampActivity.
     */
    private void onPurchaseInfoReceived(PurchaseInfoVO.PurchaseInfo purchaseInfo, int walletPoint ) {
        showCloseButton();

        Intent intent = getIntent();
        intent.putExtra("isGettingTicket", purchaseInfo.isGetGrantReward());
        // navigateAfterExchange reads this key, together with specialStamps, to decide whether the
        // stamp screen is needed.
        intent.putExtra("obtainNumber", purchaseInfo.getStampGrantCount());
        intent.putExtra("brandStampId", purchaseInfo.getBrandStampId());
        intent.putExtra("brandName", purchaseInfo.getBrandName());
        intent.putExtra("reason", purchaseInfo.getReason());
        intent.putExtra("acquisitionDate", purchaseInfo.getPurchaseDatetime());
        intent.putExtra("isGrantCampaignPoints", purchaseInfo.isGetGrantOlympicPoints());

        // 現在のポイント数を渡す
        intent.putExtra("wallet_point_key", walletPoint);

        // 特別な特典が付与されたか
        ArrayList<PurchaseInfoVO.SpecialStamp> specialStamps = purchaseInfo.getSpecialStamps();
        // A null list becomes an empty one, so the extra is always present. An empty list with
        // obtainNumber 0 leads to finishAndBack instead of the stamp screen.
        if (specialStamps == null) {
            specialStamps = new ArrayList<>();
        }
        intent.putExtra("specialStamps", specialStamps);

        // Keeps the updated intent as the one getIntent returns, for the navigation that runs
        // later.
        setIntent(intent);

        // 取出完了
        long THANK_YOU_TIME = 1500L; // 感謝の意を表す時間
        // Navigation follows 1.5 s after the result arrives. Pressing close first cancels this
        // post and navigates at once.
        handler.postDelayed(navigateRunnable, THANK_YOU_TIME);
    }

    // 画像がText に上書きされるのを防ぐ
    private void loadPaymentImage(final String imageUrl) {
        // Clears any earlier fallback text before a new load. The target below either sets the
        // drawable or replaces the image with the card type text.
        this.multiPaymentErrorText.setVisibility(View.GONE);

        // Results reach the views through the static getters. A cleared load changes nothing.
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                          @Nullable Transition<? super Drawable> transition) {
                getPaymentImage(CvmProductExchangedActivity.this).setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                getPaymentImage(CvmProductExchangedActivity.this).setVisibility(View.GONE);
                getMultiPaymentErrorText(CvmProductExchangedActivity.this).setVisibility(View.VISIBLE);
                getMultiPaymentErrorText(CvmProductExchangedActivity.this).setText(VmApp.getInstance().getCardTypeText());
            }
        };
        //nullの場合先にtext描画
        if (TextUtils.isEmpty(imageUrl)) {
            // A null or empty URL skips the load entirely and shows the card type text at once.
            this.paymentImage.setVisibility(View.GONE);
            this.multiPaymentErrorText.setVisibility(View.VISIBLE);
            this.multiPaymentErrorText.setText(VmApp.getInstance().getCardTypeText());
            return;
        }
        // The load is asynchronous, so the target's callbacks run after this method returns.
        ImageLoader.load(target, new RequestOptions(), imageUrl,
                CvmProductExchangedActivity.this,
                VmApp.getAppContext());
    }

    private void loadMultiCardImage(String imageUrl) {
        // Same flow as loadPaymentImage, but for the wallet card. On failure or an empty URL it
        // sets no text, so the error view shows whatever text the layout gives it.
        this.multiErrorText.setVisibility(View.GONE);

        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                          @Nullable Transition<? super Drawable> transition) {
                getMultiImage(CvmProductExchangedActivity.this).setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                getMultiImage(CvmProductExchangedActivity.this).setVisibility(View.GONE);
                getMultiErrorText(CvmProductExchangedActivity.this).setVisibility(View.VISIBLE);
            }
        };
        //nullの場合先にtext描画
        if (TextUtils.isEmpty(imageUrl)) {
            this.multiImage.setVisibility(View.GONE);
            this.multiErrorText.setVisibility(View.VISIBLE);
            return;
        }
        ImageLoader.load(target, new RequestOptions(), imageUrl,
                CvmProductExchangedActivity.this,
                VmApp.getAppContext());
    }

    private void loadPayCardImage(String imageUrl) {
        // Single-card counterpart used when the receipt is not multi-pay. On failure or an empty
        // URL it shows the card type text in place of the image.
        this.payErrorText.setVisibility(View.GONE);

        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                          @Nullable Transition<? super Drawable> transition) {
                getPayImage(CvmProductExchangedActivity.this).setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                getPayImage(CvmProductExchangedActivity.this).setVisibility(View.GONE);
                getPayErrorText(CvmProductExchangedActivity.this).setVisibility(View.VISIBLE);
                getPayErrorText(CvmProductExchangedActivity.this).setText(VmApp.getInstance().getCardTypeText());
            }
        };
        //nullの場合先にtext描画
        if (TextUtils.isEmpty(imageUrl)) {
            this.payImage.setVisibility(View.GONE);
            this.payErrorText.setVisibility(View.VISIBLE);
            this.payErrorText.setText(VmApp.getInstance().getCardTypeText());
            return;
        }
        ImageLoader.load(target, new RequestOptions(), imageUrl,
                CvmProductExchangedActivity.this,
                VmApp.getAppContext());
    }

    /**
     * Pay支払い交換完了調整画面調整(縦幅が短い場合)
     */
    private void adjustPayAnimationMargin() {
        // Any exception, such as layout params that are not margin params, is caught and logged,
        // and the layout keeps its XML values.
        try {
            double x = DpUtil.getDisplayRatio(CvmProductExchangedActivity.this);
            Logger2.debug("displayRatio" + x);

            View view = findViewById(R.id.pay_animation);
            // Only ratios above the threshold change anything: a top margin of 10 and, in
            // multi-payment mode, a size of 300 by 300. These are raw pixel values, because
            // LayoutParams take pixels.
            if (x > 0.6081d) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.topMargin = 10;
                view.setLayoutParams(params);

                if (VmApp.getInstance().isMultiPayment()) {
                    // Returns the same params object updated just above, so the margin change is
                    // kept.
                    ViewGroup.LayoutParams params2 = view.getLayoutParams();
                    params2.width = 300;
                    params2.height = 300;
                    view.setLayoutParams(params2);
                }
            }
        } catch (Exception e) {
            Logger2.debug("縦幅が短い端末の場合Pay交換完了アニメーションのレイアウト変更中に例外："
                    + e);
        }
    }

    /**
     * 交換完了アニメーションを表示する。
     */
    public final void showExchangedAnimation() {
        // The content description adds the headline suffix so screen readers announce the text as
        // a heading.
        TextView textView = findViewById(R.id.image_text);
        textView.setText(R.string.cvm_exchanged_txt);
        textView.setContentDescription(getString(R.string.cvm_exchanged_txt)
                + getString(R.string.descriptionHeadline));
        textView.setVisibility(View.VISIBLE);

        ImageView imageView = findViewById(R.id.image_exchanged);
        imageView.setVisibility(View.VISIBLE);
        // Non-PAY types centre the image in its parent, while PAY resizes it through
        // adjustExchangedImageLayout instead.
        if (paymentType != PaymentType.PAY) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            imageView.setLayoutParams(layoutParams);
        }

        if (paymentType == PaymentType.PAY) {
            adjustExchangedImageLayout();
        }
        // The frame animation cycles ticketAnimationFrames on the image at 10 fps, with a repeat
        // count of -1.
        ConfettiBuilder.FrameAnimation frameAnimation = ConfettiBuilder.getInstance().create(imageView, ticketAnimationFrames);
        frameAnimation.setFps(10);
        frameAnimation.setRepeatCount(-1);
        frameAnimation.setOnFinishListener(
                () -> clearShownFlag());
        frameAnimation.start();

        // Fades the text and image from alpha 0 to 1 over 1 s. At the same time the slide below
        // moves the text from 50 px down to its place.
        ValueAnimator fade = ValueAnimator.ofFloat(0.0F, 1.0F);
        fade.setDuration(1000L);
        fade.addUpdateListener(v -> applyFadeFrame(textView, imageView, v));
        fade.start();

        ValueAnimator slide = ValueAnimator.ofFloat(50.0F, 0.0F);
        slide.setDuration(1000L);
        slide.addUpdateListener(v -> applySlideFrame(textView, v));
        slide.start();
    }

    /**
     * Pay用の交換完了アニメーションを表示する。
     */
    public final void showPayExchangeAnimation() {
        // Used only for PAY. The frame image is hidden while the Lottie view plays. After 3 s,
        // onPayAnimationFinished stops the Lottie and calls showExchangedAnimation, which sets the
        // same text view to the exchanged title.
        TextView tv = findViewById(R.id.image_text);
        tv.setText(R.string.payExchangedTitle);
        tv.setVisibility(View.VISIBLE);

        ImageView iv = findViewById(R.id.image_exchanged);
        iv.setVisibility(View.GONE);

        LottieAnimationView lottie = findViewById(R.id.pay_animation);
        // Adjusts the margin before the view is shown, so the first frame already uses the
        // short-screen layout.
        adjustPayAnimationMargin();
        lottie.setVisibility(View.VISIBLE);
        lottie.playAnimation();

        // 3秒後に交換完了アニメーションへ切り替える
        handler.postDelayed(() -> onPayAnimationFinished(lottie), 3000L);
    }

    public final void clearShownFlag() {
        isAnimationStarted = false;
    }

    /**
     * Cancels any pending navigation, then goes through onBackPressed to finish, which navigates
     * at once instead of waiting out the delay.
     */
    public final void onCloseClicked(View view) {
        handler.removeCallbacks(navigateRunnable);
        Logger2.info("onClick : close");
        onBackPressed();
    }

    public final void onPayAnimationFinished(LottieAnimationView lottie) {
        lottie.cancelAnimation();
        lottie.setVisibility(View.GONE);

        showExchangedAnimation();
    }

    /**
     * Header arrow listener, set in onCreate. It takes the same path as back.
     */
    public final void onArrowClick() {
        Logger2.info("onArrowClick");
        onBackPressed();

    }

    /**
     * The order matters here. The handler and isPouring must exist before the header colour is
     * chosen and before callbacks are registered that post to the handler.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VmApp.getInstance()
                .setAuthorizedFlag(true);
        this.handler = new Handler(this.getMainLooper());
        readPouringExtra();

        setContentView(R.layout.activity_cvm_product_exchanged);
        ThankYouHeaderView thankYouHeaderView = findViewById(R.id.product_header);
        ImageLoader.loadResource(findViewById(R.id.loading_image), R.drawable.purchase_loading);
        // The pouring state picks one header and status bar colour, and every other case picks the
        // other.
        if (isPouring) {
            StatusBarHelper.setStatusBarColor(CvmProductExchangedActivity.this,
                    "#00c0ff");
            thankYouHeaderView.setHeaderColer("#00c0ff");
        } else {
            StatusBarHelper.setStatusBarColor(CvmProductExchangedActivity.this,
                    "#32c462");
            thankYouHeaderView.setHeaderColer("#32c462");
        }
        thankYouHeaderView.setProductHeaderListener(this::onArrowClick);
        connectingLayout = findViewById(R.id.connecting_layout);
        closeButton = findViewById(R.id.btn_close);
        // Hidden until a controller callback calls showCloseButton.
        closeButton.setVisibility(View.GONE);
        // From here to onDestroy the controller can call back; both callbacks show the close button
        // and post navigation 1.5 s later. Until then the close button stays hidden.
        VendingMachineController.getInstance().setPurchaseListener(purchaseListener);
        VendingMachineController.getInstance().setConnectionListener(stampDelayListener);

        // 画像データの格納
        payImage = findViewById(R.id.pay_image);
        // These views must be bound before the receipt request below, because its callback writes
        // into them.
        multiTotalText = findViewById(R.id.multi_text_total);
        multiLayout = findViewById(R.id.multi_layout);
        multiImage = findViewById(R.id.multi_image);
        paymentImage = findViewById(R.id.payment_image);
        multiErrorText = findViewById(R.id.multi_error_text);
        multiPaymentErrorText = findViewById(R.id.multi_payment_error_text);
        payErrorText = findViewById(R.id.pay_error_text);
        multiPriceText = findViewById(R.id.multi_price);
        paymentPriceText = findViewById(R.id.payment_price);
        multiWalletLayout = findViewById(R.id.multi_wallet_layout);
        multiPaymentLayout = findViewById(R.id.multi_payment_layout);

        // pay明細の領域
        View payDetailArea = findViewById(R.id.pay_price_area);
        TextView payPrice = findViewById(R.id.pay_price_text);

        Intent intent = getIntent();
        if (intent != null) {
            isStampDelay = intent.getBooleanExtra("isStampDelay", false);
            isSkipGetStamp = intent.getBooleanExtra("isSkipGetStamp", false);
            // A missing extra passes null to Gson, which gives a null product or ticket.
            selectedProduct = new Gson().fromJson(intent.getStringExtra("selectedProduct"), ProductInfo.class);
            ticket = new Gson().fromJson(intent.getStringExtra("selectedTicket"), CCDTicket.class);
            String paymentTypeString = intent.getStringExtra("paymentType");
            if (paymentTypeString != null) {
                // valueOf needs an exact enum constant name and throws IllegalArgumentException
                // for any other string.
                paymentType = PaymentType.valueOf(paymentTypeString);
            }
        }
        // Only PAY requests a receipt. The other types never show the pay detail.
        if (paymentType == PaymentType.PAY) {
            //Payの情報取得

            PayAuthorizeManager.INSTANCE.requestPurchaseReceipt(CvmProductExchangedActivity.this,
                    receiptVO -> {
                        showPayDetail(payPrice, payDetailArea, receiptVO);
                    });
        }

        AnalyticsLogger loggerVerification= new AnalyticsLogger() ;
        // Logs the screen-shown event with the controller's current transaction id.
        loggerVerification.logEvent("app_action-show-productExchangedView", "4", VendingMachineController.getInstance().transactionId, null);
    }

    /**
     * Payの決済情報を表示する。
     */
    public final void showPayDetail(TextView payPrice, View payDetailArea, PurchaseReceiptVO receiptVO) {

        // Called from the receipt callback. A null receipt shows the default headline and hides
        // the price area; INVISIBLE keeps its space in the layout.
        findViewById(R.id.pay_detail).setVisibility(View.VISIBLE);
        TextView payHeadline = findViewById(R.id.pay_detail_headline);

        String payText = null;
        // The multi-pay layout is chosen only in multi-payment mode, with a nonzero wallet amount
        // and a non-empty wallet brand URL. For example, multiPaymentPrice 0 takes the single-card
        // path even in multi-payment mode.
        if (receiptVO != null) {
            // Wallet(Multi-Pay)も含めて以下の決済情報を表示する
            // ・支払い手段名
            // ・支払いカードブランド画像
            // ・金額

            // Wallet(Multi-Pay)決済か判定
            if (VmApp.getInstance().isMultiPayment() && receiptVO.multiPaymentPrice != 0
                    && !TextUtils.isEmpty(receiptVO.multiPaymentCardBrandImageUrl)) {
                // Wallet(Multi-Pay)決済

                // 支払いカードブランド画像
                payImage.setVisibility(View.GONE);
                // 合計表示
                multiTotalText.setVisibility(View.VISIBLE);
                multiLayout.setVisibility(View.VISIBLE);
                loadMultiCardImage(receiptVO.multiPaymentCardBrandImageUrl); // Wallet決済カードブランド画像
                loadPaymentImage(receiptVO.cardBrandImageUrl); // Pay決済カードブランド画像

                // 支払い金額
                multiPriceText.setText(String.valueOf(receiptVO.multiPaymentPrice)); // Walletの支払い金額
                // The wallet and card amounts are shown as plain numbers, while the content
                // descriptions below use the price format resource.
                paymentPriceText.setText(String.valueOf(receiptVO.paymentPrice)); // Payの支払い金額

                // The spoken labels join a payment method name with the formatted amount, one for
                // the wallet and one for the card.
                multiWalletLayout.setContentDescription(getString(R.string.productMultiWalletDescription)
                        + getString(R.string.payHistoryPriceFormat, receiptVO.multiPaymentPrice));
                multiPaymentLayout.setContentDescription(
                        VmApp.getInstance().getCardTypeNameById(receiptVO.cardType)
                                + getString(R.string.payHistoryPriceFormat, receiptVO.paymentPrice));

            } else {
                // 支払いカードが１つの場合（Pay (Multi-Pay 以外) 決済時のみ
                // Pay決済カードブランド画像
                payImage.setVisibility(View.VISIBLE);
                // The card type name becomes the image's spoken label, because the image itself
                // has no text.
                payImage.setContentDescription(VmApp.getInstance().getCardTypeNameById(receiptVO.cardType));
                loadPayCardImage(receiptVO.cardBrandImageUrl);

                // 合計非表示
                multiTotalText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so the multi area keeps its space.
                multiLayout.setVisibility(View.INVISIBLE);
            }

            // With a receipt, the headline shows the purchase date and time instead of the default
            // text.
            payText = formatPurchaseDate(receiptVO);
            payPrice.setText(getString(R.string.pay_price_format, receiptVO.purchasePrice));
            payPrice.setContentDescription(
                    getString(R.string.pay_price_format_read_aloud, receiptVO.purchasePrice));
            payDetailArea.setVisibility(View.VISIBLE);

        } else {
            payText = getString(R.string.pay_detail_default_text);
            // The same view as the payDetailArea argument, looked up again by id.
            findViewById(R.id.pay_price_area).setVisibility(View.INVISIBLE);
        }
        payHeadline.setText(payText);
    }

    /**
     * Runs on every resume. The analytics name and the payment report are handled first, then the
     * delayed navigation and the haptic.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isPouring) {
            VmApp.getInstance().attachDataStore(this, "調理中案内(CVM)");
        } else {
            // A null type returns early in the non-pouring branch, which also skips the delayed
            // navigation and the haptic below.
            if (paymentType == null) {
                return;
            }
            switch (this.paymentType) {
                case PAY:
                    VmApp.getInstance().attachDataStore(this, "Demo App PAY - 交換完了(CVM)");
                    break;
                case SUBSCRIPTION:
                    VmApp.getInstance().attachDataStore(this, "Demo App PASS - 交換完了(CVM)");
                    break;
                case TICKET:
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 交換完了(CVM)");
                    break;
                case PACK_TICKET:
                    VmApp.getInstance().attachDataStore(this, "Demo App 回数券 - 交換完了(CVM)");
                    break;
            }
            // CASH is excluded here, and reportPayment filters again. The flag is set before the
            // call, so a report is attempted at most once.
            if (paymentType != PaymentType.CASH && !isPaymentReported) {
                isPaymentReported = true;
                reportPayment(selectedProduct, ticket);
            }
        }
        // With a stamp delay or a skip, navigation does not wait for a controller callback. It is
        // posted 1.5 s after each resume.
        if (isStampDelay || isSkipGetStamp) {
            handler.postDelayed(navigateRunnable, 1500L);
        }

        // 完了振動
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and later use the CONFIRM haptic on the root view; older versions fall back
            // to VibrateUtil.
            HapticViewKt.performHapticWhenAttached(getWindow().getDecorView().getRootView(),
                    HapticFeedbackConstants.CONFIRM);
        } else {
            VibrateUtil.vibrate(this,
                    1,
                    0L, 0);
        }
    }

    /**
     * Back goes straight to finish, so navigateAfterExchange runs on the way out.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        Logger2.debug("finish");
        // navigateAfterExchange calls finish() itself on some paths. By then isNavigated is
        // already true, so the re-entry goes straight to super.finish.
        if (!isNavigated) {
            navigateAfterExchange();
        }
        super.finish();
    }

    /**
     * For example, PAY with no delay and no skip, obtainNumber 2 → GetStampActivity, and
     * obtainNumber 0 with an empty list → finishAndBack. TICKET opens the card screen. CASH opens
     * nothing; when called from finish, the screen still closes.
     */
    public final void navigateAfterExchange() {
        if (isNavigated) {
            return;
        }
        // The latch is set before the null check, so a null type still counts as navigated and is
        // never retried.
        isNavigated = true;
        if (paymentType == null) {
            return;
        }
        // Cancels any delayed post still pending, so a direct call is not followed by a second
        // attempt.
        handler.removeCallbacks(navigateRunnable);
        switch (paymentType) {
            case CASH:
                // 待ち時間に画面遷移させない
                break;
            case TICKET:
                openCokeCardScreen();
                break;

            case PAY:
            case SUBSCRIPTION:
            case PACK_TICKET:
                if (isStampDelay) {
                    Intent intent = new Intent(this, PurchaseDelayActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                if (isSkipGetStamp) {
                    finish();
                    return;
                }

                // Defaults to 0 when the purchase callback never arrived. With no special stamps
                // either, that ends in finishAndBack.
                int stampGrantCount = getIntent().getIntExtra("obtainNumber", 0); //スタンプが貯まったかの確認
                List<PurchaseInfoVO.SpecialStamp> specialStampList =
                        (List<PurchaseInfoVO.SpecialStamp>) getIntent().getSerializableExtra("specialStamps");

                if (stampGrantCount == 0 && CollectionUtils.isEmpty(
                        specialStampList)) {
                    finishAndBack();
                    break;
                }

                openGetStampScreen();
                break;

            default:
                finishAndBack();
                break;
        }
    }


    public final void openCokeCardScreen() {
        // Starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK, then finishes
        // this screen.
        Intent intent = new Intent(VmApp.getAppContext(), CokeCardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VmApp.getAppContext().startActivity(intent);
        finish();
    }

    public final void openGetStampScreen() {
        Intent intent = new Intent(VmApp.getAppContext(), GetStampActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Copies every extra of the current intent, including the reward data stored by
        // onPurchaseInfoReceived.
        intent.putExtras(getIntent());
        VmApp.getAppContext().startActivity(intent);
        finish();
    }

    /**
     * 交換完了アニメーション画面のレイアウト調整(縦幅が短い場合)
     */
    public final void adjustExchangedImageLayout() {
        // Called only for PAY, from showExchangedAnimation. Exceptions are logged, and the XML
        // layout is left in place.
        try {
            double x = DpUtil.getDisplayRatio(CvmProductExchangedActivity.this);
            Logger2.debug("displayWidth" + x);

            int y = DpUtil.getDisplayHeight(CvmProductExchangedActivity.this);
            Logger2.debug("displayHeight" + y);

            int width = DpUtil.getDisplayWidth(CvmProductExchangedActivity.this);
            Logger2.debug("displayWidth" + width);
            int height = DpUtil.getDensityDpi(CvmProductExchangedActivity.this);
            Logger2.debug("densityDpi" + height);

            TextView view = findViewById(R.id.image_text);
            ImageView image = findViewById(R.id.image_exchanged);
            android.view.ViewGroup.LayoutParams params = image.getLayoutParams();
            // Above the ratio threshold, the title gets a top margin of 100 px, and the image
            // becomes 450 by 384 in multi-payment mode or 477 by 406 otherwise.
            if (x > 0.602d) {
                ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lParams.topMargin = 100;
                view.setLayoutParams(lParams);

                if (VmApp.getInstance().isMultiPayment()) {
                    params.height = 384;
                    params.width = 450;
                } else {
                    params.height = 406;
                    params.width = 477;
                }
                image.setLayoutParams(params);
            }
            // Runs after the ratio branch. A display reporting exactly 1080 wide, 2068 high and
            // density 480 gets 636 by 542, which overrides any size set above.
            if (y == 2068 && width == 1080 && height == 480.0d) {
                params.height = 542;
                params.width = 636;
                image.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger2.debug("縦幅が短い端末の場合アニメーション(できあがるまでお待ちください。)のレイアウト変更中に例外："
                    + e);
        }
    }

    /**
     * Update listener for the fade in showExchangedAnimation. Text and image share the same
     * animated alpha.
     */
    public static void applyFadeFrame(TextView textView, ImageView imageView, ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        textView.setAlpha(alpha);
        imageView.setAlpha(alpha);
    }

    /**
     * Update listener for the slide. The animated value is a translationY in pixels, going from 50
     * to 0.
     */
    public static void applySlideFrame(TextView textView, ValueAnimator animation) {
        textView.setTranslationY((Float) animation.getAnimatedValue());
    }

    /**
     * Static accessors used by the image load targets above to reach this activity's views.
     */
    public static ImageView getPayImage(CvmProductExchangedActivity activity) {
        return activity.payImage;
    }

    public static TextView getPayErrorText(CvmProductExchangedActivity activity) {
        return activity.payErrorText;
    }

    public static ImageView getMultiImage(CvmProductExchangedActivity activity) {
        return activity.multiImage;
    }

    public static ImageView getPaymentImage(CvmProductExchangedActivity activity) {
        return activity.paymentImage;
    }

    public static TextView getMultiErrorText(CvmProductExchangedActivity activity) {
        return activity.multiErrorText;
    }

    public static TextView getMultiPaymentErrorText(CvmProductExchangedActivity activity) {
        return activity.multiPaymentErrorText;
    }

    /**
     * do nothing in this state. 呼ばれても処理しない
     */
    @Override
    public void didChangeButtonAvailable(boolean forceEnabled) {
        // Overrides a base screen hook so this screen ignores button availability changes.
        Logger2.debug("調理中画面では処理をスキップする。");
    }

    @Override
    public void dismissMustBuyDialogAndShowNewOneIfNecessary() {
        // This screen suppresses the base dialog; it only logs.
        Logger2.debug("dismissMustBuyDialogAndShowNewOneIfNecessary.");
        Logger2.debug("チケット獲得案内ではMustBuyダイアログを表示しない");
    }

    @Override
    public void showVmNewsDialogFragment(String message) {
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starts the animation on the first focus gain, after the window is laid out, which
        // matters for the layout adjustments that use view params.
        if (hasFocus && !isAnimationStarted) {
            isAnimationStarted = true;
            if (paymentType == PaymentType.PAY) {
                showPayExchangeAnimation();
            } else {
                showExchangedAnimation();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the TICKET type flushes analytics when the screen pauses.
        if (paymentType == PaymentType.TICKET) {
            AnalyticsLogger loggerVerification= new AnalyticsLogger() ;
            loggerVerification.flush();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every delayed post, so neither navigation nor the pay animation handoff runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        // The controller outlives this screen, so its listeners are dropped here unless a newer
        // screen has already set its own.
        VendingMachineController controller = VendingMachineController.getInstance();
        // Clears each listener only if it is still this instance's. A newer screen's listener set
        // in the meantime stays registered.
        if (VendingMachineController.getPurchaseCallback(controller) == purchaseListener) {
            controller.setPurchaseListener(null);
        }
        if (VendingMachineController.getBoolCallback(controller) == stampDelayListener) {
            controller.setConnectionListener(null);
        }
        super.onDestroy();
    }
}
