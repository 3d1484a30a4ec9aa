/*
 * Runs a three-page drink ordering flow for a vending machine connected through
 * VendingMachineController, then hands the finished order to the purchase path chosen by tabMode.
 * On each resume it reads ticket data from the launching Intent, sends the machine's product list
 * to the server, parses the returned JSON product list and shows it on page 0. Tapping a product
 * moves to page 1 (temperature and cup size), and picking both moves to page 2 (taste options and
 * toppings). All pages write into one shared CoffeeRecipe together with selectedProduct and
 * selectedTemperature. The confirm button turns these into a Product order and shows the check
 * view, whose finish callback starts the PAY, PASS or TICKET exchange.
 */
package jp.co.galrevik.vmapp.ui.cvmproduct;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zaltador.cokeon.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.galrevik.cocacoladigitalticket.CCDTicket;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.vmapp.api.model.general.VmFavoriteVO;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseVendingActivity;
import jp.co.galrevik.vmapp.ui.cokecard.product.ProductListActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.cvmproduct.view.CvmOptionToppingSelectView;
import jp.co.galrevik.vmapp.ui.cvmproduct.view.CvmProductCheckView;
import jp.co.galrevik.vmapp.ui.cvmproduct.view.ProductTabFragment;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmProductVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmTemperatureVO;
import jp.co.galrevik.vmapp.ui.cvmproduct.vo.CvmToppingVO;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

import unnamed.ApiResponse;
import unnamed.BaseActivityTask;
import unnamed.BaseDialogFragment3;
import unnamed.ConnectedTabFragment;
import unnamed.ConnectedTabFragment2;
import unnamed.HttpAsyncTask;
import unnamed.ImageLoader;
import com.google.gson.Gson;
import unnamed.Logger2;
import unnamed.PassExchangeManager;
import unnamed.PayAuthorizeManager;
import unnamed.TicketExchangeErrorDialog;
import unnamed.VendingMachineApi;
import unnamed.VendingMachineController;
import unnamed.VibrateUtil;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.Product;
import unnamed.CoffeeRecipe;
import unnamed.CvmDialogs;
import unnamed.PaymentReporter;
import unnamed.ProductPagerAdapter;
import unnamed.TicketHelper;
import unnamed.TicketInfo;

/**
 * Holds the whole order state in public fields that the anonymous listeners below read and write
 * on the UI thread. Listener fields are instance initializers, so they exist before onCreate runs,
 * but they dereference recipe, selectedProduct and the fragments only when clicked.
 */
public class CvmProductListActivity extends BaseVendingActivity {

    /**
     * Assigned in requestProducts; onResume and every listener call extendConnectionTimeIfAllowed
     * on it, so it must be set by a first requestProducts call before any page is shown.
     */
    public VendingMachineController vmController;
    /**
     * Set by loadIntentData according to tabMode, then passed to the purchase or exchange manager
     * and to setPurchaseSession in onCheckFinished.
     */
    public CCDTicket ticket;
    /**
     * Page 0 of the pager, which shows the product menu and reports taps back through the callback
     * given to showProducts.
     */
    public ProductTabFragment productTabFragment;
    /**
     * Built by buildOrderItem when the confirm button is tapped; stays null when that build fails,
     * in which case the check view is not shown.
     */
    public Product orderProduct;
    public ViewPager2 viewPager;
    /**
     * Read from the "ProductListActivity.type" extra with a default of -1; requestProducts
     * compares it with 0 and 16 to pick flags for the ticket exchange error dialog.
     */
    public Integer ticketType;
    /**
     * Its meaning follows tabMode: the pay card code for PAY, the serial of the first unexchanged
     * pass for PASS, and the "ProductListActivity.ticketsId" extra for TICKET. It is sent with the
     * product data and used to look up the ticket payment type.
     */
    public Long ticketId;
    /**
     * Parsed from the "tabMode" extra in onCreate; it selects the screen labels, the price source,
     * the payment method string and the purchase call.
     */
    public ConnectedTabItemView.TabMode tabMode;
    /**
     * Same order as orderProduct but carrying the plain product name instead of the composed name
     * from buildCartItem; it is what gets reported and stored as the purchase session.
     */
    public Product confirmedProduct;
    /**
     * Set at the start of requestProducts and cleared on each failure and after the product list
     * is shown; while true, onResume returns before requesting again. The result-10 branch returns
     * without clearing it.
     */
    public boolean isApiRunning = false;
    /**
     * Parsed from the server response; kept so the back listeners can show the same list again
     * without another request.
     */
    public List<CvmProductVO> productList;
    /**
     * Bar that shows the selected product name during page changes; it is made visible and brought
     * to front, then hidden again once the pager has been told to move.
     */
    public RelativeLayout dummyBar;

    /**
     * メニューコードと商品名の対応
     */
    public Map<String, String> productNameMap = null;
    //多言語対応
    public String languageCode;
    /**
     * Page 1 of the pager; it owns the temperature and cup size image and layout maps that the two
     * page-1 listeners read.
     */
    public ConnectedTabFragment2 temperatureSizeFragment;
    /**
     * Page 2 of the pager; it owns the icon, image-resource, text and color maps for the coffee,
     * sugar and cream options.
     */
    public ConnectedTabFragment toppingFragment;

    /**
     * 選択された商品情報
     */
    public CvmProductVO selectedProduct;
    /**
     * 選択された温度情報
     */
    public CvmTemperatureVO selectedTemperature;
    /**
     * Product list read from the vending machine controller; it is both sent to the server and
     * searched by buildOrderItem for the entry matching the chosen drink.
     */
    public List<CCVMProduct> ccvmProductList;
    /**
     * 注文内容表示画面
     */
    public CvmProductCheckView productCheckView;
    /**
     * Selection built up across the three pages; a new instance is made after every successful
     * load, so earlier choices are dropped on each refresh.
     */
    public CoffeeRecipe recipe;

    /**
     * tabMode must be read before initViews because each fragment is built with it, and
     * languageCode must be set before any accessibility text is written by the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cvm_product);

        Intent startIntent = getIntent();
        if (startIntent != null) {
            // Enum.valueOf throws when the extra is missing or names no TabMode constant, so the
            // launching Intent must always carry a valid "tabMode" string.
            tabMode = ConnectedTabItemView.TabMode.valueOf(startIntent.getStringExtra("tabMode"));
        }

        // Compared with "en" in the listeners: English puts the selecting marker after the item
        // name, other languages put it before.
        languageCode = getString(R.string.language_code);

        initViews();

        setupConnectedHeader();
        setupTabHeaderSafe(tabMode);
        setupCheckDismiss();
    }

    /**
     * Each resume closes the screen if the machine link is gone, reloads the ticket data, and then
     * refetches products unless a request is already in flight.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Checked before anything else so a dropped connection never triggers a server request or
        // touches the views.
        if (!VendingMachineController.getInstance().isConnected2()) {
            Logger2.d("自販機との接続が切れましたので、商品一覧画面を閉じる。");
            finish();
            return;
        }
        // Must run before requestProducts because the request sends ticketId, which this step
        // fills in.
        loadIntentData();
        if (isApiRunning) {
            Logger2.v("API実行中です。");
            return;
        }
        // A refetch on every resume rebuilds the recipe and the menu, so choices made before
        // leaving the screen do not survive a return to it.
        requestProducts();
        // The check view's position is reset and its tab mode refreshed on each resume so an
        // earlier fade-out does not carry over.
        productCheckView.resetPosition();
        productCheckView.setTabMode(tabMode);
        vmController.extendConnectionTimeIfAllowed();
        // When the controller reports a finished payment, its max-ticket dialog is shown on top of
        // the refreshed list.
        if (vmController.isPaymentCompleted()) {
            vmController.showMaxTicketDialog();
        }
    }

    /**
     * Opens the tab selection only once: after it is shown and the settlement id is stored, the
     * auto-open flag is cleared so later focus gains do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getAutoOpen()) {
            showTabSelection(this, tabMode);
            VmApp.getInstance().setAutoSelectedSettlement(tabMode.getId());
            setAutoOpen(false);
        }
    }

    // 1画面目（メニュー一覧）・2画面目・3画面目の初期化
    public final void initViews() {
        // Builds the three pages in a fixed order, so pager positions 0, 1 and 2 are always menu,
        // temperature/size and toppings; setCurrentItem calls elsewhere depend on that order.
        viewPager = findViewById(R.id.cvm_product_select_view_pager);
        // 各Viewにタブモードを渡す
        productTabFragment = new ProductTabFragment(tabMode);
        // Like the other two pages, it gets tabMode at construction, so a change to tabMode after
        // onCreate does not reach the fragments.
        temperatureSizeFragment = new ConnectedTabFragment2(tabMode);
        toppingFragment = new ConnectedTabFragment(tabMode);

        // ViewListに設定した順にページが並ぶ。
        List<Fragment> fragmentList = new ArrayList<>();
        // The order of adds defines page positions; moving one breaks every setCurrentItem index
        // and the focus dispatch below.
        fragmentList.add(productTabFragment);
        fragmentList.add(temperatureSizeFragment);
        fragmentList.add(toppingFragment);

        // Keeping all three pages alive means their fragment views exist when listeners call
        // getView().findViewById on a page that is not showing.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // Swipes are also disabled after this, so pages change only through setCurrentItem from
        // the listeners.
        viewPager.setAdapter(new ProductPagerAdapter(this, fragmentList));
        // スクロール移動を無効にする。
        viewPager.setUserInputEnabled(false);
        // Viewが変更されたときに呼ばれる
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Focus goes to the page fragment only once scrolling settles, so a smooth
            // setCurrentItem does not fire it in the middle of the animation.
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    int currentPosition = viewPager.getCurrentItem();
                    // Any position other than 0 or 1 is treated as the topping page.
                    if (currentPosition == 0) {
                        productTabFragment.sendFocusEvent();
                    } else if (currentPosition == 1) {
                        temperatureSizeFragment.sendFocusEvent();
                    } else {
                        toppingFragment.sendFocusEvent();
                    }
                }
            }
        });

        dummyBar = findViewById(R.id.dummy_bar);

        // 注文内容表示画面
        productCheckView = findViewById(R.id.cvm_product_check_view);

        // Filled by each successful response and never cleared; a later response overwrites
        // entries for the same menu code and leaves older codes in place.
        productNameMap = new HashMap<>();
    }

    /**
     * Binds the dismiss listener held in a field, which already exists because field initializers
     * run before onCreate.
     */
    public void setupCheckDismiss() {
        productCheckView.setContentDescriptionDismissClickListener(dismissClickListener);
    }
    public final void dismissCheckView(View view) {
        // Guards against a layout without the check view; it fades out with false here and with
        // true from the back button.
        if (productCheckView != null) {
            productCheckView.fadeOut(false);
        }
    }

