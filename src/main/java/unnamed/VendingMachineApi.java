/*
 * Builds request bodies for machine and product calls. Each body goes to the inherited
 * requestAuthorized or requestSingleKey together with an ApiEndpoints URL, an HttpMethod and the
 * caller's callback. Every method creates its own maps, so calls share no state. Product lists
 * take different shapes: sendVmProductData nests them as a JSONArray of JSONObjects,
 * requestTicketIssue flattens them into indexed keys, and sendDeviceAndProductInfo leaves them to
 * ObjectParser.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galrevik.cocacolasdk.CCVMDeviceInfo;
import jp.co.galrevik.cocacolasdk.CCVMProduct;
import jp.co.galrevik.cocacolasdk.CCVendingMachine;
import jp.co.galrevik.vmapp.api.model.ObjectParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendingMachineApi extends BaseApiRepository {

    /**
     * Posts an empty parameter map to the pins collection disconnect endpoint; nothing from the
     * caller goes into the body.
     */
    public void postEmptyRequest(ResponseCallback<ApiResponse> callback) {
        String url = ApiEndpoints.getPinsCollectionDisconnectUrl();
        HashMap<String, Object> params = new HashMap<>();
        requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
    }

    /**
     * 商品データをサーバに送信する
     *
     * @param ticketsId   入力された支払分のトークンID
     * @param bottlerCode 支払時に参照したポイントが属するボトラーコード
     * @param ccvmProductList 自販機の商品データ
     * @param callback API成功時の戻り値を受け取るコールバック関数
     */
    public void sendVmProductData(Long ticketsId,
                                  Integer bottlerCode,
                                  List<Integer> moneyBrandList,
                                  List<CCVMProduct> ccvmProductList,
                                  ResponseCallback<ApiResponse> callback) {
        // Stays empty but is still passed as URL parameters, where the other methods pass null.
        HashMap<String, Object> urlParameters = new HashMap<>();

        Map<String, Object> jsonData = new HashMap<>();
        JSONArray vmData = new JSONArray();
        try {
            // Each product becomes one JSONObject, and its moneyList is wrapped in a JSONArray so
            // it serializes as a list.
            for (CCVMProduct ccvmProduct : ccvmProductList) {
                JSONObject product = new JSONObject();
                product.put("bottlerProductCode", ccvmProduct.getBottlerProductCode());
                product.put("price", ccvmProduct.getPrice());
                product.put("state", ccvmProduct.getState());
                product.put("temperature", ccvmProduct.getTemperature());
                product.put("moneyList", new JSONArray(ccvmProduct.getMoneyList()));
                vmData.put(product);
            }
            jsonData.put("vmData", vmData);
        } catch (JSONException e) {
            Logger2.j("パラメータ準備中に例外：", e);
        }
        jsonData.put("ticketsId", ticketsId);
        jsonData.put("bottlersCode", bottlerCode);
        // moneyBrandList is optional: when it is null the key is left out of the body rather than
        // sent as null.
        if (moneyBrandList != null) {
            jsonData.put("moneyBrandList", new JSONArray(moneyBrandList));
        }

        requestAuthorized(ApiEndpoints.getCvmProductInfoUrl(),
                HttpRequest.HttpMethod.POST, urlParameters, jsonData, null, callback);
    }

    public void postStatusRequest(ResponseCallback<ApiResponse> callback) {
        HashMap<String, Object> params = new HashMap<>();
        requestAuthorized(ApiEndpoints.getInvitationCodeUrl(), HttpRequest.HttpMethod.POST, null,
                params, null, callback);
    }

    public void requestTicketIssue(
            Long machineCode,
            Long locationCode,
            Integer bottlerCode,
            Integer ticketType,
            List<CCVMProduct> products,
            ResponseCallback<ApiResponse> callback) {
        Map<String, Object> jsonData = new HashMap<>();

        // Products are flattened into indexed keys. With two products the map gets
        // vmData[0].bottlerProductCode, vmData[0].temperature, vmData[1].bottlerProductCode and
        // vmData[1].temperature, then the four top-level entries, eight in all; an empty list
        // leaves only the four.
        for (int i = 0; i < products.size(); i++) {
            String keyPrefix = "vmData[" + i + "].";
            jsonData.put(keyPrefix + "bottlerProductCode",
                    products.get(i).getBottlerProductCode());
            jsonData.put(keyPrefix + "temperature",
                    products.get(i).getTemperature());
        }
        jsonData.put("machineCode", machineCode);
        jsonData.put("locationCode", locationCode);
        jsonData.put("bottlerCode", bottlerCode);
        jsonData.put("ticketType", ticketType);
        // Goes through requestSingleKey rather than requestAuthorized, with no URL parameters.
        requestSingleKey(ApiEndpoints.getPointsByPurchaseUrl(), HttpRequest.HttpMethod.POST, null,
                jsonData, null, callback);
    }

    public void fetchConfiguration(ResponseCallback<ApiResponse> callback) {
        // A GET with neither URL parameters nor a body; only the endpoint and callback are passed.
        requestAuthorized(ApiEndpoints.getPurchaseInfoUrl(), HttpRequest.HttpMethod.GET, null, null,
                null, callback);
    }

    /**
     * 言語切替を使用して、サーバを呼び出す
     *
     * @param languageCode 言語コード
     * @param callback     API成功時の戻り値を受け取るコールバック関数
     */
    public void updateLanguage(String languageCode, ResponseCallback<ApiResponse> callback) {
        String url = ApiEndpoints.getLanguageUrl();
        Map<String, Object> params = new HashMap<>();
        // languageCode is sent unchanged under the lang key.
        params.put("lang", languageCode);
        requestSingleKey(url, HttpRequest.HttpMethod.POST, null, params, null, callback);
    }

    /**
     * 自販機情報をサーバに送信する
     *
     * @param vendingMachine 自販機DTO
     * @param deviceInfo 自販機マシン情報
     * @param productList 自販機商品一覧
     * @param otherWalletId 他社ウォレットの自販機ID
     * @param callback       API成功時の戻り値を受け取るコールバック関数
     * @throws JSONException vendingMachine deviceInfo productList のJSONシリアライザで発生する可能性あり
     */
    public void sendDeviceAndProductInfo(
            CCVendingMachine vendingMachine,
            CCVMDeviceInfo deviceInfo,
            List<CCVMProduct> productList,
            String otherWalletId,
            ResponseCallback<ApiResponse> callback)
            throws JSONException {
        Map<String, Object> data = new HashMap<>();

        // If any of the three machine objects is null, the method returns before any request, so
        // callback is not invoked.
        if (vendingMachine == null || deviceInfo == null || productList == null) {
            Logger2.a("自販機の切断に伴い、情報を取得できないためAPIを呼び出さない。");
            return; //自販機切断時は何もせず中断
        }

        // ObjectParser turns each machine object into its body form; a JSONException raised here
        // is not caught and reaches the caller.
        data.put("vendingMachine", ObjectParser.parseVendingMachineInfo(vendingMachine));
        data.put("deviceInfo", ObjectParser.parseDeviceInfo(deviceInfo));
        data.put("product", ObjectParser.parseProductInfo(productList));

        // TextUtils.isEmpty treats null and an empty string alike, so othwid is added only for a
        // non-empty ID.
        if (!TextUtils.isEmpty(otherWalletId)) {
            data.put("othwid", otherWalletId);
        }

        requestAuthorized(
                ApiEndpoints.getVmInfoUrl(),
                HttpRequest.HttpMethod.POST,
                null,
                data,
                null,
                callback);
    }
}
