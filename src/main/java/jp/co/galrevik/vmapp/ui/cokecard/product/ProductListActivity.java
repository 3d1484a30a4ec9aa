/*
 * Shows the products a connected vending machine offers for one payment tab (TICKET, PAY or PASS)
 * and carries out the purchase of the product the user picks. onCreate reads the tab mode from the
 * intent and binds the views. onResume runs only while the machine is connected: it reads the
 * ticket for that mode, then either fetches products through loadProducts or rebuilds the grids
 * from lists already stored in VmApp after voice control. loadProducts stores the fetched lists in
 * VmApp and calls setupProductGrids, which inflates the grids, sets the accessibility text, picks
 * the reporting payment type and makes the footer follow scrolling. Tapping a product opens the
 * check view, whose confirm action calls onProductPurchase to run that mode's exchange or payment.
 * Point data may arrive before or after the grid exists, so it is kept in pointInfos and applied
 * by whichever callback finishes last.
 */
package jp.co.galrevik.vmapp.ui.cokecard.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltador.cokeon.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.vmapp.api.model.wallet.ProductPointInfo;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.view.ProductCheckView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView.TabMode;
import jp.co.galrevik.vmapp.ui.common.TouchScaleLayout;

import unnamed.ImageLoader;
import unnamed.ProductInfo;
import unnamed.ProductInfoFetcher;
import unnamed.PassExchangeManager;
import unnamed.AnalyticsEvent;
import unnamed.VendingMachineController;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ActivityHelper;
import unnamed.Logger2;
import unnamed.VibrateUtil;
import com.bumptech.glide.request.RequestOptions;
import unnamed.AnimationFactory;
import unnamed.PayAuthorizeManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ProductGridAdapter;
import unnamed.Analytics;
import unnamed.ChargeStatusBinding;
import unnamed.ErrorInfo;
import unnamed.PaymentReporter;
import unnamed.Product;
import unnamed.ProgressBinding;
import unnamed.TicketInfo;
import unnamed.TabModeUtil;
import unnamed.TicketHelper;

/**
 * 商品一覧画面のアクティビティクラス.
 */
