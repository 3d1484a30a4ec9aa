/*
 * Single shared entry point for the vending machine's product and points lookups. fetchProductInfo
 * and fetchPointsByPurchase read the connected machine's info from VendingMachineController, log
 * an analytics API event, and send a request whose reply is handled by ProductInfoCallback or
 * PointsByPurchaseCallback. ProductInfoCallback then calls back into parseProductInfo for each
 * returned item. buildKey and productKey produce the same key format, which ties reply items to
 * the machine's own CCVMProduct entries, and the remaining boolean helpers only read controller
 * state.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.vmapp.api.model.wallet.ProductPointInfo;
import jp.co.galrevik.vmapp.ui.BaseActivity;
import jp.co.galrevik.vmapp.ui.cokecard.ticket.view.ConnectedTabItemView;

import org.json.JSONArray;
import org.json.JSONException;

public final class ProductInfoFetcher {
    public static final ProductInfoFetcher INSTANCE = new ProductInfoFetcher();

    public interface ProductInfoListener {
        void onLoaded(List<ProductInfo> productInfoList, List<ProductInfo> thirdProductList);

        void onFailure();
    }

    public interface PointsListener {
        void onSuccess(List<ProductPointInfo> productList);

        void onFailure();
    }

    /**
     * For example, bottler product code 12345 and temperature 1 give "12345_1"; productKey must
     * keep this exact format or parseProductInfo finds no product.
     */
    public final String buildKey(long bottlerProductCode, int temperature) {
        return bottlerProductCode + "_" + temperature;
    }

    public final String productKey(CCVMProduct model) {
        return model.getBottlerProductCode() + "_" + model.getTemperature();
    }

    public final void fetchProductInfo(BaseActivity activity, int type, long transactionId,
            List<CCVMProduct> productList, ConnectedTabItemView.TabMode tabMode, ProductInfoListener callBack) {
        CCVMInfo info = VendingMachineController.getInstance().getVmInfo();
        Integer bottlerCode;
        List<Integer> moneyBrand;
        // Without machine info, bottlerCode and moneyBrand are sent as null.
        if (info != null) {
            bottlerCode = info.getBottlerCode();
            moneyBrand = info.getMoneyBrandList();
        } else {
            bottlerCode = null;
            moneyBrand = null;
        }
        // Products sharing a code and temperature collide on one key, and the later one in
        // productList wins.
        Map<String, CCVMProduct> productMap = new HashMap<>();
        for (CCVMProduct model : productList) {
            productMap.put(productKey(model), model);
        }
        new AnalyticsLogger().logApiEvent("app_api-wapi-getProductInfo", "2",
                VendingMachineController.getInstance().transactionId, null);
        new MustBuyRequest().requestProductInfo(transactionId, bottlerCode, moneyBrand, productList,
                new ProductInfoCallback(activity, callBack, type, info, tabMode, productMap));
    }

    public final void fetchPointsByPurchase(BaseActivity activity, List<CCVMProduct> productList,
            ConnectedTabItemView.TabMode tabMode, PointsListener callBack) {
        CCVMInfo info = VendingMachineController.getInstance().getVmInfo();
        long machineCode;
        long locationCode;
        int bottlerCode;
        // Without machine info, all three codes are sent as 0.
        if (info != null) {
            machineCode = info.getMachineCode();
            locationCode = info.getLocationCode();
            bottlerCode = info.getBottlerCode();
        } else {
            machineCode = 0L;
            bottlerCode = 0;
            locationCode = 0L;
        }
        // Purchase type 1 is sent for every tab mode except PASS, which sends 3.
        int purchaseType = 1;
        switch (tabMode) {
            case PASS:
                purchaseType = 3;
                break;
            default:
                break;
        }

        new AnalyticsLogger().logApiEvent("app_api-wallet-points-by-purchase", "2",
                VendingMachineController.getInstance().transactionId, null);

        new VendingMachineApi().requestTicketIssue(
                machineCode, locationCode, bottlerCode, purchaseType, productList,
                new PointsByPurchaseCallback(activity, callBack));
    }

    /**
     * Each status helper reads VendingMachineController's current state on every call and keeps no
     * copy.
     */
    public final boolean isConnected() {
        return VendingMachineController.getInstance().isReady3();
    }

    public final boolean isWalletAvailable() {
        return VendingMachineController.getInstance().isPurchaseStarted();
    }

    /**
     * True when the controller's list is null or empty.
     */
    public final boolean hasNoProducts() {
        return VendingMachineController.getInstance().getProductList() == null
                || VendingMachineController.getInstance().getProductList().isEmpty();
    }

    public final boolean isTicketEnabled() {
        return VendingMachineController.getInstance().productsLoaded;
    }

    /**
     * Turns one reply item into a ProductInfo. A missing or non-numeric bottlerProductCode,
     * temperature, state or price, or a key absent from productMap, throws NullPointerException or
     * NumberFormatException to the caller, where ProductInfoCallback catches them. A malformed
     * voiceControl value raises JSONException, which is rethrown unchecked through sneakyThrow.
     */
    public final ProductInfo parseProductInfo(Map<String, String> param, ConnectedTabItemView.TabMode tabMode,
            Map<String, CCVMProduct> productMap, boolean is3rdParty) {
        try {
            Long bottlerProductCode = Long.valueOf(Objects.requireNonNull(param.get("bottlerProductCode")));
            String brand = param.get("brand");
            String name = param.get("name");
            String contentAmount = param.get("volume");
            String imageUrl = param.get("image");
            Integer temperature = Integer.valueOf(Objects.requireNonNull(param.get("temperature")));
            int state = Integer.valueOf(Objects.requireNonNull(param.get("state")));
            CCVMProduct product = Objects.requireNonNull(productMap.get(buildKey(bottlerProductCode, temperature)));

            int price;
            // A present price is used as sent; without one, PAY and PASS get -1 while other modes
            // fall back to the machine's own price.
            if (param.containsKey("price")) {
                price = Integer.valueOf(Objects.requireNonNull(param.get("price")));
            } else {
                switch (tabMode) {
                    case PAY:
                    case PASS:
                        price = -1;
                        break;
                    default:
                        price = product.getPrice();
                        break;
                }
            }

            // In PAY and PASS mode a negative price gives the product state 3
            if (tabMode == ConnectedTabItemView.TabMode.PAY || tabMode == ConnectedTabItemView.TabMode.PASS) {
                if (price < 0) {
                    state = 3;
                }
            }

            // The rebuilt model keeps the machine's money list but takes state and price from the
            // reply; for example, PAY with no price gives price -1 and state 3.
            CCVMProduct vmModel = new CCVMProduct(bottlerProductCode, temperature, state, price,
                    product.getMoneyList());
            Logger2.debug("get ccvm product from sdk: " + buildKey(bottlerProductCode, temperature) + " : "
                    + vmModel);

            List<String> voiceControl = new ArrayList<>();
            // voiceControl holds a JSON array of objects, and only each object's text field is
            // kept: [{"text":"a"},{"text":"b"}] yields [a, b].
            String voiceControlListStr = param.get("voiceControl");
            if (voiceControlListStr != null) {
                JSONArray voiceControlList = new JSONArray(voiceControlListStr);
                int length = voiceControlList.length();
                for (int i = 0; i < length; i++) {
                    voiceControl.add(voiceControlList.getJSONObject(i).getString("text"));
                }
            }

            // Third-party items get fixed codes 0L and "0"; other items need ccjcProductCode, and
            // its absence throws NullPointerException.
            if (is3rdParty) {
                return new ProductInfo(
                        brand, name, contentAmount, imageUrl, temperature, 0L, "0",
                        vmModel, price, voiceControl, true);
            } else {
                return new ProductInfo(
                        brand, name, contentAmount, imageUrl, temperature,
                        Long.valueOf(Objects.requireNonNull(param.get("ccjcProductCode"))),
                        param.get("jsProductsCode"), vmModel,
                        price, voiceControl, false);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void fetchVmInfo(CCVendingMachine machineInfo, CCVMDeviceInfo deviceInfo,
            List<? extends CCVMProduct> productList, BaseActivity activity, String othwid) throws JSONException {
        new AnalyticsLogger().logApiEvent("app_api-vminfo", "2",
                VendingMachineController.getInstance().transactionId, null);
        // The raw List cast lets the wildcard list reach the API call; VmInfoCallback only logs
        // the reply.
        new VendingMachineApi().sendDeviceAndProductInfo(machineInfo, deviceInfo, (List) productList, othwid,
                new VmInfoCallback(activity));
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