    /**
     * Tapping the check view's description area closes it through dismissCheckView.
     */
    public View.OnClickListener dismissClickListener = view -> dismissCheckView(view);
    public final void trackProductConfirm() {
        // Each of the four track methods records a screen label through VmApp.attachDataStore
        // chosen by tabMode; TICKET splits into two labels by payment type, and any other mode
        // records nothing.
        switch (tabMode) {
            case PAY:
                VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品確認(CVM)");
                break;
            case PASS:
                VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品確認(CVM)");
                break;
            case TICKET:
                // The payment type is looked up again on each call from the controller's current
                // card product list for ticketId rather than cached.
                VendingMachineController.PaymentType paymentTypeByCode = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId);
                if (paymentTypeByCode == VendingMachineController.PaymentType.PACK_TICKET) {
                    VmApp.getInstance().attachDataStore(this, "Coke ON 回数券 - 製品確認(CVM)");
                } else {
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品確認(CVM)");
                }
                break;
            default:
                break;
        }
    }

    public final void trackProductSelect() {
        switch (tabMode) {
            case PAY:
                VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品選択(CVM) - ホット/アイス・カップサイズ選択");
                break;
            case PASS:
                VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品選択(CVM) - ホット/アイス・カップサイズ選択");
                break;
            case TICKET:
                VendingMachineController.PaymentType paymentTypeByCode = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId);
                if (paymentTypeByCode == VendingMachineController.PaymentType.PACK_TICKET) {
                    VmApp.getInstance().attachDataStore(this, "Coke ON 回数券 - 製品選択(CVM) – ホット/アイス・カップサイズ選択");
                } else {
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品選択(CVM) - ホット/アイス・カップサイズ選択");
                }
                break;
            default:
                break;
        }
    }

    public final void trackToppingSelect() {
        switch (tabMode) {
            case PAY:
                VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品選択(CVM) - 味調整");
                break;
            case PASS:
                VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品選択(CVM) - 味調整");
                break;
            case TICKET:
                VendingMachineController.PaymentType paymentTypeByCode = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId);
                if (paymentTypeByCode == VendingMachineController.PaymentType.PACK_TICKET) {
                    VmApp.getInstance().attachDataStore(this, "Coke ON 回数券 - 製品選択(CVM) - 味調整");
                } else {
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品選択(CVM) – 味調整");
                }
                break;
            default:
                break;
        }
    }

    public final void trackMenuSelect() {
        switch (tabMode) {
            case PAY:
                VmApp.getInstance().attachDataStore(this, "Coke ON PAY - 製品選択(CVM) - メニュー選択");
                break;
            case PASS:
                VmApp.getInstance().attachDataStore(this, "Coke ON PASS - 製品選択(CVM) - メニュー選択");
                break;
            case TICKET:
                VendingMachineController.PaymentType paymentTypeByCode = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId);
                if (paymentTypeByCode == VendingMachineController.PaymentType.PACK_TICKET) {
                    VmApp.getInstance().attachDataStore(this, "Coke ON 回数券 - 製品選択(CVM) - メニュー選択");
                } else {
                    VmApp.getInstance().attachDataStore(this, "ドリンクチケット - 製品選択(CVM) - メニュー選択");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 商品一覧をサーバから取得する。
     */
    public final synchronized void requestProducts() {
        // Guarded by the activity monitor; it shows progress, reads the machine's product list,
        // sends it with the machine info to the server and builds page 0 from the reply.
        Logger2.d("setNewsVoList start.");
        // Set before the empty-list check so the flag and the progress indicator are always
        // paired; each early exit below clears both.
        isApiRunning = true;
        showProgress();
        vmController = VendingMachineController.getInstance();
        // The controller is looked up again here, so vmController is refreshed on every request.
        ccvmProductList = vmController.getProductList();

        // With no products from the machine there is nothing to send, so the request stops with
        // the "D1" general error dialog.
        if (ccvmProductList == null || ccvmProductList.isEmpty()) {
            Logger2.i("製品リストがありません。");
            isApiRunning = false;
            finishProgress();
            showVmGeneralErrorDialogFragment("D1", null);
            return;
        }
        // Machine info is optional; when it is absent the bottler code and brand list are sent as
        // null.
        CCVMInfo cvmInfo = vmController.getVmInfo();
        Integer bottlerCode = null;
        List<Integer> moneyBrandList = null;
        if (cvmInfo != null) {
            bottlerCode = cvmInfo.getBottlerCode();
            moneyBrandList = cvmInfo.getMoneyBrandList();
        }

        VendingMachineApi api = new VendingMachineApi();
        // The callback runs after the request completes and updates the views directly, so it
        // assumes it is delivered on the UI thread.
        api.sendVmProductData(ticketId, bottlerCode, moneyBrandList, ccvmProductList, new BaseActivityTask(this, this) {
            @Override
            public void onResponse(int resultCode, ApiResponse response) {
                Logger2.i("API通信中成功");
                Map<String, String> dataMap = response.getMap();
                // Integer.parseInt throws NumberFormatException if the reply has no numeric
                // "result" value, so every reply must carry one.
                int result = Integer.parseInt(dataMap.get("result"));
                // Result 10 shows the ticket exchange error dialog and returns before parsing;
                // progress and isApiRunning are left as they are on this path.
                if (result == 10) {
                    // The dialog flags are true only when ticketType equals 0 or 16 respectively;
                    // unboxing throws if ticketType was never set.
                    BaseDialogFragment3 dialog = TicketExchangeErrorDialog.newInstance(ticketType.intValue() == 0, ticketType.intValue() == 16);
                    // Any dialog button restarts the app from the splash screen through
                    // restartApp.
                    dialog.setResultListener((dialogInstance, which) -> restartApp(dialogInstance, which));
                    dialog.show(CvmProductListActivity.this.getFragmentManager(), "VmTicketExchangeErrorDialogFragment");
                    return;
                }
                Gson jsonParser = new Gson();
                // The TypeToken keeps the generic element type, so Gson builds CvmProductVO
                // objects instead of plain maps.
                Type type = new TypeToken<ArrayList<CvmProductVO>>() {
                }.getType();
                //電文から商品情報取得
                productList = (List<CvmProductVO>) jsonParser.fromJson(dataMap.get("product"), type);
                Logger2.d("CVMAPIパース結果" + productList.toString());
                //メニューコードと商品名を登録
                for (int i = 0; i < productList.size(); i++) {
                    // For duplicate menu codes the last product's name wins, since put overwrites
                    // the earlier entry.
                    productNameMap.put(productList.get(i).getProductMenu(), productList.get(i).getProductName());
                }
                //PAYの場合支払い情報を表示
                if (tabMode == ConnectedTabItemView.TabMode.PAY) {
                    // Must run before hasAvailableProduct because it may change each product's
                    // state from its available price, and that state decides availability.
                    checkAvailablePrices(productList);
                    RelativeLayout multiPaymentLayout = CvmProductListActivity.this.findViewById(R.id.cvm_pay_background);
                    ImageView multiPaymentImage = CvmProductListActivity.this.findViewById(R.id.cvm_wallet_image);
                    TextView multiPaymentText = CvmProductListActivity.this.findViewById(R.id.cvm_wallet_error_text);
                    View multiPaymentLine = CvmProductListActivity.this.findViewById(R.id.cvm_pay_line);
                    ImageView paymentImage = CvmProductListActivity.this.findViewById(R.id.cvm_pay_image);
                    TextView paymentText = CvmProductListActivity.this.findViewById(R.id.cvm_pay_error_text);
                    // Only in PAY mode is the payment panel filled; its views are looked up from
                    // the activity layout on each response.
                    bindPaymentViews(multiPaymentLayout, multiPaymentImage, multiPaymentText, multiPaymentLine, paymentImage, paymentText);
                }
                //交換可能な製品がなければエラー表示
                if (!hasAvailableProduct(productList)) {
                    // No product in state "0" means nothing can be chosen, so an error dialog with
                    // a no-op listener is shown and page 0 is left unfilled.
                    Logger2.d("製品がありません。");
                    BaseDialogFragment3 dialog = CvmDialogs.create();
                    dialog.setResultListener((dialogInstance, which) -> ignoreResult(dialogInstance, which));
                    VmApp.getInstance().attachDataStore(CvmProductListActivity.this, "製品選択エラー(CVM)");
                    CvmProductListActivity.this.finishProgress();
                    isApiRunning = false;
                    dialog.show(CvmProductListActivity.this.getFragmentManager(), "CvmNotExchangeProductsDialogFragment");
                } else {
                    CvmProductListActivity.this.finishProgress();
                    isApiRunning = false;
                    trackMenuSelect();
                    // A fresh recipe means every load starts with empty selections; selectProduct
                    // depends on this instance existing before any product tap arrives.
                    recipe = new CoffeeRecipe();
                    // The check view and the dummy bar are hidden so only the menu shows after a
                    // reload.
                    productCheckView.setVisibility(View.INVISIBLE);
                    dummyBar.setVisibility(View.INVISIBLE);
                    // Product taps from page 0 go through onProductSelect to selectProduct.
                    productTabFragment.showProducts(productList, productNameMap, product -> onProductSelect(product));
                }

                // Cash is the default for any tab mode not listed; TICKET maps to the ticket
                // method only for the TICKET payment type and to the pack method otherwise.
                String paymentMethod = PaymentReporter.Method.CASH.getValue();
                switch (tabMode) {
                    case PAY:
                        paymentMethod = PaymentReporter.Method.PAY.getValue();
                        break;
                    case PASS:
                        paymentMethod = PaymentReporter.Method.PASS.getValue();
                        break;
                    case TICKET:
                        paymentMethod = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId)
                                == VendingMachineController.PaymentType.TICKET ? PaymentReporter.Method.TICKET.getValue() : PaymentReporter.Method.PACK.getValue();
                        break;
                    default:
                        break;
                }
                // Reported after both branches, so the list is reported even when no product is
                // available.
                PaymentReporter.reportProductList(CvmProductListActivity.this, productList, paymentMethod);
            }

            // Used as the listener for the no-products dialog, so closing it leaves the activity
            // as it is.
            public void ignoreResult(BaseDialogFragment3 dialog, int which) {
                // no-op
            }

            // Starts the splash screen in a new task; this activity is not finished here.
            public final void restartApp(BaseDialogFragment3 dialog, int which) {
                //スプラッシュ画面から再起動する
                Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CvmProductListActivity.this.startActivity(intent);
            }

            // Forwards the page-0 callback to the activity's shared selection logic.
            public final void onProductSelect(CvmProductVO selectedProduct) {
                selectProduct(selectedProduct);
            }

            // Clears the running flag and progress first, so a failed request never blocks the
            // next onResume.
            @Override
            public void onError(int resultCode, HttpAsyncTask httpAsyncTask) {
                Logger2.i("API通信中エラーが発生しました。");
                isApiRunning = false;
                CvmProductListActivity.this.finishProgress();
                // Every result code other than 950 gets the "D2" general error dialog; 950 is
                // passed on to the base task's own handling.
                if (resultCode != 950) {
                    CvmProductListActivity.this.showVmGeneralErrorDialogFragment("D2", null);
                    return;
                }
                super.onError(resultCode, httpAsyncTask);
            }
        });
    }

    /**
     * Rejects the Intent through ProductListActivity.isIntentInvalid against the current ticket
     * map, then fills ticketType, ticketId and ticket for the current tabMode.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        Map<Long, CCDTicket> currentTicketMap = VmApp.getInstance().getTicketMap();
        // On a rejected Intent the screen finishes; the extra names are logged to show which value
        // was absent.
        if (intent == null || ProductListActivity.isIntentInvalid(tabMode, currentTicketMap, intent)) {
            Logger2.i("チケット情報を取得できないため処理を終了します。");
            if (intent != null) {
                Logger2.v("intent=" + intent + ", hasExtra(INTENT_KEY_TYPE)=" + intent.hasExtra("ProductListActivity.type") + ", hasExtra(INTENT_KEY_TICKETS_ID)=" + intent.hasExtra("ProductListActivity.ticketsId") + ", currentTicketMap=" + currentTicketMap);
            }
            finish();
            return;
        }
        // Defaults to -1 when the extra is missing; read for every tab mode, not only TICKET.
        ticketType = intent.getIntExtra("ProductListActivity.type", -1);
        switch (tabMode) {
            case PAY:
                // For PAY, both the id and the ticket come from the vending machine controller,
                // not from the Intent.
                ticketId = VendingMachineController.getInstance().getPayCardCode();
                ticket = VendingMachineController.getInstance().findTicket();
                break;
            case PASS:
                // For PASS, the first unexchanged pass from PassExchangeManager supplies both the
                // ticket and its serial.
                CCDTicket t = PassExchangeManager.INSTANCE.findUnexchangedTicket();
                ticket = t;
                ticketId = t.getTicketSerial();
                break;
            case TICKET:
                // For TICKET, the id comes from the Intent with -1 as default and the ticket is
                // looked up by it in the app's ticket map.
                ticketId = intent.getLongExtra("ProductListActivity.ticketsId", -1L);
                ticket = currentTicketMap.get(ticketId);
                break;
            default:
                break;
        }
    }

    //商品選択の共通処理
    public void selectProduct(CvmProductVO product) {
        // Shared by every page-0 callback: it stores the product, starts the recipe with its menu
        // code and name, resets page 1 for it and moves there.
        VibrateUtil.vibrate(this, 3, 0L, 0);
        trackProductSelect();
        vmController.extendConnectionTimeIfAllowed();
        Logger2.d("[CVM]選択されたproduct情報:" + product.toString());
        // selectedProduct is read later by the temperature, size and topping listeners and by
        // buildCartItem, so it must be set before page 1 is shown.
        selectedProduct = product;
        // Assumes recipe was created by a successful response; product taps are wired only after
        // that point.
        recipe.setProductMenu(product.getProductMenu());
        recipe.setProductName(product.getProductName());
        // The dummy bar shows the name from productNameMap, which is keyed by menu code, and is
        // filled as the response is parsed.
        TextView dumpbarProduct = findViewById(R.id.dummy_bar_product);
        dumpbarProduct.setText(productNameMap.get(product.getProductMenu()));
        //２画面目選択画面の毎回の初期化処理
        temperatureSizeFragment.setProductName(productNameMap.get(product.getProductMenu()), backToProductListClickListener);
        // Both button sets are bound every time a product is chosen, so page 1 always reflects the
        // newly selected product.
        temperatureSizeFragment.setPayProduct(product, temperatureClickListener);
        temperatureSizeFragment.setTicketProduct(product, cupSizeClickListener);

        Logger2.d("[CVM]製品選択時のRecipe情報" + recipe.toString());
        // Smooth scroll to page 1; the page-change callback then sends focus once scrolling stops.
        viewPager.setCurrentItem(1, true);

        // Same tab-mode-to-method mapping as after the product list loads, so list and select
        // reports use the same method value.
        String paymentMethod = PaymentReporter.Method.CASH.getValue();
        switch (tabMode) {
            case PAY:
                paymentMethod = PaymentReporter.Method.PAY.getValue();
                break;
            case PASS:
                paymentMethod = PaymentReporter.Method.PASS.getValue();
                break;
            case TICKET:
                paymentMethod = TicketHelper.INSTANCE.getPaymentType(VendingMachineController.getInstance().getCokeCardProducts(), ticketId)
                        == VendingMachineController.PaymentType.TICKET ? PaymentReporter.Method.TICKET.getValue() : PaymentReporter.Method.PACK.getValue();
                break;
            default:
                break;
        }
        PaymentReporter.reportSelect(CvmProductListActivity.this, product, paymentMethod);
    }

    //２画面目アイス・ホット選択
    public View.OnClickListener temperatureClickListener = new View.OnClickListener() {
        // The button's tag is the temperature code, which is used both as the key into the page's
        // image map and as the recipe value.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            String temperature = (String) view.getTag();

            Map<String, ImageView> pairs = temperatureSizeFragment.getTemperatureImageMap();
            //全ブランク
            for (Map.Entry<String, ImageView> temperaturepairs : pairs.entrySet()) {
                // Every temperature image is made visible, but only enabled ones get the blurred
                // frame; disabled ones keep the image they already have.
                temperaturepairs.getValue().setVisibility(View.VISIBLE);
                if (temperaturepairs.getValue().isEnabled()) {
                    temperaturepairs.getValue().setImageResource(R.mipmap.btn_size_blur_cvmticket);
                }
            }
            // The other button's description is reset to plain text and the tapped one gets the
            // selecting marker, so a screen reader announces only the current choice.
            if (view.getId() == R.id.cvm_ice_button) {
                temperatureSizeFragment.getView().findViewById(R.id.cvm_hot_button).setContentDescription(getString(R.string.cvm_temperature_hot) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                if (languageCode.equals("en")) {
                    view.setContentDescription(getString(R.string.cvm_temperature_ice) + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                } else {
                    view.setContentDescription(getString(R.string.descriptionTabSelecting) + getString(R.string.cvm_temperature_ice) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                }
            } else {
                temperatureSizeFragment.getView().findViewById(R.id.cvm_ice_button).setContentDescription(getString(R.string.cvm_temperature_ice) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                if (languageCode.equals("en")) {
                    view.setContentDescription(getString(R.string.cvm_temperature_hot) + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                } else {
                    view.setContentDescription(getString(R.string.descriptionTabSelecting) + getString(R.string.cvm_temperature_hot) + getString(R.string.descriptionTemperatureSelect) + getString(R.string.descriptionButton));
                }
            }

            // Tag "1" gets the ice panel image and any other tag gets the hot panel image.
            if (TextUtils.equals(temperature, "1")) {
                pairs.get(temperature).setImageResource(R.mipmap.cvm_ice_panel_select);
            } else {
                pairs.get(temperature).setImageResource(R.mipmap.cvm_hot_panel_select);
            }
            //該当温度取得
            for (CvmTemperatureVO temperatureVo : selectedProduct.getTemperature()) {
                // Keeps the last matching entry; if no entry matches the tag, selectedTemperature
                // keeps its earlier value.
                if (TextUtils.equals(temperatureVo.getCode(), temperature)) {
                    selectedTemperature = temperatureVo;
                }
            }
            //アイス・ホットセット
            recipe.setTemperature(temperature);
            // The image is chosen by comparing the tag with the cold constant from VmFavoriteVO,
            // not with the literal "1" used above.
            if (temperature.equals(String.valueOf(VmFavoriteVO.ProductTemperature.PRODUCT_TEMPERATURE_COLD.getTemperature()))) {
                recipe.setTemperatureImage(selectedProduct.getImageIce());
            } else {
                recipe.setTemperatureImage(selectedProduct.getImageHot());
            }
            Logger2.d("[CVM]アイス・ホット選択のRecipe情報" + recipe.toString());
            //サイズ選択済の場合次へ処理、違う場合サイズ選択ロジック
            if (recipe.getCupSize() == null) {
                // With no cup size yet, the size buttons are rebuilt for this temperature's
                // options and the user stays on page 1; for example, size "0" first and then
                // temperature "2" goes straight to the topping page.
                temperatureSizeFragment.updateCupSizeButtons(selectedTemperature, cupSizeClickListener);
            } else {
                // Both choices made, so page 1 is finished and the topping page is bound and
                // shown.
                showToppingPage();
            }
        }
    };

    //２画面目カップサイズ選択
    public View.OnClickListener cupSizeClickListener = new View.OnClickListener() {
        // Mirrors the temperature listener: the tag is the size code, used as the key into both
        // size maps and as the recipe value.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            String cupsize = (String) view.getTag();

            //imageView
            Map<String, ImageView> imagepairs = temperatureSizeFragment.getCupSizeImageMap();
            //全ブランク
            for (Map.Entry<String, ImageView> cupsizepairs : imagepairs.entrySet()) {
                // Enabled size frames are blurred and all size layouts hidden, so exactly one
                // layout is visible after this tap.
                cupsizepairs.getValue().setVisibility(View.VISIBLE);
                if (cupsizepairs.getValue().isEnabled()) {
                    cupsizepairs.getValue().setImageResource(R.mipmap.btn_size_blur_cvmticket);
                }
            }
            //LinearLayout
            Map<String, LinearLayout> linearpairs = temperatureSizeFragment.getCupSizeLayoutMap();
            //全非表示
            for (Map.Entry<String, LinearLayout> cupsizepairs : linearpairs.entrySet()) {
                // All layouts hide here, and the one for the tapped size is shown again after the
                // accessibility text is set.
                cupsizepairs.getValue().setVisibility(View.INVISIBLE);
            }

            //選択された場合、selectイメージ
            imagepairs.get(cupsize).setImageResource(R.mipmap.cvm_cup_panel_select);

            // The other size's frame is blurred by id as well, and its description reset, since
            // only the regular and large buttons are handled.
            if (view.getId() == R.id.cvm_regular_button) {
                View changeView = temperatureSizeFragment.getView().findViewById(R.id.cvm_large_button);
                ImageView largeFrame = changeView.findViewById(R.id.cvm_large_frame);
                largeFrame.setImageResource(R.mipmap.btn_size_blur_cvmticket);
                changeView.setContentDescription(getString(R.string.cvm_cupsize_large) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                if (languageCode.equals("en")) {
                    view.setContentDescription(getString(R.string.cvm_cupsize_regular) + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                } else {
                    view.setContentDescription(getString(R.string.descriptionTabSelecting) + getString(R.string.cvm_cupsize_regular) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                }
            } else {
                View changeView = temperatureSizeFragment.getView().findViewById(R.id.cvm_regular_button);
                ImageView regularFrame = changeView.findViewById(R.id.cvm_regular_frame);
                regularFrame.setImageResource(R.mipmap.btn_size_blur_cvmticket);
                changeView.setContentDescription(getString(R.string.cvm_cupsize_regular) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                if (languageCode.equals("en")) {
                    view.setContentDescription(getString(R.string.cvm_cupsize_large) + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                } else {
                    view.setContentDescription(getString(R.string.descriptionTabSelecting) + getString(R.string.cvm_cupsize_large) + getString(R.string.descriptionCupSizeSelect) + getString(R.string.descriptionButton));
                }
            }

            // The layout map must have an entry for every tag a size button can carry, or get
            // returns null and this call throws.
            temperatureSizeFragment.getCupSizeLayoutMap().get(cupsize).setVisibility(View.VISIBLE);
            //カップサイズセット
            recipe.setCupSize(cupsize);

            // The size is stored before the check, so a later temperature tap sees it set and
            // moves straight to toppings.
            Logger2.d("[CVM]サイズ選択のRecipe情報" + recipe.toString());
            //アイス・ホット選択済　場合次へ、違う場合　アイス・ホット選択ロジック
            if (recipe.getTemperature() == null) {
                // With no temperature yet, the temperature buttons are rebuilt and page 1 stays on
                // screen.
                temperatureSizeFragment.updateTemperatureButtons(selectedProduct, temperatureClickListener);
            } else {
                showToppingPage();
            }
        }
    };

    //2画面目から1画面目へ戻る
    public View.OnClickListener backToProductListClickListener = new View.OnClickListener() {
        // Returns from page 1 to the menu with the product cleared from the recipe and the list
        // shown again from the cached productList.
        @Override
        public void onClick(View view) {
            // The recipe object is kept and only its product part cleared, so recipe stays
            // non-null for the next product tap.
            recipe.clearProduct();
            trackMenuSelect();
            vmController.extendConnectionTimeIfAllowed();
            // The list is rebound with a new callback, so taps still reach selectProduct after the
            // return.
            productTabFragment.showProducts(productList, productNameMap, product -> onSelect(product));
            viewPager.setCurrentItem(0, true);
            Logger2.d("[CVM]2画面目から1画面目へ戻る場合のレシピ情報" + recipe.toString());
        }

        public final void onSelect(CvmProductVO selectedProduct) {
            selectProduct(selectedProduct);
        }
    };

    //3画面目から1画面目へ戻る
    public View.OnClickListener backToMenuClickListener = new View.OnClickListener() {
        // Same return to the menu as from page 1, but it also hides the dummy bar and lets touches
        // through it, since page 2 leaves it in front.
        @Override
        public void onClick(View view) {
            recipe.clearProduct();
            Logger2.d("[CVM]3画面目から1画面目へ戻る場合のレシピ情報" + recipe.toString());
            dummyBar.setVisibility(View.INVISIBLE);
            trackMenuSelect();
            vmController.extendConnectionTimeIfAllowed();
            productTabFragment.showProducts(productList, productNameMap, product -> onSelect(product));
            Logger2.d(recipe.toString());
            viewPager.setCurrentItem(0, true);
            // The pass listener returns false, so the bar no longer absorbs touches once the menu
            // shows.
            dummyBar.setOnTouchListener(passTouchListener);
        }

        public final void onSelect(CvmProductVO selectedProduct) {
            selectProduct(selectedProduct);
        }
    };

    /**
     * Binds page 2 to the current recipe and selectedTemperature, then moves there; it assumes
     * both temperature and size have been chosen.
     */
    public final void showToppingPage() {
        trackToppingSelect();
        vmController.extendConnectionTimeIfAllowed();
        // The bar is shown with the product name and brought to front during the move, then hidden
        // once setCurrentItem has been called.
        dummyBar.setVisibility(View.VISIBLE);
        TextView dumpbarProduct = findViewById(R.id.dummy_bar_product);
        dumpbarProduct.setText(productNameMap.get(selectedProduct.getProductMenu()));
        dummyBar.bringToFront();
        // 第２画面目
        toppingFragment.bindSecondStep(recipe, productNameMap.get(selectedProduct.getProductMenu()), backToSizeClickListener, backToMenuClickListener);
        // コーヒー
        toppingFragment.bindCoffeeOptions(selectedTemperature, recipe, coffeeClickListener, sugarClickListener, creamClickListener);
        // ココア
        toppingFragment.bindCocoaOptions(selectedTemperature, recipe, cocoaClickListener, caramelClickListener);
        // 確認ボタン
        toppingFragment.setCheckButtonListener(confirmClickListener);
        // The two page-2 back images get no-op listeners, so taps on them are taken and do
        // nothing; leaving back goes through the listeners given to bindSecondStep.
        toppingFragment.getView().findViewById(R.id.back_button_image).setOnClickListener(view -> ignoreBackClick(view));
        toppingFragment.getView().findViewById(R.id.ice_hot_cup_size_back_button_image).setOnClickListener(view -> ignoreClick(view));
        viewPager.setCurrentItem(2, true);
        // Hidden after the move is requested; the pass listener keeps the hidden bar from taking
        // touches.
        dummyBar.setVisibility(View.INVISIBLE);
        dummyBar.setOnTouchListener(passTouchListener);
    }

    public final boolean hasAvailableProduct(List<CvmProductVO> productList) {
        // An empty or null list counts as having nothing available, which sends the caller to the
        // error dialog.
        if (productList == null || productList.isEmpty()) {
            return false;
        }
        for (CvmProductVO productVo : productList) {
            // Only state "0" counts as available; for example, states "1","0" return true and
            // "1","1" return false.
            if (TextUtils.equals(productVo.getState(), "0")) {
                return true;
            }
        }
        return false;
    }

    public final void checkAvailablePrices(List<CvmProductVO> productList) {
        // Repeats the caller's PAY check so the method leaves states untouched in any other mode.
        if (tabMode != ConnectedTabItemView.TabMode.PAY) {
            return;
        }
        for (CvmProductVO productVo : productList) {
            // Each product updates its own state in place, so productList itself carries the new
            // states into hasAvailableProduct and page 0.
            productVo.checkAvailablePriceAndUpdateState();
        }
    }

    public final void applyToppingStates(Map<String, ImageView> iconMap, Map<String, Integer> iconImageMap, Map<String, TextView> textMap, Map<String, Integer> textColorMap, String keyPrefix) {
        for (Map.Entry<String, ImageView> entry : iconMap.entrySet()) {
            // Resets every enabled option to its unselected look: the image and color are looked
            // up by keyPrefix plus the option key, for example keyPrefix + "3".
            if (entry.getValue().isEnabled()) {
                // The image map must hold keyPrefix + key for every enabled icon; a missing entry
                // unboxes null and throws.
                entry.getValue().setImageResource(iconImageMap.get(keyPrefix + entry.getKey()).intValue());
            }
        }
        for (Map.Entry<String, TextView> entry : textMap.entrySet()) {
            if (entry.getValue().isEnabled()) {
                // Disabled texts keep their current color; only enabled ones are reset from the
                // color map.
                entry.getValue().setTextColor(getColor(textColorMap.get(keyPrefix + entry.getKey()).intValue()));
            }
        }
    }

    public final void bindPaymentViews(RelativeLayout layout, ImageView multiPaymentImage, TextView multiPaymentText, View multiPaymentLine, ImageView paymentImage, TextView paymentText) {
        String cardTypeImageUrl;
        // The panel is always shown, and the multi-payment row is shown only when VmApp reports
        // multi-payment.
        layout.setVisibility(View.VISIBLE);
        // With multi-payment on, the brand image is loaded, or the fallback text shown when no URL
        // is set, and the screen reader text adds the multi-payment label before the card type
        // label.
        if (VmApp.getInstance().isMultiPayment()) {
            multiPaymentImage.setVisibility(View.VISIBLE);
            multiPaymentLine.setVisibility(View.VISIBLE);
            cardTypeImageUrl = VmApp.getInstance().getMultiPaymentCardBrandImageUrl();
            if (TextUtils.isEmpty(cardTypeImageUrl)) {
                multiPaymentImage.setVisibility(View.GONE);
                multiPaymentText.setVisibility(View.VISIBLE);
            } else {
                loadImage(cardTypeImageUrl, multiPaymentImage, multiPaymentText);
            }
            String voiceOverText = getString(R.string.payMultiPaymentDescription) + VmApp.getInstance().getCardTypeLabel();
            layout.setContentDescription(voiceOverText);
        } else {
            multiPaymentImage.setVisibility(View.GONE);
            multiPaymentLine.setVisibility(View.GONE);
            multiPaymentText.setVisibility(View.GONE);
            String voiceOverText = VmApp.getInstance().getCardTypeLabel();
            layout.setContentDescription(voiceOverText);
        }
        // The same local is reused for the authorized card's image; an empty URL shows the card
        // type text instead of an image.
        cardTypeImageUrl = VmApp.getInstance().getAuthorizeCardTypeImage();
        if (TextUtils.isEmpty(cardTypeImageUrl)) {
            paymentImage.setVisibility(View.GONE);
            paymentText.setVisibility(View.VISIBLE);
            paymentText.setText(VmApp.getInstance().getCardTypeText());
        } else {
            loadImageWithFallback(cardTypeImageUrl, paymentImage, paymentText);
        }
    }

    // 読み込み失敗時はカード種別のテキストを表示する
    private void loadImageWithFallback(String imageUrl, ImageView imageView, TextView errorText) {
        // The fallback text is hidden before loading and shown, filled with the card type text,
        // only when the load fails.
        errorText.setVisibility(View.GONE);
        // The target is given the activity and the application context; onLoadCleared does
        // nothing, so the last drawable set stays on the view.
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                imageView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(VmApp.getInstance().getCardTypeText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(drawable);
            }
        }, new RequestOptions(), imageUrl, this, VmApp.getAppContext());
    }

    // 読み込み失敗時はエラーテキストを表示する
    private void loadImage(String imageUrl, ImageView imageView, TextView errorText) {
        // Same load as the fallback version, but on failure it only shows the error text as
        // already laid out, without setting any text.
        errorText.setVisibility(View.GONE);
        ImageLoader.load(new CustomTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable drawable) {
                imageView.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {
            }

            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(drawable);
            }
        }, new RequestOptions(), imageUrl, this, VmApp.getAppContext());
    }

    /**
     * Turns the recipe into an order: it picks the topping entry, maps it to a bottler code, finds
     * the machine product with the same key and builds the cart item with the price for the tab
     * mode.
     */
    public final Product buildOrderItem(CoffeeRecipe recipeInfo, CvmTemperatureVO temperatureVo, CvmProductVO productVo, List<CCVMProduct> allProductList) {
        Logger2.d("[CVM]チケットを使う場合のレシピ情報" + recipeInfo.toString());
        // The topping key is cup size, coffee and cocoa joined as strings, for example "0" + "3" +
        // "1" gives "031"; the map must hold that key or getUpperCode throws.
        CvmToppingVO selectTopping = temperatureVo.getTopping().get(recipeInfo.getCupSize() + recipeInfo.getCoffee() + recipeInfo.getCocoa());
        Long bottlerProductCode = recipeInfo.lookupBottlerCode(selectTopping.getUpperCode());
        // A looked-up code of 0 counts as invalid, so a general error dialog is shown and null
        // tells the caller to stop.
        if (bottlerProductCode.longValue() == 0L) {
            Logger2.e("bottlerProductCode が不正なためエラー");
            // エラーメッセージを表示
            showVmGeneralErrorDialogFragment();
            return null;
        }
        // Only the code's first three digits, the temperature and the product state are matched,
        // so different codes sharing those three digits match the same machine product.
        String targetKey = buildTargetKey(bottlerProductCode, recipeInfo, productVo);
        Logger2.d("[CVM]targetKey=>" + targetKey);
        CCVMProduct ccvmProduct = findMatchingProduct(allProductList, targetKey);
        // No machine product with the same key also shows the general error dialog and returns
        // null.
        if (ccvmProduct == null) {
            Logger2.e("bottlerProductCode + temperature + statusが一致するCCVMproductが存在しないためエラー");
            // エラーメッセージを表示
            showVmGeneralErrorDialogFragment();
            return null;
        }
        // PAY prices come from the topping entry and every other mode uses the machine product's
        // price.
        int price = resolvePrice(selectTopping, ccvmProduct);
        // The new machine product takes the looked-up bottler code but copies temperature, state
        // and money list from the matched entry.
        CCVMProduct targetCcvmProduct = new CCVMProduct(bottlerProductCode.longValue(), ccvmProduct.getTemperature(), ccvmProduct.getState(), price, ccvmProduct.getMoneyList());
        Logger2.d("[CVM]ccvmProduct.productCode:" + targetCcvmProduct.getBottlerProductCode());
        return buildCartItem(selectTopping, targetCcvmProduct);
    }

    // 製品コードの先頭3桁_温度_状態
    public final String buildTargetKey(Long bottlerProductCode, CoffeeRecipe recipeInfo, CvmProductVO productVo) {
        // For example, code 123456, temperature "2" and state "0" give "123_2_0"; the code must
        // have at least three digits or substring throws.
        return String.valueOf(bottlerProductCode).substring(0, 3) + "_" + recipeInfo.getTemperature() + "_" + productVo.getState();
    }

    // 製品コードの先頭3桁_温度_状態
    public final String buildProductKey(CCVMProduct product) {
        // Same format as buildTargetKey, so both sides of the comparison in findMatchingProduct
        // are built from the same rule.
        return String.valueOf(product.getBottlerProductCode()).substring(0, 3) + "_" + product.getTemperature() + "_"
                + product.getState();
    }

    /**
     * Returns the first product whose key matches in list order, or null when none does; every
     * candidate key is logged as it is checked.
     */
    @Nullable
    public final CCVMProduct findMatchingProduct(List<CCVMProduct> allProductList, String targetKey) {
        for (CCVMProduct product : allProductList) {
            Logger2.d("CCvmProductList_key=>" + buildProductKey(product));
            if (TextUtils.equals(targetKey, buildProductKey(product))) {
                return product;
            }
        }
        Logger2.d("[CVM]一致するCCVMProductなし");
        return null;
    }

    public final int resolvePrice(CvmToppingVO selectTopping, CCVMProduct ccvmProduct) {
        if (tabMode == ConnectedTabItemView.TabMode.PAY) {
            // In PAY mode a missing topping price becomes -1 instead of throwing.
            return (selectTopping.getPrice() == null) ? -1 : selectTopping.getPrice().intValue();
        }
        return ccvmProduct.getPrice();
    }

    public final Product buildCartItem(CvmToppingVO selectTopping, CCVMProduct targetCcvmProduct) {
        // Size "0" is shown as regular, "1" as large, and any other value as an empty string.
        String size = TextUtils.equals(recipe.getCupSize(), "0")
                ? "レギュラー"
                : TextUtils.equals(recipe.getCupSize(), "1")
                ? "ラージ"
                : "";
        String temperatureStr = "";
        // Reads the activity's recipe field, not the recipeInfo passed to buildOrderItem; parseInt
        // throws if no temperature was chosen.
        int temperatureInt = Integer.parseInt(recipe.getTemperature());

        // 1 maps to ice and 2 to hot; any other number leaves the label empty but is still stored
        // as the temperature.
        switch (temperatureInt) {
            case 1:
                temperatureStr = "アイス";
                break;
            case 2:
                temperatureStr = "ホット";
                break;
            default:
                break;
        }

        // For example, product name "A", temperature 2 and size "1" give "A_ホット_ラージ";
        // confirmClickListener later replaces this with the plain name.
        String productName = selectedProduct.getProductName() + "_" + temperatureStr + "_" + size;
        // The ccjc code is parsed as a Long from the topping, and the price is taken from the
        // machine product built in buildOrderItem.
        return new Product(
                selectedProduct.getBrand(),
                productName,
                size,
                null,
                Integer.valueOf(temperatureInt),
                Long.valueOf(selectTopping.getCcjcProductCode()),
                selectTopping.getJsProductsCode(),
                targetCcvmProduct,
                Integer.valueOf(targetCcvmProduct.getPrice()),
                selectedProduct
        );
    }

