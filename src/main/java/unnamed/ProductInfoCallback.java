/*
 * Handles the product-info reply requested by ProductInfoFetcher.fetchProductInfo and turns it
 * into two ProductInfo lists for a ProductInfoListener. onResponse logs an analytics event when
 * the machine returned no products, asks VendingMachineController to check prices, and parses the
 * product and thirdProduct lists with parseProductInfo; on success it calls onLoaded. Every
 * failure, from the transport or from parsing, goes through onError. That method reports
 * onFailure, ends the activity's progress display and then shows one of several error dialogs.
 */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.vmapp.common.AnalyticsTracker;
import jp.co.galrevik.vmapp.common.VmApp;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;
import jp.co.galrevik.vmapp.ui.start.SplashActivity;

public final class ProductInfoCallback extends VmErrorHandler {
    private final BaseActivity activity;
    private final ProductInfoFetcher.ProductInfoListener listener;
    /**
     * Picks the dialog flags when sigCode is 10: type 0 sets the first flag and type 16 sets the
     * second.
     */
    private final int type;
    private final CCVMInfo info;
    private final ConnectedTabItemView.TabMode tabMode;
    /**
     * Products the machine reported, keyed by bottler product code and temperature as
     * ProductInfoFetcher.productKey builds them; parseProductInfo looks up each reply item here.
     */
    private final Map<String, CCVMProduct> productMap;

    public ProductInfoCallback(BaseActivity activity, ProductInfoFetcher.ProductInfoListener listener,
            int type, CCVMInfo info, ConnectedTabItemView.TabMode tabMode,
            Map<String, CCVMProduct> productMap) {
        super(activity, activity);
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        this.info = info;
        this.tabMode = tabMode;
        this.productMap = productMap;
    }

    @Override
    public void onResponse(int state, ApiResponse response) {
        List<Map<String, String>> productList = response.getList("product");
        List<Map<String, String>> thirdProductList = response.getList("thirdProduct");

        List<ProductInfo> productInfoList = new ArrayList<>();
        List<ProductInfo> thirdProductInfoList = new ArrayList<>();

        // The event fires only when both lists are empty and machine info is present. It records the machine as
        // "bottler_location_machine", read from info.
        if (info != null && productList.isEmpty() && thirdProductList.isEmpty()) {
            String deviceId = info.getBottlerCode() + "_" + info.getLocationCode() + "_" + info.getMachineCode();
            Logger2.debug("Firebaseイベント計測 自販機接続完了_製品情報なし: " + deviceId);

            Map<AnalyticsParam, String> param = new HashMap<>();
            param.put(AnalyticsParam.CONNECTED_VM, deviceId);
            AnalyticsTracker.logEvent(VmApp.getAppContext(), AnalyticsEvent.VMCONNECTION_GET_NOPRODUCT, param);
        }

        // Runs on every reply, before parsing and whether or not parsing later fails.
        VendingMachineController vmc = VendingMachineController.getInstance();
        vmc.checkProductPrices();

        // Both lists are parsed in full before the listener runs. One bad number, missing field or
        // product the machine lacks drops every item and reports failure code 999.
        try {
            List<ProductInfo> products = new ArrayList<>(productList.size());
            for (Map<String, String> param : productList) {
                products.add(ProductInfoFetcher.INSTANCE.parseProductInfo(param, tabMode, productMap, false));
            }
            productInfoList.addAll(products);

            List<ProductInfo> thirdProducts = new ArrayList<>(thirdProductList.size());
            for (Map<String, String> param : thirdProductList) {
                thirdProducts.add(ProductInfoFetcher.INSTANCE.parseProductInfo(param, tabMode, productMap, true));
            }
            thirdProductInfoList.addAll(thirdProducts);
        } catch (NumberFormatException | NullPointerException e) {
            Logger2.error("Error: unable to resolve price.");

            // Routing through onError with sigCode 999 means the listener gets onFailure, and
            // since 999 is not 10 the dialog is chosen by state.
            onError(state, 999, null);
            return;
        }

        listener.onLoaded(productInfoList, thirdProductInfoList);
    }

    @Override
    public void onError(int state, int sigCode, AsyncRequestTask task) {
        Logger2.info("API通信中エラーが発生しました。");
        listener.onFailure();
        activity.finishProgress();

        // This branch returns after showing the dialog, so the state-based dialogs below are
        // skipped.
        if (sigCode == 10) {
            boolean isIncompleteExchange = type == 0;
            boolean isDisconnectError = type == 16;

            TicketExchangeErrorDialog dialog = TicketExchangeErrorDialog.newInstance(isIncompleteExchange, isDisconnectError);
            // Confirming the dialog starts SplashActivity in a new task; the current activity is
            // not finished here.
            dialog.setResultListener((resultDialog, which) -> {
                Intent intent = new Intent(VmApp.getAppContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            });

            dialog.show(
                    activity.getFragmentManager(),
                    "VmTicketExchangeErrorDialogFragment");
            return;
        }

        // Only state 950 reaches the base class handling; any other state shows the general error
        // dialog with code D2.
        if (state == 950) {
            super.onError(state, sigCode, task);
        } else {
            activity.showVmGeneralErrorDialogFragment("D2", null);
        }
    }
}
