/*
 * Builds the old API's startup and vending-machine requests: an app version check, machine info
 * near a location, device token registration, and product info for the connected machine. Each
 * method fills a fresh parameter map and hands it, with the endpoint, the HTTP method and any
 * response key names, to an inherited request helper. The callback receives the outcome. The
 * methods share no state, so they can be called in any order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVMProduct;

/**
 * 旧API（wapi）の起動・自販機まわりのリクエスト。
 */
public class MustBuyRequest extends ApiClient {

    /**
     * アプリのバージョンチェック（wapi/checkAppVersion）。
     */
    public void request(ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("appVersion", AppUtils.getAppVersionName());
        params.put("osType", "android");
        requestAuthorized(ApiEndpoints.getCheckAppVersionUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 指定地点周辺の自販機情報。
     */
    public void getVmInfo(double latitude, double longitude, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        // Unlike the other methods, this goes through requestWithKey, with "vmInfo" as the key,
        // and latitude and longitude are sent as doubles.
        requestWithKey(ApiEndpoints.getVmInfoQueryUrl(), HttpRequest.HttpMethod.GET, params, "vmInfo", callback);
    }

    public void updateDeviceToken(String deviceToken, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("registrationId", deviceToken);
        requestAuthorized(ApiEndpoints.getUpdateDeviceTokenUrl(), HttpRequest.HttpMethod.POST, params, null, callback);
    }

    /**
     * 接続中の自販機の製品情報。製品は "bottlerProductCode:temperature" の並びで送る。
     */
    public void requestProductInfo(long transactionId, Integer bottlerCode, List<Integer> moneyBrand,
            List<CCVMProduct> productList, ApiCallback4<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("othwid", transactionId);
        params.put("bottlersCode", bottlerCode);
        params.put("moneyBrand", moneyBrand);
        // Each product becomes "bottlerProductCode:temperature". For example, code 123 with
        // temperature 1 gives "123:1". An empty productList sends an empty list, while a null one
        // throws in the loop.
        List<String> products = new ArrayList<>();
        for (CCVMProduct product : productList) {
            products.add(product.getBottlerProductCode() + ":" + product.getTemperature());
        }
        params.put("products", products);
        // This is the only call here that passes key names, "product" and "thirdProduct"; the
        // other authorized calls pass null.
        requestAuthorized(ApiEndpoints.getProductInfoUrl(), HttpRequest.HttpMethod.POST, params,
                new String[]{"product", "thirdProduct"}, callback);
    }
}