//-------------------------------------------------------味調整画面-------------------------------------------------------

    //3画面目から2画面目へ戻る
    public View.OnClickListener backToSizeClickListener = new View.OnClickListener() {
        // Returns from page 2 to page 1 with the cup size cleared and both button sets rebound for
        // the same product, so the user picks a size again.
        @Override
        public void onClick(View view) {
            // Only the size is cleared here; which other recipe values survive decides whether a
            // size tap on page 1 goes straight back to page 2.
            recipe.clearCupSize();
            Logger2.d("[CVM]3画面目から2画面目へ戻る場合のレシピ情報" + recipe.toString());
            // As in showToppingPage, the bar shows the product name in front during the move and
            // is hidden afterwards.
            dummyBar.setVisibility(View.VISIBLE);
            TextView dumpbarProduct = findViewById(R.id.dummy_bar_product);
            dumpbarProduct.setText(productNameMap.get(selectedProduct.getProductMenu()));
            dummyBar.bringToFront();
            trackProductSelect();
            vmController.extendConnectionTimeIfAllowed();
            // Rebinding the name row also rewires its back button to
            // backToProductListClickListener.
            temperatureSizeFragment.setProductName(productNameMap.get(selectedProduct.getProductMenu()), backToProductListClickListener);
            temperatureSizeFragment.setPayProduct(selectedProduct, temperatureClickListener);
            temperatureSizeFragment.setTicketProduct(selectedProduct, cupSizeClickListener);
            Logger2.d(recipe.toString());
            // The pass listener that ends up on the bar returns false, so the hidden bar does not
            // take touches on page 1.
            viewPager.setCurrentItem(1, true);
            dummyBar.setOnTouchListener(blockTouchListener);
            dummyBar.setVisibility(View.INVISIBLE);
            dummyBar.setOnTouchListener(passTouchListener);
        }
    };

    //コーヒー選択
    public View.OnClickListener coffeeClickListener = new View.OnClickListener() {
        // Marks the tapped coffee strength as selected, resets the others to their enabled look
        // and rewrites each option's screen reader text.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            //タグ取得
            String coffee = (String) view.getTag();
            // All four maps are keyed by the option tag; the image and color maps add enablePrefix
            // or selectedPrefix in front of it.
            Map<String, ImageView> iconMap = toppingFragment.getCoffeeIconMap();
            Map<String, Integer> iconImageMap = toppingFragment.getCoffeeIconImageMap();
            Map<String, TextView> textMap = toppingFragment.getCoffeeTextMap();
            Map<String, Integer> textColorMap = toppingFragment.getCoffeeTextColorMap();

            // Every enabled option is reset first, so only the tapped option ends with the
            // selected image and color.
            applyToppingStates(
                    iconMap,
                    iconImageMap,
                    textMap,
                    textColorMap,
                    CvmOptionToppingSelectView.enablePrefix
            );

            // タグに合わせて選択された状態にする
            iconMap.get(coffee).setImageResource(iconImageMap.get(CvmOptionToppingSelectView.selectedPrefix + coffee));
            // The selected image and color maps must hold selectedPrefix plus this tag, or
            // unboxing null throws.
            textMap.get(coffee).setTextColor(getColor(textColorMap.get(CvmOptionToppingSelectView.selectedPrefix + coffee).intValue()));
            // The coffee value becomes part of the topping key in buildOrderItem, so the tag
            // values must match the topping map keys.
            recipe.setCoffee(coffee);
            // Key "1" reads as minor, "3" as normal, and any other key as the remaining label;
            // only the tapped key gets the selecting marker.
            for (Map.Entry<String, ImageView> imageview : iconMap.entrySet()) {
                String coffeeSizeString;
                switch (imageview.getKey()) {
                    case "1":
                        coffeeSizeString = getString(R.string.descriptionToppingMinor);
                        break;
                    case "3":
                        coffeeSizeString = getString(R.string.descriptionToppingNormal);
                        break;
                    default:
                        coffeeSizeString = getString(R.string.descriptionToppingPoly);
                        break;
                }
                // English puts the marker after the strength name, other languages put it before.
                if (imageview.getKey().equals(coffee)) {
                    if (languageCode.equals("en")) {
                        imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionCoffee));
                    } else {
                        imageview.getValue().setContentDescription(getString(R.string.descriptionTabSelecting) + coffeeSizeString + getString(R.string.descriptionCoffee));
                    }
                } else {
                    imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionCoffee));
                }
            }
            Logger2.d("[CVM]コーヒー選択時のレシピ情報" + recipe.toString());
        }
    };

    //砂糖選択
    public View.OnClickListener sugarClickListener = new View.OnClickListener() {
        // Same pattern as the coffee listener for sugar, with an extra key "0" that reads as none.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            //タグ取得
            String sugar = (String) view.getTag();
            Map<String, Integer> iconImageMap = toppingFragment.getSugarIconImageMap();
            Map<String, ImageView> iconMap = toppingFragment.getSugarIconMap();
            Map<String, TextView> textMap = toppingFragment.getSugarTextMap();
            Map<String, Integer> textColorMap = toppingFragment.getSugarTextColorMap();

            applyToppingStates(
                    iconMap,
                    iconImageMap,
                    textMap,
                    textColorMap,
                    CvmOptionToppingSelectView.enablePrefix
            );

            // タグに合わせて選択された状態にする
            iconMap.get(sugar).setImageResource(iconImageMap.get(CvmOptionToppingSelectView.selectedPrefix + sugar));
            textMap.get(sugar).setTextColor(getColor(textColorMap.get(CvmOptionToppingSelectView.selectedPrefix + sugar).intValue()));
            // Sugar is stored on the recipe but is not part of the topping key built in
            // buildOrderItem.
            recipe.setSugar(sugar);
            for (Map.Entry<String, ImageView> imageview : iconMap.entrySet()) {
                String coffeeSizeString;
                switch (imageview.getKey()) {
                    // Key "0" reads as none, "1" as minor, "3" as normal, and anything else as the
                    // remaining label.
                    case "0":
                        coffeeSizeString = getString(R.string.descriptionToppingNo);
                        break;
                    case "1":
                        coffeeSizeString = getString(R.string.descriptionToppingMinor);
                        break;
                    case "3":
                        coffeeSizeString = getString(R.string.descriptionToppingNormal);
                        break;
                    default:
                        coffeeSizeString = getString(R.string.descriptionToppingPoly);
                        break;
                }
                if (imageview.getKey().equals(sugar)) {
                    if (languageCode.equals("en")) {
                        imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionSugar));
                    } else {
                        imageview.getValue().setContentDescription(getString(R.string.descriptionTabSelecting) + coffeeSizeString + getString(R.string.descriptionSugar));
                    }

                } else {
                    imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionSugar));
                }
            }
            Logger2.d("[CVM]砂糖選択のレシピ情報" + recipe.toString());
        }
    };

    //クリーム選択
    public View.OnClickListener creamClickListener = new View.OnClickListener() {
        // Same pattern as the sugar listener for cream, with the same four description keys.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            //タグ取得
            String cream = (String) view.getTag();
            Map<String, Integer> iconImageMap = toppingFragment.getCreamIconImageMap();
            Map<String, ImageView> iconMap = toppingFragment.getCreamIconMap();
            Map<String, TextView> textMap = toppingFragment.getCreamTextMap();
            Map<String, Integer> textColorMap = toppingFragment.getCreamTextColorMap();

            // The text maps are fetched from the fragment again here instead of using the locals,
            // which come from the same getters.
            applyToppingStates(
                    iconMap,
                    iconImageMap,
                    toppingFragment.getCreamTextMap(),
                    toppingFragment.getCreamTextColorMap(),
                    CvmOptionToppingSelectView.enablePrefix
            );

            // タグに合わせて選択された状態にする
            iconMap.get(cream).setImageResource(iconImageMap.get(CvmOptionToppingSelectView.selectedPrefix + cream));
            textMap.get(cream).setTextColor(getColor(textColorMap.get(CvmOptionToppingSelectView.selectedPrefix + cream).intValue()));
            // Cream is stored on the recipe but, like sugar, is not part of the topping key.
            recipe.setCream(cream);
            for (Map.Entry<String, ImageView> imageview : iconMap.entrySet()) {
                String coffeeSizeString;
                switch (imageview.getKey()) {
                    case "0":
                        coffeeSizeString = getString(R.string.descriptionToppingNo);
                        break;
                    case "1":
                        coffeeSizeString = getString(R.string.descriptionToppingMinor);
                        break;
                    case "3":
                        coffeeSizeString = getString(R.string.descriptionToppingNormal);
                        break;
                    default:
                        coffeeSizeString = getString(R.string.descriptionToppingPoly);
                        break;
                }
                if (imageview.getKey().equals(cream)) {
                    if (languageCode.equals("en")) {
                        imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionTabSelecting) + getString(R.string.descriptionCream));
                    } else {
                        imageview.getValue().setContentDescription(getString(R.string.descriptionTabSelecting) + coffeeSizeString + getString(R.string.descriptionCream));
                    }

                } else {
                    imageview.getValue().setContentDescription(coffeeSizeString + getString(R.string.descriptionCream));
                }
            }
            Logger2.d("[CVM]クリーム選択のレシピ情報" + recipe.toString());
        }
    };

    //ココア選択
    public View.OnClickListener cocoaClickListener = new View.OnClickListener() {
        // Toggles cocoa using the view's selected state, updating its label, color, image and
        // screen reader text to match.
        @Override
        public void onClick(View view) {
            VibrateUtil.vibrate(CvmProductListActivity.this, 3, 0L, 0);
            TextView cocoaText = toppingFragment.getView().findViewById(R.id.cvm_topping_cocoa_txt);
            ImageView cocoaImage = toppingFragment.getView().findViewById(R.id.cvm_topping_cocoa);
            //toggle処理 選択状態と未選択
            if (view.isSelected()) {
                // A selected view becomes unselected and stores cocoa "0"; an unselected one
                // becomes selected and stores "1".
                view.setContentDescription(getString(R.string.descriptionAddCocoa) + getString(R.string.descriptionSelectTopping) + getString(R.string.descriptionButton));
                //未選択状態に設定
                view.setSelected(false);
                cocoaText.setText(R.string.cvm_topping_cocoa_add_not_select);
                cocoaText.setTextColor(CvmProductListActivity.this.getColor(R.color.cvm_text_color));
                cocoaImage.setImageResource(R.mipmap.cvm_topping_panel_unselected);
                // The stored "0" or "1" is the last part of the topping key, so this toggle picks
                // a different topping entry in buildOrderItem.
                recipe.setCocoa("0");
            } else {
                view.setContentDescription(getString(R.string.descriptionCocoaAddNotSelect) + getString(R.string.descriptionSelectTopping) + getString(R.string.descriptionButton));
                //選択状態に設定
                view.setSelected(true);
                cocoaText.setText(R.string.cvm_topping_cocoa_soldout);
                cocoaText.setTextColor(CvmProductListActivity.this.getColor(R.color.brown));
                cocoaImage.setImageResource(R.mipmap.btn_caramel_selected_cvmticket);
                recipe.setCocoa("1");
            }
            Logger2.d("[CVM]ココア選択のレシピ情報" + recipe.toString());
        }
    };

    //キャラメル選択
    public View.OnClickListener caramelClickListener = new View.OnClickListener() {
        // Toggles caramel the same way as cocoa, using the view's selected state and storing "0"
        // or "1" on the recipe.
        @Override
        public void onClick(View view) {
            TextView caramelText = toppingFragment.getView().findViewById(R.id.cvm_topping_caramel_txt);
            ImageView caramelImage = toppingFragment.getView().findViewById(R.id.cvm_topping_caramel);
            //toggle処理 選択状態 と未選択
            if (view.isSelected()) {
                view.setContentDescription(getString(R.string.descriptionAddCaramel) + getString(R.string.descriptionSelectTopping) + getString(R.string.descriptionButton));
                //未選択状態に設定
                view.setSelected(false);
                caramelText.setText(R.string.cvm_topping_caramel_add_not_select);
                caramelText.setTextColor(CvmProductListActivity.this.getColor(R.color.cvm_text_color));
                caramelImage.setImageResource(R.mipmap.cvm_topping_panel_unselected);
                // Caramel is stored on the recipe but is not part of the topping key built in
                // buildOrderItem.
                recipe.setCaramel("0");
            } else {
                view.setContentDescription(getString(R.string.descriptionCaramelAddNotSelect) + getString(R.string.descriptionSelectTopping) + getString(R.string.descriptionButton));
                //選択状態に設定
                view.setSelected(true);
                caramelText.setText(R.string.cvm_topping_caramel_soldout);
                caramelText.setTextColor(CvmProductListActivity.this.getColor(R.color.brown));
                caramelImage.setImageResource(R.mipmap.btn_caramel_selected_cvmticket);
                recipe.setCaramel("1");
            }
            Logger2.d("[CVM]クリーム選択のレシピ情報" + recipe.toString());
        }
    };

    /**
     * 上位の画面をクリックしないようにする処理
     * 何も処理しない
     */
    public static void ignoreClick(View view) {
        //何もしない
    }

    /**
     * 上位の画面をクリックしないようにする処理
     * 何も処理しない
     */
    public static void ignoreBackClick(View view) {
        //何もしない
    }

    /**
     * Returning true consumes the touch, so the view's own touch handling never runs.
     */
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Returning false leaves the touch to the view's normal handling.
     */
    public static boolean passTouch(View view, MotionEvent event) {
        return false;
    }

    //注文内容
    public CvmProductCheckView.ProductCheckListener productCheckListener = new CvmProductCheckView.ProductCheckListener() {

        // Runs when the check view finishes: it stores the seconds since the controller's start
        // time, starts the purchase or exchange for the tab mode, reports it, and saves the
        // purchase session.
        @Override
        public void onCheckFinished() {
            // Milliseconds since vmController.getStartTime are turned into whole seconds, so
            // 12,900 ms are stored as "12".
            long diff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - vmController.getStartTime());
            VmApp.getInstance().updateSecureData("purchase-time-cvm", "ticket-use", String.valueOf(diff));
            Logger2.d("[GA]CVM購入までの秒数計測:" + diff + "秒");
            // Stays null for PAY and any unlisted mode; PASS sets "3" and TICKET sets a value from
            // the matching card product.
            String paymentMethod = null;
            switch (tabMode) {
                case PAY:
                    PayAuthorizeManager.INSTANCE.startPurchase(orderProduct, ticket, CvmProductListActivity.this);
                    break;
                case PASS:
                    PassExchangeManager.INSTANCE.exchange(orderProduct, ticket, CvmProductListActivity.this);
                    paymentMethod = "3";
                    break;
                case TICKET:
                    TicketHelper.INSTANCE.exchangeTicket(CvmProductListActivity.this, orderProduct, ticket, ticketId);
                    List<TicketInfo> ticketInfoList = VendingMachineController.getInstance().getCokeCardProducts();
                    // Scans the card products for the one whose serial equals ticketId as a
                    // string, skipping entries with no type.
                    for (int i = 0; i < ticketInfoList.size(); i++) {
                        TicketInfo ticketInfo = ticketInfoList.get(i);
                        if (ticketInfo.type == null) {
                            continue;
                        }
                        if (String.valueOf(ticketId).equals(ticketInfoList.get(i).serial)) {
                            int type = ticketInfo.type.intValue();
                            // Types 16 and 0 report the ticket's promotion number and type 2
                            // reports "0"; other types leave the method null.
                            if (type == 16 || type == 0) {
                                paymentMethod = String.valueOf(ticket.getPromotionNo());
                            }
                            if (type == 2) {
                                paymentMethod = "0";
                            }
                        }
                    }
                    VendingMachineController.getInstance().getCokeCardProducts();
                    break;
                default:
                    break;
            }
            PaymentReporter.reportPurchase(CvmProductListActivity.this, paymentMethod, confirmedProduct);
            // Requires confirmedProduct, which is set only when buildOrderItem succeeded, before
            // the check view was shown.
            VendingMachineController.getInstance().setPurchaseSession(confirmedProduct.getPurchaseSession(), ticket);
        }
    };

    //注文内容画面を閉じる
    public View.OnClickListener checkBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the check view with true, unlike the description-area dismiss, which passes
            // false.
            productCheckView.fadeOut(true);
        }
    };

    //確認ボタン
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds the order from the current recipe and opens the check view; nothing is shown
            // if the order cannot be built.
            Logger2.d("[CVM]確認ボタンクリック時のレシピ情報" + recipe.toString());
            trackProductConfirm();
            vmController.extendConnectionTimeIfAllowed();
            // The listeners are set and the view brought to front before the build, so they are in
            // place even when the build fails.
            productCheckView.setProductCheckListener(productCheckListener);
            productCheckView.setViewBtnBack(checkBackClickListener);
            productCheckView.bringToFront();
            // A null result means buildOrderItem has already shown the error dialog, so this
            // listener only returns.
            orderProduct = buildOrderItem(recipe, selectedTemperature, selectedProduct, ccvmProductList);
            // Returning here leaves confirmedProduct at its previous value and the check view
            // hidden.
            if (orderProduct == null) {
                return;
            }

            //商品名を差し替えた注文情報
            confirmedProduct = new Product(orderProduct.brand, selectedProduct.getProductName(), orderProduct.size, orderProduct.description, orderProduct.temperature, orderProduct.ccjcProductCode, orderProduct.jsProductsCode, orderProduct.ccvmProduct, orderProduct.price, orderProduct.cvmProduct, orderProduct.sessionId);
            //PAYの場合は支払金額を渡す
            if (tabMode == ConnectedTabItemView.TabMode.PAY) {
                // Only PAY passes a price to the check view; other modes pass null.
                productCheckView.show(CvmProductListActivity.this, recipe, selectedProduct, orderProduct.price);
            } else {
                // Ticket and pass orders show no amount on the check view.
                productCheckView.show(CvmProductListActivity.this, recipe, selectedProduct, null);
            }
            // The confirm report uses confirmedProduct, which has the plain product name, not the
            // composed name.
            PaymentReporter.reportConfirm(CvmProductListActivity.this, confirmedProduct);
        }
    };

    //サイズ選択popup触らないようにする
    public View.OnTouchListener blockTouchListener = (view, event) -> consumeTouch(view, event);
    /**
     * Returns false so the dummy bar does not take touches; it is set each time the bar is hidden
     * after a page change.
     */
    public View.OnTouchListener passTouchListener = (view, event) -> passTouch(view, event);
}
