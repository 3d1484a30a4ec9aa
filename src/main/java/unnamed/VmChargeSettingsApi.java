/*
 * Fetches the vending charge settings with an authorized GET and no body or key array. The
 * parameter map stays empty unless a campaign key is given.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 自販機チャージの設定（vm_charge/charge_settings）。本文は VmChargeSettings の JSON。
 */
public class VmChargeSettingsApi extends BaseApiRepository {

    /**
     * @param campaignKey キャンペーンキー。null または空なら送らない
     */
    public void fetchVmChargeSettings(String campaignKey, ResponseCallback<ApiResponse> callback) {
        Map<String, Object> params = new HashMap<>();
        if (campaignKey != null && !campaignKey.isEmpty()) {
            params.put("campaignKey", campaignKey);
        }
        requestAuthorized(ApiEndpoints.getVmChargeSettingsUrl(), HttpRequest.HttpMethod.GET, null, params, null, callback);
    }
}