public class ProductListActivity extends BaseVendingActivity
        implements ProductGridAdapter.Listener {

    /**
     * Confirmation popup found by bindCheckView. onProductSelected fills it, and onBackPressed
     * hides it before the activity itself is left.
     */
    public ProductCheckView checkView;

    /**
     * Set at the start of loadProducts and cleared when its product fetch succeeds or fails, or
     * when no products are found. onResume checks it so that resuming during a fetch does not
     * start a second fetch.
     */
    public boolean loading = false;

    public TextView closeButton;

    /**
     * Latest point data from fetchPointsByPurchase. It is held so that onLoaded and onResume can
     * apply it to a grid built after the data arrived. Null means no data yet, or data cleared for
     * a new fetch.
     */
    public List<ProductPointInfo> pointInfos;

    /**
     * Value of the intent extra "ProductListActivity.type", or -1 when the extra is absent. It is
     * only passed on to fetchProductInfo.
     */
    public Integer type;
    /**
     * Serial of the ticket in use. In TICKET mode it comes from the intent extra (default -1). In
     * PAY and PASS modes it comes from the ticket the controller or pass manager finds.
     */
    public Long ticketSerial;
    public CCDTicket ticket;
    public ViewGroup contentContainer;
    public String tabDescription;
    /**
     * Header announcement built by setupProductGrids. onWindowFocusChanged puts it back on the
     * root view after briefly prefixing the tab description.
     */
    public String accessibilityText;
    public TabMode tabMode;

    public GridView productGrid;
    public GridView thirdProductGrid;
    /**
     * Scroll position from the previous onScrollChanged call. animateFooter compares the new
     * position against it to tell the scroll direction.
     */
    public int lastScrollY;
    public Animator showFooterAnimator;
    public Animator hideFooterAnimator;
    /**
     * Animator chosen by the latest animateFooter call. It becomes null when the latest scroll
     * event left the position unchanged.
     */
    public Animator currentFooterAnimator = null;
    /**
     * Duration in milliseconds given to the footer animators built through AnimationFactory.
     */
    public final int animationDuration = 250;
    public ScrollView backgroundScroll;
    /**
     * Kept so that setupProductGrids can remove the previous listener before adding a new one, and
     * so that onDestroy can remove it.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Payment method value sent to PaymentReporter. setupProductGrids sets it from the tab mode
     * and, for tickets, from the ticket's payment type.
     */
    public String currentPaymentType;

    /**
     * Opens voice control for the current tab only when record-audio permission is granted;
     * otherwise it shows the unavailable notice. The VmApp lists are reset and the tap is tracked
     * before the voice screen starts, and the tab mode is passed by enum name.
     */
    private void startVoiceControl(View view) {
        if (VmApp.hasRecordAudioPermission(VmApp.getAppContext())) {
            VmApp.getInstance().resetLists();
            AnalyticsTracker.track(VmApp.getAppContext(),
                    AnalyticsEvent.VMCONNECTION_TAP_VOICECONTROL,null);
            Intent intent = new Intent(this, VoiceControlActivity.class);
            intent.putExtra(VoiceControlActivity.tabModeExtra, tabMode.name());
            startActivity(intent);
        } else {
            ActivityHelper.INSTANCE.showUnavailable(this);
        }
    }

    @Override
    public void onProductSelected(ProductInfo info) {

        final CCVMProduct product = info.product;

        // Only a product whose state is 0 opens the check view. Every tap, opening or not, is
        // still reported as a product event with the current payment type.
        if (product != null && product.getState() == 0) {
            VibrateUtil.vibrate(this, 3, 0L, 0);
            // The check view's confirm action is routed back to onProductPurchase, so purchase
            // logic stays in this activity.
            checkView.setProductCheckListener(this::onProductPurchase);
            checkView.bindProduct(this, info, ticketSerial);
            PaymentReporter.reportProductSelected(this, info);
            findViewById(R.id.productLayout).clearFocus();
        }

        PaymentReporter.reportProductEvent(this, info, currentPaymentType);
    }

    public final void updateProductList(@Nullable final List<ProductPointInfo> pointInfos) {
        // Only the main grid's adapter gets the point data; thirdProductGrid is left unchanged.
        // Nothing happens while productGrid has no adapter, for example when the first list was
        // empty. productGrid itself must be non-null: callers either check it or call this right
        // after setupProductGrids.
        final ProductGridAdapter productGridAdapter = (ProductGridAdapter) productGrid.getAdapter();
        if (productGridAdapter != null) {
            productGridAdapter.updateItems(pointInfos);
            productGridAdapter.notifyDataSetChanged();
        }
    }

    public final void readIntentExtras() {

        final Intent intent = getIntent();
        final Map<Long, CCDTicket> ticketMap = VmApp.getInstance().getTicketMap();

        // Only TICKET mode can fail this check (see isIntentInvalid). PAY and PASS take their
        // ticket from elsewhere, so a bare intent is enough for them. tabMode must already be set
        // by onCreate.
        if (intent == null || isIntentInvalid(tabMode, ticketMap, intent)) {
            Logger2.error("チケット情報を取得できないため処理を終了します。");
            if (intent != null) {
                Logger2.debug(
                        "intent=" + intent +
                                ", hasExtra(INTENT_KEY_TYPE)=" + intent.hasExtra("ProductListActivity.type") +
                                ", hasExtra(INTENT_KEY_TICKETS_ID)=" +
                                intent.hasExtra("ProductListActivity.ticketsId") +
                                ", currentTicketMap=" + ticketMap);
            }
            finish();
            return;
        }

        // A missing extra yields -1, which is passed on unchanged to the product fetch.
        type = intent.getIntExtra("ProductListActivity.type", -1);

        VendingMachineController controller = VendingMachineController.getInstance();

        switch (tabMode) {

            case TICKET:
                ticketSerial = intent.getLongExtra("ProductListActivity.ticketsId", -1L);
                // Map.get returns null when the serial has no entry, so ticket can be null even
                // after the validity check passed.
                ticket = ticketMap.get(ticketSerial);
                break;

            case PAY:
                // In PAY mode the controller supplies the ticket, and its serial replaces the -1
                // default.
                ticket = controller.findTicket();
                ticketSerial = ticket.getTicketSerial();
                break;

            case PASS:
                // In PASS mode the ticket is the one the pass manager reports as not yet
                // exchanged.
                ticket = PassExchangeManager.INSTANCE.findUnexchangedTicket();
                ticketSerial = ticket.getTicketSerial();
                break;

            default:
                break;
        }
    }

    /**
     * 商品ポイント一覧情報をクリアする.
     */
    public final void clearPointInfos() {
        pointInfos = null;
    }

    /**
     * ポップアップ画面ダミーボタン押下.
     *
     * @param view View
     */
    public static void onNoOpClick(View view) {
        // 処理なし
    }

    /**
     * ポップアップ画面閉じるボタン押下.
     *
     * @param view
     */
    public final void onCheckViewDismissClick(View view) {
        if (checkView != null) {
            checkView.hide(true);
        }
    }

    /**
     * 選択した商品の購入を行う.
     *
     * @param info
     */
    public final void onProductPurchase(final ProductInfo info) {
        // Starts the exchange or payment that fits the tab mode, then reports the purchase and
        // records the purchase session with the selected product and the current ticket. The
        // promotion number sent with the report depends on the mode: it comes from the matching
        // ticket entry in TICKET mode, is fixed at "3" in PASS mode, and stays null in PAY mode.
        final Product product = new Product(info);
        String promotionNo = null;
        switch (tabMode) {

            case TICKET:
                TicketHelper.INSTANCE.exchangeTicket(this, product, ticket, ticketSerial);
                // Finds the ticket in use among the controller's card products by comparing its
                // serial as a string. Type 16 or 0 reports the ticket's own promotion number, type
                // 2 reports "0", and any other type leaves promotionNo null. Example: ticketSerial
                // 1234 matching an entry with serial "1234" and type 2 gives "0". The loop does
                // not stop at a match, so a later matching entry overrides an earlier one.
                for (TicketInfo ticketInfo : VendingMachineController.getInstance().getCokeCardProducts()) {
                    if (ticketInfo.type != null) {
                        if (String.valueOf(ticketSerial).equals(ticketInfo.serial)) {
                            if (ticketInfo.type.intValue() == 16 ||
                                    ticketInfo.type.intValue() == 0) {
                                promotionNo = String.valueOf(ticket.getPromotionNo());
                            }
                            if (ticketInfo.type.intValue() == 2) {
                                promotionNo = "0";
                            }
                        }
                    }
                }
                VendingMachineController.getInstance().getCokeCardProducts();
                break;

            case PAY:
                Analytics.INSTANCE.showErrorDialog(getFragmentManager(), new ErrorInfo(null, null));
                // In fast mode the purchase goes straight through the SDK, and the product's code
                // is stored on the controller. Otherwise PayAuthorizeManager starts the purchase
                // with the PAY ticket and this activity.
                if (TabModeUtil.isFastModeEnabled()) {
                    VendingMachineController.getInstance().purchaseViaSdk(info.product);
                    VendingMachineController.getInstance().setCcjcProductCode(info.ccjcProductCode);
                } else {
                    PayAuthorizeManager.INSTANCE.startPurchase(product, ticket, this);
                }
                break;

            case PASS:
                PassExchangeManager.INSTANCE.exchange(product, ticket, this);
                promotionNo = "3";
                break;
        }

        // Runs after every mode's branch, so the report and the purchase session are written
        // whichever purchase path was taken.
        PaymentReporter.reportPurchase(this, promotionNo, info);
        VendingMachineController.getInstance().setPurchaseSession(info, ticket);
    }

    /**
     * Resets the root announcement to the header text alone. It is posted two seconds after the
     * tab description is announced in onWindowFocusChanged.
     */
    public final void applyAccessibilityText(ConstraintLayout root) {
        root.setContentDescription(accessibilityText);
    }

    public final void onPaymentChangeClick(View view) {
        // Opens the cash screen with the flag false. The maintenance path in loadProducts opens it
        // with true.
        BaseVendingActivity.navigateToCash(this, false);
        AnalyticsTracker.track(VmApp.getAppContext(),
                AnalyticsEvent.VMCONNECTION_TAP_CHANGEPAYMENTBUTTON,null);
    }

    /**
     * Restarts voice control from the results screen. Unlike startVoiceControl, it skips the
     * permission check and the analytics event.
     */
    public final void onVoiceAgainClick(View view) {
        VmApp.getInstance().resetLists();
        Intent intent = new Intent(this, VoiceControlActivity.class);
        intent.putExtra(VoiceControlActivity.tabModeExtra, tabMode.name());
        startActivity(intent);
    }

    public final void onVoiceChooseClick(View view) {
        // Leaves the voice results and calls loadProducts, so the product list is fetched again
        // instead of reusing the stored lists.
        VmApp.getInstance().resetLists();
        loadProducts();
    }

    public final void onScrollChanged() {
        // lastScrollY is updated only after animateFooter runs, so the comparison always uses the
        // previous position.
        int currentY = backgroundScroll.getScrollY();
        animateFooter(currentY);
        lastScrollY = currentY;
    }

    public final void setupPayView(RelativeLayout background,
                              ImageView walletImageView,
                              TextView walletErrorText,
                              View payLine,
                              ImageView payImageView,
                              TextView payErrorText) {
        // The PAY header is made visible, and tapping it opens the payment change screen.
        background.setVisibility(View.VISIBLE);
        background.setOnClickListener(this::onPaymentChangeClick);
        // In multi-payment mode the wallet brand image and its separator are shown, and the left
        // and right lines are hidden. Its announcement is the multi-payment description followed
        // by the card type label. In single-payment mode the lines are swapped back and only the
        // label is announced.
        if (VmApp.getInstance().isMultiPayment()) {
            walletImageView.setVisibility(View.VISIBLE);
            payLine.setVisibility(View.VISIBLE);
            findViewById(R.id.pay_line_left).setVisibility(View.GONE);
            findViewById(R.id.pay_line_right).setVisibility(View.GONE);
            String walletImageUrl = VmApp.getInstance().getMultiPaymentCardBrandImageUrl();
            // An empty or null URL shows the error text at once instead of starting a load.
            if (TextUtils.isEmpty(walletImageUrl)) {
                walletImageView.setVisibility(View.GONE);
                walletErrorText.setVisibility(View.VISIBLE);
            } else {
                loadWalletIcon(walletImageUrl, walletImageView, walletErrorText);
            }
            String walletDescription = getString(R.string.payMultiPaymentDescription);
            background.setContentDescription(walletDescription
                    + VmApp.getInstance().getCardTypeLabel());
        } else {
            walletImageView.setVisibility(View.GONE);
            payLine.setVisibility(View.GONE);
            findViewById(R.id.pay_line_left).setVisibility(View.VISIBLE);
            findViewById(R.id.pay_line_right).setVisibility(View.VISIBLE);
            background.setContentDescription(VmApp.getInstance().getCardTypeLabel());
        }
        String payImageUrl = VmApp.getInstance().getAuthorizeCardTypeImage();
        // Without a card-type image URL, the card type text takes the image's place.
        if (TextUtils.isEmpty(payImageUrl)) {
            payImageView.setVisibility(View.GONE);
            payErrorText.setVisibility(View.VISIBLE);
            payErrorText.setText(VmApp.getInstance().getCardTypeText());
        } else {
            loadPayImage(payImageUrl, payImageView, payErrorText);
        }
    }

    public final void loadPayImage(String payImageUrl, ImageView payImageView, TextView payErrorText) {
        // The error text is hidden before loading, so a failure left over from an earlier call
        // does not stay on screen. The target then swaps in the image on success, or swaps the
        // image for the card type text on failure. Clearing the target leaves the view untouched.
        payErrorText.setVisibility(View.GONE);
        CustomTarget<Drawable> productImageTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable> transition) {
                payImageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                payImageView.setVisibility(View.GONE);
                payErrorText.setVisibility(View.VISIBLE);
                payErrorText.setText(VmApp.getInstance().getCardTypeText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
                // No-op
            }
        };

        ImageLoader.load(
                productImageTarget,
                new RequestOptions(),
                payImageUrl,
                this,
                VmApp.getAppContext()
        );
    }

    /**
     * Fetches product details and, in PAY and PASS modes, point data, for the controller's current
     * product list. Loading is flagged and progress is shown before either request starts. Both
     * fetches run independently, so their callbacks may arrive in either order. A null or empty
     * product list ends loading and shows the general error dialog with code "D1". The method is
     * synchronized, so two calls cannot start fetching at the same moment.
     */
    public final synchronized void loadProducts() {

        Logger2.info("setNewsVoList start.");
        loading = true;
        showProgress();

        // 商品情報を取得する
        final List<CCVMProduct> productList = VendingMachineController.getInstance().getProductList();

        if (productList != null && !productList.isEmpty()) {
            final ProductInfoFetcher productInfoFetcher = ProductInfoFetcher.INSTANCE;
            productInfoFetcher.fetchProductInfo(
                    this,
                    type,
                    ticketSerial,
                    productList,
                    tabMode,
                    new ProductInfoFetcher.ProductInfoListener() {
                        @Override
                        public void onLoaded(
                                @NonNull final List<ProductInfo> productInfoList,
                                @NonNull final List<ProductInfo> currentProductInfoList) {
                            // Both lists are stored in VmApp because setupProductGrids reads them
                            // from there, both now and on later resumes that skip fetching.
                            VmApp.getInstance().setImportantNewsList(productInfoList);
                            VmApp.getInstance().setLightNewsList(currentProductInfoList);
                            // メンテナンス中で PASS / PAY の商品が無い場合
                            if (VmApp.getInstance().isMaintenance()) {
                                // During maintenance, a PAY or PASS tab with both lists empty
                                // sends the user to the cash screen. It returns before the grids
                                // are built and before loading and progress are reset.
                                if (tabMode == TabMode.PASS || tabMode == TabMode.PAY) {
                                    if (productInfoList.isEmpty() && currentProductInfoList.isEmpty()) {
                                        BaseVendingActivity.navigateToCash(ProductListActivity.this, true);
                                        return;
                                    }
                                }
                            }
                            setupProductGrids();
                            finishProgress();
                            loading = false;
                            // If points arrived before this callback, there was no grid to apply
                            // them to then, so they are applied now.
                            if (pointInfos != null) {
                                updateProductList(pointInfos);
                            }
                        }

                        @Override
                        public void onFailure() {
                            finishProgress();
                            loading = false;
                        }
                    }
            );

            if (tabMode == TabMode.PAY || tabMode == TabMode.PASS) {

                // Old points are cleared so that onLoaded cannot apply data from an earlier fetch
                // before the new result arrives.
                clearPointInfos();
                productInfoFetcher.fetchPointsByPurchase(
                        this,
                        productList,
                        tabMode,
                        new ProductInfoFetcher.PointsListener() {

                            @Override
                            public void onSuccess(@Nullable List<ProductPointInfo> pointInfoList) {

                                // Activity が破棄されていれば処理を中断する
                                if (isDestroyed()) {
                                    return;
                                }

                                // If the grid is not built yet, the data is only stored, and
                                // onLoaded applies it later.
                                if (productGrid != null) {
                                    updateProductList(pointInfoList);
                                }
                                pointInfos = pointInfoList;
                            }

                            @Override
                            public void onFailure() {
                                // No-op
                            }
                        });
            }
        } else {
            // Without products nothing is fetched: loading is cleared, progress stops, and an
            // error dialog is shown.
            Logger2.error("商品リストがありません。");
            loading = false;
            finishProgress();
            showVmGeneralErrorDialogFragment("D1", null);
        }
    }

    @Override
    public void finishAndBack() {
        super.finishAndBack();
    }

    public final void loadWalletIcon(String walletImageUrl,
                                ImageView walletImageView,
                                TextView walletErrorText) {
        walletErrorText.setVisibility(View.GONE);
        // Follows the same pattern as loadPayImage. On failure the wallet image is hidden and
        // walletErrorText shown, with its text left as set in the layout.
        CustomTarget<Drawable> walletImageTarget = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource,
                                        @Nullable Transition<? super Drawable> transition) {
                walletImageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                walletImageView.setVisibility(View.GONE);
                walletErrorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholderDrawable) {
                // No-op
            }
        };

        ImageLoader.load(
                walletImageTarget,
                new RequestOptions(),
                walletImageUrl,
                this,
                VmApp.getAppContext()
        );
    }

    public void setupCheckViewListeners() {
        // Clicking the check view's content-description area runs onCheckViewDismissClick; the
        // other click does nothing.
        checkView.setContentDescriptionDismissClickListener(dismissClickListener);
        checkView.setContentDescriptionClickListener(checkClickListener);
    }

    public final void setupRootView() {
        final LinearLayout rootView = findViewById(R.id.rootView);
        // contentContainer must be set here before setupProductGrids runs, because that method
        // replaces its children. The background color depends on whether the tab is in fast mode.
        contentContainer = findViewById(R.id.content_view);
        if (!TabModeUtil.isFastMode(tabMode)) {
            rootView.setBackgroundColor(getColor(R.color.connected_vm_bg_color));
        } else {
            rootView.setBackgroundColor(getColor(R.color.connected_vm_fast_mode_bg_color));
        }
    }

    /**
     * Rebuilds the whole product area from the lists stored in VmApp. It can run many times, after
     * each fetch and on resumes after voice control. Each run inflates fresh grids, replaces the
     * container's children and swaps the scroll listener. Besides the grids, it sets the title,
     * the accessibility text, the reporting payment type and the footer behavior.
     */
    public final void setupProductGrids() {

        // 商品リストを取得する
        final List<ProductInfo> productInfoList = VmApp.getInstance().getImportantNewsList();
        final List<ProductInfo> currentProductInfoList = VmApp.getInstance().getLightNewsList();

        // Viewを設定する
        final LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and added to contentContainer below, after the
        // old content is removed.
        final ViewGroup contentView = (ViewGroup) layoutInflater
                .inflate(R.layout.layout_product_grid_view, null);

        // ビューを取得する
        productGrid = contentView.findViewById(R.id.grid_product);
        thirdProductGrid = contentView.findViewById(R.id.grid_third_product);
        final TextView tvTitle = contentView.findViewById(R.id.tv_drink_ticket_title);
        String languageCode = getString(R.string.language_code);
        // English titles may wrap to three lines; other languages are limited to two.
        if (languageCode.equals("en")) {
            tvTitle.setMaxLines(3);
        } else {
            tvTitle.setMaxLines(2);
        }
        final View voiceEmptyView = contentView.findViewById(R.id.voiceEmptyView);
        if (VmApp.getInstance().isVoiceControl()) {
            voiceEmptyView.setVisibility(View.VISIBLE);
        } else {
            voiceEmptyView.setVisibility(View.GONE);
        }

        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
        // 商品アイテムのレイアウトIDを取得する
        int layoutResourceId = 0;
        // A mode outside the three cases leaves layoutResourceId at 0.
        switch (tabMode) {
            case TICKET:
                layoutResourceId = R.layout.layout_product_list_item_ticket_view;
                break;

            case PAY:
                layoutResourceId = R.layout.layout_product_list_item_pay_view;
                break;

            case PASS:
                layoutResourceId = R.layout.layout_product_list_item_pass_view;
                break;

            default:
                break;
        }

        final ConstraintLayout root = findViewById(R.id.root);
        String accessibilityText;
        // Sets the tab announcement and header text for each mode. In PAY mode the header also
        // gets a hint that differs between fast mode and normal mode.
        switch (tabMode) {
            case TICKET:
                tabDescription = getString(R.string.tabTicket) + getString(R.string.strSelected);
                accessibilityText = getString(R.string.ticketHeaderDescription);
                break;

            case PAY:
                tabDescription = getString(R.string.descriptionSelectedPayTab);
                accessibilityText = getString(R.string.payHeaderDescription);
                if (TabModeUtil.isFastMode(TabMode.PAY)) {
                    accessibilityText += getString(R.string.strPurchasePushButtonDescription);
                } else {
                    accessibilityText += getString(R.string.strDrinkTitleDescription);
                }
                break;

            case PASS:
                tabDescription = getString(R.string.descriptionSelectedPassTab);
                accessibilityText = getString(R.string.passHeaderDescription);
                break;

            default:
                accessibilityText = "";
                break;
        }

        // 音声認識時はタイトルを表示する
        List<ProductInfo> first = productInfoList;
        List<ProductInfo> second = currentProductInfoList;
        // A non-empty purchase transaction id means voice control results are shown. The title
        // shows the id and a result count, the again and choose buttons appear, and the grids show
        // the pending and hidden lists instead of the fetched ones.
        if (!android.text.TextUtils.isEmpty(VmApp.getInstance().getPurchaseTransactionId())) {
            final TextView voiceResultsTitle = contentView.findViewById(R.id.voiceResultsTitle);
            String purchaseTransactionId = VmApp.getInstance().getPurchaseTransactionId();
            // Long ids are cut to eight characters plus an ellipsis. Example: a 12-character id
            // becomes its first 8 characters followed by "…". A 9-character id is kept whole.
            if (purchaseTransactionId.length() > 9) {
                purchaseTransactionId = purchaseTransactionId.substring(0, 8) + '\u2026';
            }
            // Hidden results count only outside PASS and TICKET modes, matching the second grid
            // shown below.
            int resultsCount = VmApp.getInstance().getNewsPending().size();
            if (tabMode != TabMode.PASS && tabMode != TabMode.TICKET) {
                resultsCount += VmApp.getInstance().getNewsHidden().size();
            }
            String voiceResultsTitleString =
                    String.format(getString(R.string.voiceResultsTitle),
                            purchaseTransactionId, resultsCount);
            voiceResultsTitle.setText(voiceResultsTitleString);
            voiceResultsTitle.setVisibility(View.VISIBLE);
            voiceResultsTitle.setContentDescription
                    (voiceResultsTitleString + getString(R.string.descriptionHeadline));
            final TouchScaleLayout buttonAgain = contentView.findViewById(R.id.buttonAgain);
            buttonAgain.setVisibility(View.VISIBLE);
            buttonAgain.setContentDescription(getString(R.string.voiceControlAgain)
                    + getString(R.string.descriptionButton));
            buttonAgain.setOnClickListener(this::onVoiceAgainClick);
            final TouchScaleLayout buttonChoose = contentView.findViewById(R.id.buttonChoose);
            buttonChoose.setVisibility(View.VISIBLE);
            buttonChoose.setContentDescription(getString(R.string.voiceControlButton)
                    + getString(R.string.descriptionButton));
            buttonChoose.setOnClickListener(this::onVoiceChooseClick);
            findViewById(R.id.productLayout).clearFocus();
            // The voice title is announced first, on its own line, before the usual header text.
            accessibilityText = voiceResultsTitleString + "\n"
                    + accessibilityText + getString(R.string.descriptionHeadline);
            root.setContentDescription(accessibilityText);
            // Waits for the first layout, then one second later makes the root focusable and
            // requests focus. The listener removes itself so this happens only once per build.
            root.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            root.postDelayed(() -> {
                                root.setFocusable(true);
                                root.setFocusableInTouchMode(true);
                                root.requestFocus();
                            }, 1000);
                            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            first = VmApp.getInstance().getNewsPending();
            if (tabMode != TabMode.PASS && tabMode != TabMode.TICKET) {
                second = VmApp.getInstance().getNewsHidden();
            } else {
                // In PASS and TICKET modes the second voice list is empty, so no second grid is
                // filled.
                second = new ArrayList<>();
            }
        } else {
            accessibilityText += getString(R.string.descriptionHeadline);
            root.setContentDescription(accessibilityText);
        }

        // Stored for onWindowFocusChanged and applyAccessibilityText, which announce it later.
        this.accessibilityText = accessibilityText;

        // 1つ目のアイテムリストがあれば
        if (!first.isEmpty()) {
            // アダプタを設定する
            final ProductGridAdapter productGridAdapter =
                    new ProductGridAdapter(this, layoutResourceId, first
                            , tabMode == TabMode.PAY);
            // On this freshly inflated grid, no adapter is set when first is empty, so later
            // updateProductList calls leave it alone. The adapter's last argument is true only in
            // PAY mode.
            productGrid.setAdapter(productGridAdapter);
            productGridAdapter.setListener(this);
        }

        // 2つ目のアイテムリストがあれば
        if (!second.isEmpty()) {
            // アダプタを設定する
            final ProductGridAdapter productGridAdapter =
                    new ProductGridAdapter(this, layoutResourceId, second
                            , tabMode == TabMode.PAY);
            productGridAdapter.setListener(this);
            // The second grid always gets its adapter. The grid, its line and its title are made
            // visible only outside PASS and TICKET modes.
            thirdProductGrid.setAdapter(productGridAdapter);
            if (tabMode != TabMode.PASS && tabMode != TabMode.TICKET) {
                thirdProductGrid.setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.line_third_product).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.drink_third_product_title).setVisibility(View.VISIBLE);
            }
        }

        // Example: PAY mode with first empty and second holding items gives false. PASS mode with
        // first empty gives true, whatever second holds.
        boolean isEmptyProduct =
                ((tabMode == TabMode.PASS || tabMode == TabMode.TICKET) && first.isEmpty()) ||
                        tabMode == TabMode.PAY && first.isEmpty() && second.isEmpty();

        String title = getString(isEmptyProduct
                ? R.string.strNoDrinkTitle : R.string.strDrinkTitle);
        // In fast mode a non-empty list shows the push-button instruction instead of the drink
        // title, and the fast-mode screen name is attached.
        if (!TabModeUtil.isFastMode(tabMode)) {
            tvTitle.setText(title);
        } else {
            if (isEmptyProduct) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText(getString(R.string.strPurchasePushButton));
            }
            VmApp.getInstance().attachDataStore(this,
                    "Coke ON Pay - 製品一覧_自販機のボタンで購入設定ON");
        }
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setContentDescription(tvTitle.getText()
                + getString(R.string.descriptionHeadline));

        // レポート用の決済種別を設定する
        currentPaymentType = PaymentReporter.Method.CASH.getValue();
        // CASH stays the reporting value for any mode not handled below.
        switch (tabMode) {
            case PAY:
                currentPaymentType = PaymentReporter.Method.PAY.getValue();

                final RelativeLayout payBackground = contentView.findViewById(R.id.pay_background);
                final ImageView walletImageView = contentView.findViewById(R.id.wallet_image);
                final TextView walletErrorText = contentView.findViewById(R.id.wallet_error_text);
                final View payLine = contentView.findViewById(R.id.pay_line);
                final ImageView payImageView = contentView.findViewById(R.id.pay_image);
                final TextView payErrorText = contentView.findViewById(R.id.pay_error_text);
                setupPayView(
                        payBackground,
                        walletImageView,
                        walletErrorText,
                        payLine,
                        payImageView,
                        payErrorText
                );
                break;
            case TICKET:
                // Tickets report as TICKET or PACK, depending on the payment type the helper finds
                // for this serial.
                VendingMachineController.PaymentType ticketType = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketSerial);
                if (ticketType == VendingMachineController.PaymentType.TICKET) {
                    currentPaymentType = PaymentReporter.Method.TICKET.getValue();
                } else {
                    currentPaymentType = PaymentReporter.Method.PACK.getValue();
                }
                break;
            case PASS:
                currentPaymentType = PaymentReporter.Method.PASS.getValue();
                break;
            default:
                break;
        }

        // The report covers the full fetched lists, even when voice results are shown instead.
        List<ProductInfo> list = new ArrayList<>();
        list.addAll(productInfoList);
        list.addAll(currentProductInfoList);
        PaymentReporter.reportProductList(this, list, currentPaymentType);

        // フッターアニメーションの準備
        float tabHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
        // Built with the tab height and the 250 ms duration.
        hideFooterAnimator = AnimationFactory.createPropertyAnimator(findViewById(R.id.footer_buttons), "translationY", 0.0F, tabHeight,
                animationDuration, new AccelerateInterpolator());
        showFooterAnimator = AnimationFactory.createPropertyAnimator(findViewById(R.id.footer_buttons), "translationY", tabHeight, 0.0F,
                animationDuration, new AccelerateInterpolator());

        // フッター追従の準備
        backgroundScroll = findViewById(R.id.sv_background);
        ConstraintLayout clFooterButtons = findViewById(R.id.footer_buttons);
        // These replace the two animators built above. Show moves the footer back to translationY
        // 0, and hide moves it down by the footer's height as measured now, which is 0 if it has
        // not been laid out yet.
        showFooterAnimator = ObjectAnimator.ofFloat(clFooterButtons, "translationY", 0.0F);
        hideFooterAnimator = ObjectAnimator
                .ofFloat(clFooterButtons, "translationY", clFooterButtons.getHeight());

        // Removing the previous listener keeps repeated rebuilds from stacking scroll listeners on
        // the same view.
        if (scrollListener != null) {
            backgroundScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = this::onScrollChanged;
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // While touch exploration is on, no scroll listener is added, so the footer never hides on
        // scroll.
        if (!accessibilityManager.isTouchExplorationEnabled()) {
            backgroundScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    public final void bindCheckView() {
        checkView = findViewById(R.id.product_check_view);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Setup order matters here. The progress and tab bindings are attached only when their
        // views exist in the layout. tabMode must be set before the headers, the root view and the
        // check view use it. bindCheckView must run before its listeners are set.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        final View footerButtons = findViewById(R.id.footer_buttons);
        if (footerButtons != null) {
            setConnectedBinding(ProgressBinding.bind(footerButtons));
        }
        final View paymentPopup = findViewById(R.id.payment_popup);
        if (paymentPopup != null) {
            setTabBinding(ChargeStatusBinding.bind(paymentPopup));
        }

        if (getIntent() != null) {
            // The intent must carry "tabMode" as the name of a TabMode constant; Enum.valueOf
            // throws on a null or unknown name.
            tabMode = ConnectedTabItemView.TabMode.valueOf(getIntent().getStringExtra("tabMode"));
        }
        setupConnectedHeaderPass(tabMode);
        bindCheckView();
        setupTabHeaderSafe(tabMode);

        closeButton = findViewById(R.id.btn_close);

        // Also records contentContainer, which every later setupProductGrids call needs.
        setupRootView();

        // チェック画面
        setupCheckViewListeners();

        // 音声操作
        ImageView voiceControl = findViewById(R.id.button_voice_control);
        // The voice control button appears only when voice control is enabled.
        if (VmApp.getInstance().isVoiceControl()) {
            voiceControl.setVisibility(View.VISIBLE);
            voiceControl.setOnClickListener(this::startVoiceControl);
            voiceControl.setContentDescription(getString(R.string.descriptionVoiceControl));
        } else {
            voiceControl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // リスト解除処理
        if (productGrid != null) {
            productGrid.setAdapter(null);
            productGrid = null;
            thirdProductGrid.setAdapter(null);
            thirdProductGrid = null;

            if (backgroundScroll != null && backgroundScroll.getViewTreeObserver() != null) {
                backgroundScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            }

            PayAuthorizeManager.INSTANCE.dismissPayLoadingDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The close button reads as a close action in PASS and PAY modes and as a disconnect
        // action in TICKET mode.
        switch (tabMode) {
            case PASS:
            case PAY:
                closeButton.setContentDescription(getString(R.string.strVendingConnectedCloseBtn) + getString(R.string.descriptionButton));
                break;

            case TICKET:
                closeButton.setContentDescription(getString(R.string.strDisconnect) + getString(R.string.descriptionButton));
                break;
        }

        // 自販機接続状態を確認する
        if (VendingMachineController.getInstance().isConnected2()) {

            // Intentから情報を読み出す
            readIntentExtras();

            // APIコール中の場合は処理しない
            if (loading) {
                // readIntentExtras has already run by this point, so ticket fields are refreshed
                // on every resume. Only the product loading is skipped while a fetch is running.
                Logger2.debug("API実行中です。");
                return;
            }

            // 商品一覧を表示する
            if (!TextUtils.isEmpty(VmApp.getInstance().getPurchaseTransactionId())) {
                // After voice control, the screen name for the mode is attached and the grids are
                // rebuilt from the stored lists without fetching. In TICKET mode the screen name
                // depends on the ticket's payment type.
                switch (tabMode) {
                    case TICKET:
                        VendingMachineController.PaymentType ticketType = TicketHelper.INSTANCE.getPaymentType(VendingMachineController
                                .getInstance().getCokeCardProducts(), ticketSerial);
                        if (ticketType == VendingMachineController.PaymentType.TICKET) {
                            VmApp.getInstance().attachDataStore(this,
                                    "ドリンクチケット - 製品一覧_音声操作後");
                        } else {
                            VmApp.getInstance().attachDataStore(this,
                                    "Coke ON 回数券 - 製品一覧_音声操作後");
                        }
                        break;
                    case PAY:
                        VmApp.getInstance().attachDataStore(this,
                                "Coke ON PAY - 製品一覧_音声操作後");
                        break;
                    case PASS:
                        VmApp.getInstance().attachDataStore(this,
                                "Coke ON PASS - 製品一覧_音声操作後");
                        break;
                }
                setupProductGrids();
                if (tabMode == TabMode.PAY || tabMode == TabMode.PASS) {
                    // Points stored by an earlier fetch are applied again to the rebuilt grid.
                    updateProductList(pointInfos);
                }
            } else {
                loadProducts();
            }
            // The check view is reset and given the current mode on every connected resume.
            checkView.resetItemTransform();
            checkView.setTabMode(tabMode);
            Logger2.debug("自販機再接続");
            // After a completed payment, the max-ticket dialog is shown on return to this screen.
            if (VendingMachineController.getInstance().isPaymentCompleted()) {
                VendingMachineController.getInstance().showMaxTicketDialog();
            }
        } else {
            // A lost connection closes the list instead of showing stale products.
            Logger2.info("自販機との接続が切れましたので、商品一覧画面を閉じる。");
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        Logger2.info("ホームボタンが押された");

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open check view; only a second press leaves the screen.
        if (checkView.getVisibility() == View.VISIBLE) {
            checkView.hide(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picks the footer animation from the scroll direction and avoids restarting one that is
     * already chosen. Example: lastScrollY 100 and currentScrollY 140 select hideFooterAnimator; a
     * later 120 selects showFooterAnimator. If the other animator is still running, the new one is
     * queued to start when that one ends, not started at once.
     */
    public final void animateFooter(int currentScrollY) {
        Animator targetAnimator = null;
        if (currentScrollY > lastScrollY) {
            targetAnimator = hideFooterAnimator;
        } else if (currentScrollY < lastScrollY) {
            targetAnimator = showFooterAnimator;
        }
        // An unchanged position (target null) or an unchanged direction starts nothing.
        if (currentFooterAnimator != targetAnimator && targetAnimator != null) {
            if (currentFooterAnimator != null && currentFooterAnimator.isRunning()) {

                Logger2.info("HomeActivity, animator.isRunning");
                Animator finalTargetAnimator = targetAnimator;
                Animator.AnimatorListener listener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                        // No-op
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // The listener removes itself so the queued animator starts only once.
                        animation.removeListener(this);
                        finalTargetAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {
                        // No-op
                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {
                        // No-op
                    }
                };
                if (currentFooterAnimator != null) {
                    currentFooterAnimator.addListener(listener);
                }
            } else {
                targetAnimator.start();
            }
        }
        // Assigned even when the target is null, so a pause in scrolling lets the same direction
        // start its animator again.
        currentFooterAnimator = targetAnimator;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only when focus arrives while auto-open is set. It shows the tab selection,
        // announces the tab description with the header, and after two seconds resets the root to
        // the header text alone.
        if (hasFocus && getAutoOpen()) {
            showTabSelection(this, tabMode);
            final ConstraintLayout root = findViewById(R.id.root);
            root.setContentDescription(tabDescription + "\n" + accessibilityText);
            Handler handler = new Handler();
            handler.postDelayed(() -> applyAccessibilityText(root), 2000);
        }
        // The settlement id is recorded on every focus change, and auto-open is cleared so the
        // announcement happens once.
        VmApp.getInstance().setAutoSelectedSettlement(tabMode.getId());
        setAutoOpen(false);
    }

    public static boolean isIntentInvalid(TabMode tabMode, Map<Long, CCDTicket> ticketMap, Intent intent) {
        // True only in TICKET mode when the type extra or the tickets-id extra is missing, or the
        // ticket map is null. Any other mode always passes.
        return tabMode == TabMode.TICKET && (!intent.hasExtra("ProductListActivity.type")
                || !intent.hasExtra("ProductListActivity.ticketsId")
                || ticketMap == null);
    }

    /**
     * Created with the instance, so both listeners exist before setupCheckViewListeners hands them
     * to the check view.
     */
    public View.OnClickListener dismissClickListener = this::onCheckViewDismissClick;
    public View.OnClickListener checkClickListener = ProductListActivity::onNoOpClick;
}
